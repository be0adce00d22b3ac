/*
 * Runs when the strip gains or loses focus: it takes the gallery's selected StripItem and has the
 * owner switch that item's background to the focus or normal drawable.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Gallery;

final class FocusChangeListener implements View.OnFocusChangeListener{
	private ImageStrip owner;
	
	FocusChangeListener(final ImageStrip owner){
		this.owner = owner;
	}		
	
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (v != null) {
            final StripItem itm = (StripItem)((Gallery)v)
                                            .getSelectedItem();
            owner.setItemFocused(itm, hasFocus);
        }
    }
}
