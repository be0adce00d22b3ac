/*
 * Click handler for the left arrow: it moves selectedIndex back by one and selects that item in
 * the gallery, stopping at index 0.
 */
package com.solvavo.api.ui;

import android.view.View;

final class PrevArrowListener implements View.OnClickListener{
	private ImageStrip owner;
	
	PrevArrowListener(final ImageStrip owner){
		this.owner = owner;
	}
	
    @Override
    public final void onClick(final View view) {
        if (this.owner.selectedIndex > 0) {
        	this.owner.selectedIndex--;
        	this.owner.setSelection(this.owner.selectedIndex);
        }
    }
}
