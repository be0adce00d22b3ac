/*
 * Captures a form and three arguments so that the form's dispatchEvent can be called with them
 * later, on whichever thread runs the task.
 */
package com.solvavo.api.ui;

final class FormDispatchTask implements Runnable {

    private Form form;
    private Object vm_result;
    private int arg1;
    private Object arg2;

    FormDispatchTask(Form form, Object vm_result, int arg1, Object arg2) {
        this.form = form;
        this.vm_result = vm_result;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
    
    @Override
    public final void run() {
        form.dispatchEvent(this.vm_result, this.arg1, this.arg2);
    }
}
