/*
 * A ScrollView that changes one touch behaviour and one focus behaviour depending on the platform
 * SDK level read from KonyMain.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

public final class LinearLayoutScrollView extends ScrollView {
    private boolean hasDrawn = false;

    public LinearLayoutScrollView(Context context) {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (KonyMain.mSDKVersion < 14 && motionEvent.getAction() == 0) {
            // Action 0 is ACTION_DOWN; clearing the flag at each new gesture lets this view
            // intercept again after a child disallowed it.
            requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.hasDrawn) {
            this.hasDrawn = true;
        }
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        // From SDK 25 on, calls with a null focused view are dropped; earlier versions pass every
        // call through.
        if (KonyMain.mSDKVersion < 25 || focused != null) {
            super.requestChildFocus(child, focused);
        }
    }
}
