/*
 * Loads a javascript: URL in the shared SPA view that shows the named form, ignoring script
 * errors.
 */
package com.solvavo.api.ui;

final class ShowSpaFormTask implements Runnable {

    private String formName;

    ShowSpaFormTask(String formName) {
        this.formName = formName;
    }

    @Override
    public final void run() {
        FormManager.spaView.loadUrl("javascript: try { konyhybrid.showspaform('" + this.formName + "') } catch(e){}");
    }
}
