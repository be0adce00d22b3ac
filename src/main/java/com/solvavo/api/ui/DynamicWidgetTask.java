/*
 * Runnable that calls getWidget on the shared dynamic view when run.
 */
package com.solvavo.api.ui;

final class DynamicWidgetTask implements Runnable {

    @Override
    public final void run() {
        FormManager.dynamicView.getWidget();
    }
}
