/*
 * Runnable that later calls the form's reportAndCleanup with the argument array captured at
 * construction.
 */
package com.solvavo.api.ui;

final class FormInvokeTask implements Runnable {

    private Form form;
    private Object[] args;

    FormInvokeTask(Form form, Object[] args) {
        this.form = form;
        this.args = args;
    }
    
    @Override
    public final void run() {
        form.reportAndCleanup(this.args);
    }
}
