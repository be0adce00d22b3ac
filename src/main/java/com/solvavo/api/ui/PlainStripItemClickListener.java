/*
 * Maps a tapped wrapper back to its item index through the ImageLoaderView it holds. It then moves
 * the selected background, scrolls the wrapper into view, and notifies the strip's listeners.
 * Finally it syncs scrollPosition and the arrows.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

/**
 * Handles taps on item wrappers of a PlainImageStrip.
 */
final class PlainStripItemClickListener implements View.OnClickListener {

    private PlainImageStrip owner;

    PlainStripItemClickListener(PlainImageStrip o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        ViewGroup lv = (ViewGroup) v;
        // indexOf returns -1 for an unknown child, which clears the selection.
        int index = owner.items.indexOf(lv.getChildAt(0));
        if (index != owner.selectedIndex) {
            owner.applyBackground(owner.selectedIndex, false);
            owner.selectedIndex = index;
            owner.applyBackground(owner.selectedIndex, true);
        }
        owner.scrollToView(v);

        if (owner.clickListener != null)
            owner.clickListener.onClick(v);
        if (owner.selectionListener != null) {
            // The end is checked first, so a single item with both wraps set reports
            // onNavigate(false).
            if (owner.wrapAtEnd && owner.selectedIndex == owner.items.size() - 1) {
                owner.selectionListener.onNavigate(false);
            } else if (owner.wrapAtStart && owner.selectedIndex == 0) {
                owner.selectionListener.onNavigate(true);
            }
        }

        owner.scrollPosition = owner.selectedIndex;

        if (owner.arrowsEnabled && KonyMain.mSDKVersion > 3)
            owner.updateArrows();
    }
}
