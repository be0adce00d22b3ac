package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Moves a PlainImageStrip forward one item and scrolls that item's left edge into place.
 */
final class NextArrowClickListener implements View.OnClickListener {

    private PlainImageStrip owner;

    NextArrowClickListener(PlainImageStrip o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing at the last item, so scrollPosition stays below items.size().
        if (owner.scrollPosition < owner.items.size() - 1) {
            owner.scrollPosition++;
            View child = owner.stripLayout.getChildAt(owner.scrollPosition);
            owner.smoothScrollTo(child.getLeft(), 0);

            if (owner.arrowsEnabled && KonyMain.mSDKVersion > 3)
                owner.updateArrows();
        }
    }

}
