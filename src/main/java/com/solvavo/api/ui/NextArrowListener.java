/*
 * Click handler for the right arrow: it moves selectedIndex forward by one and selects that item
 * in the gallery, stopping at the last item.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NextArrowListener implements View.OnClickListener{
	private ImageStrip owner;
	
	NextArrowListener(final ImageStrip owner){
		this.owner = owner;
	}	 
	
    @Override
    public final void onClick(final View view) {
        if (owner.selectedIndex < owner.items.size() - 1) {
        	owner.selectedIndex++;
            owner.setSelection(owner.selectedIndex);
        }
    }
}
