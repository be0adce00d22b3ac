/*
 * Drawer layout that never intercepts touch events, so touches pass on to its child views; the
 * host argument is unused.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

public final class InterceptDrawerLayout extends DrawerLayout {
    public InterceptDrawerLayout(DrawerHost host, Context context) {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
