/*
 * Requests a new layout pass for the widget's view, but skips it unless the widget is in the
 * restored state when the task runs.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * Simple runnable to make a layout request. 
 */
final class WidgetLayoutRequestTask implements Runnable {
    private LuaWidget widget;

    WidgetLayoutRequestTask(LuaWidget w) {
        widget = w;
    }

    public final void run() {
        if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            View widgetView = widget.getWidget();
            widgetView.requestLayout();
        }
    }
}
