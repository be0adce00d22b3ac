/*
 * Drawer layout that forwards touch dispatch straight to DrawerLayout, leaving its behavior
 * unchanged; the host argument is ignored.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

public final class TouchDrawerLayout extends DrawerLayout {
    public TouchDrawerLayout(DrawerHost host, Context context) {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }
}
