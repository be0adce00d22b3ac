/*
 * A wheel column that passes every touch event to its owning WheelView's touch listener, when one
 * is set, before normal dispatch.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;

final class WheelItemView extends WheelColumn
{
    private WheelView owner;

    WheelItemView(WheelView wheelView, Context context, int id, int styleMode) {
        super(context, 1985, styleMode);
        owner = wheelView;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (owner.touchListener != null) {
            owner.touchListener.handleTouch(motionEvent);
        }
        // The listener only observes the event; the return value still comes from the column's own
        // dispatch.
        return super.dispatchTouchEvent(motionEvent);
    }

}
