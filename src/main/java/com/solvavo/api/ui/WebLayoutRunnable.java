/*
 * Runnable whose run asks the held KonyCordovaWeb for a new layout pass.
 */
package com.solvavo.api.ui;

final class WebLayoutRunnable implements Runnable {
    private KonyCordovaWeb web;

    WebLayoutRunnable(KonyCordovaWeb web) {
        this.web = web;
    }

    @Override
    public final void run() {
        this.web.requestLayout();
    }
}
