/*
 * Finds the manager's form by id and, if it exists, marks the manager rendered before showing the
 * form; otherwise it does nothing.
 */
package com.solvavo.api.ui;

final class FormLoadTask implements Runnable {

    private FormLoadResultHandler handler;

    FormLoadTask(FormLoadResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        Form f = Form.findForm(handler.manager.formId);
        if (f != null) {
            handler.manager.setRendered(true);
            f.showForm();
        }
    }
}
