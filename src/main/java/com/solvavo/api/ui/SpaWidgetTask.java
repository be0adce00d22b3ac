/*
 * Runnable that calls getWidget on the shared SPA view when run.
 */
package com.solvavo.api.ui;

final class SpaWidgetTask implements Runnable {

    SpaWidgetTask(FormManager manager) {

    }

    @Override
    public final void run() {
        FormManager.spaView.getWidget();
    }
}
