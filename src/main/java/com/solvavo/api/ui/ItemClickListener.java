/*
 * Handles a tap on a gallery item: it marks the item through selectItem, which sets the focus
 * background and notifies the state callback, then passes the tapped view to the strip's click
 * listener, if any.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener{
			
	private ImageStrip owner;
	
	ItemClickListener(final ImageStrip owner){
		this.owner = owner;
	}			
    @Override
    public final void onItemClick(final AdapterView<?> parent,
                         final View view, final int position, final long id) {
        owner.selectItem(position);
        if (owner.clickListener != null) {
            owner.clickListener.onClick(view);
        }
    }
}
