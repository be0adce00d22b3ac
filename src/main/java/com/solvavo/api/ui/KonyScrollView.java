package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

final class KonyScrollView extends ScrollView {
    public KonyScrollView(Context context) {
        super(context);
    }

    /**
     * Suppresses exceptions thrown by the default touch handling
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // If the superclass throws, the event still counts as handled.
        boolean handled = true;
        try {
            handled = super.onTouchEvent(event);
        } catch (Exception ex) {
        }
        return handled;
    }

    /**
     * Ignores child focus requests without a focused view on API 25 and above
     */
    public final void requestChildFocus(View child, View focused) {
        // From API 25 on, a null focused view is ignored and never passed to ScrollView.
        if ((KonyMain.mSDKVersion < 25) || focused != null)
            super.requestChildFocus(child, focused);
    }
}
