/*
 * Loads a javascript: URL in the shared dynamic view that shows the named form and swallows script
 * errors.
 */
package com.solvavo.api.ui;

final class ShowDynamicFormTask implements Runnable {

    private String formName;

    ShowDynamicFormTask(String formName) {
        this.formName = formName;
    }

    @Override
    public final void run() {
        FormManager.dynamicView.loadUrl("javascript: try { konyhybrid.showdynamicform('" + this.formName + "') } catch(e){}");
    }
}
