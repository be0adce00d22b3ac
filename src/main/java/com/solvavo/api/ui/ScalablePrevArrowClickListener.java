package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Moves a ScalableImageStrip back one item and scrolls that item's left edge into place.
 */
final class ScalablePrevArrowClickListener implements View.OnClickListener {
    private ScalableImageStrip owner;

    ScalablePrevArrowClickListener(ScalableImageStrip strip) {
        owner = strip;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing at the first item.
        if (owner.scrollPosition > 0) {
            // The position moves first so getChildAt returns the new item.
            owner.scrollPosition--;
            View child = owner.stripLayout.getChildAt(owner.scrollPosition);
            // The x scroll lines the new item's left edge up with the strip's left edge.
            owner.smoothScrollTo(child.getLeft(), 0);
            if (owner.arrowsEnabled && KonyMain.mSDKVersion > 3) {
                owner.updateArrows();
            }
        }
    }
}
