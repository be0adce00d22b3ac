/*
 * Forwards every touch to the widget's drag handling, then consumes the event unless the view is
 * clickable or an EditText.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class DragTouchListener implements View.OnTouchListener {
    private LuaWidget widget;

    DragTouchListener(LuaWidget widget) {
        this.widget = widget;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        widget.handleDragEvent(event);
        return v.isClickable() || (v instanceof EditText)? false : true;
    }
}
