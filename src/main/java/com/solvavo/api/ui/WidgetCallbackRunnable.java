/*
 * Holds a widget and two arguments so that applyProperty can run later, on whatever executes this
 * Runnable.
 */
package com.solvavo.api.ui;

final class WidgetCallbackRunnable implements Runnable {
    private KonyCustomWidget widget;
    private Object firstArg;
    private Object secondArg;

    WidgetCallbackRunnable(KonyCustomWidget widget, Object firstArg, Object secondArg) {
        this.widget = widget;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        this.widget.applyProperty(this.firstArg, this.secondArg);
    }
}
