/*
 * Carries a deferred widget call, posted by WidgetLibrary.execute, and on run passes the stored
 * method id and arguments to WidgetLibrary.invokeWidgetMethod.
 */
package com.solvavo.js.api;

final class WidgetCallTask implements Runnable {
    private WidgetLibrary widget;
    private int opIndex;
    private Object[] args;

    WidgetCallTask(WidgetLibrary widget, int op, Object[] args) {
        this.widget = widget;
        this.opIndex = op;
        this.args = args;
    }

    @Override
    public final void run() {
        WidgetLibrary.invokeWidgetMethod(this.opIndex, this.args);
    }
}
