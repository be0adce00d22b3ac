/*
 * Copies the gallery's current selection into the strip's selectedView and selectedIndex. It fires
 * edge navigation at the first or last item when wrapping is on and refreshes arrow visibility. A
 * selection made through setMarginTop sets suppressSelection, and the next callback clears that
 * flag and changes nothing else.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solvavo.android.KonyMain;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener{
	private ImageStrip owner;
	
	ItemSelectedListener(final ImageStrip owner){
		this.owner = owner;
	}			
	
    @Override
    public final void onItemSelected(final AdapterView<?> adapterView,
                            final View selected, final int index,
                            final long itemViewId) {
        if (owner.suppressSelection) {
            owner.suppressSelection = false;
            return;
        }
        owner.selectedView = selected;
        owner.selectedIndex = index;
        if (owner.eventListener != null) {
            // Gallery positions end at items.size() - 1, so the end edge fires on the last item and
            // the start edge on the first.
            if (owner.wrapAtEnd && index == owner.items.size() - 1) {
                owner.eventListener.onNavigate(false);
            }
            else if (owner.wrapAtStart && index == 0) {
                owner.eventListener.onNavigate(true);
            }
        }
        if (owner.showArrows && KonyMain.mSDKVersion >
        								3) {
            owner.updateArrows();
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
        // With no selection, applyTransform dims every child.
        owner.selectedView = null;
    }
}
