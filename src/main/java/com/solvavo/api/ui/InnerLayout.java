/*
 * Outer container of the date widget. It scales the field's padding by a percentage and lets the
 * widget's touch listener see every touch passing through, and isFocusRequested just returns the
 * flag set by setScalable.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

final class InnerLayout extends LinearLayout implements ScalableView {
    private boolean touchable = false;
    private int paddingPercent;
    private DateField owner;

    public InnerLayout(DateField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void setScalable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public final void setScalePercent(int n) {
        paddingPercent = n;
        if (owner.padding != null) {
            int left = owner.padding.left;
            int top = owner.padding.top;
            int right = owner.padding.right;
            int bottom = owner.padding.bottom;
            // Scales from the stored unscaled values with integer division, so 7 at 150 percent
            // gives 10 and calling again does not compound; without padding only the percent is
            // kept for reapplyScale.
            left = left * n / 100;
            top = top * n / 100;
            right = right * n / 100;
            bottom = bottom * n / 100;
            owner.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public final void reapplyScale() {
        setScalePercent(paddingPercent);
    }

    @Override
    public final boolean isFocusRequested() {
        return touchable;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener only observes; whether the touch is intercepted is left to LinearLayout.
        if (owner.touchListener != null) {
            owner.touchListener.handleTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }
}
