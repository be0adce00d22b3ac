package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Moves a PlainImageStrip back one item and scrolls that item's left edge into place.
 */
final class PrevArrowClickListener implements View.OnClickListener {

    private PlainImageStrip owner;

    PrevArrowClickListener(PlainImageStrip o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing at the first item, so scrollPosition never goes below 0.
        if (owner.scrollPosition > 0) {
            owner.scrollPosition--;
            View child = owner.stripLayout.getChildAt(owner.scrollPosition);
            owner.smoothScrollTo(child.getLeft(), 0);

            if (owner.arrowsEnabled && KonyMain.mSDKVersion > 3)
                owner.updateArrows();
        }
    }
}
