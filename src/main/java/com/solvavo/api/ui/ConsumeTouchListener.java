/*
 * Consumes every touch event by returning true; the drawer host argument is ignored.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    ConsumeTouchListener(DrawerHost drawerHost) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
