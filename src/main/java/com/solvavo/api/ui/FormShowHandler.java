/*
 * Resolves the form's onShow attribute and caches it on the form. performAction sends the callback
 * to the main handler with the form as its argument, while canPerform runs it inline and reads its
 * first return value as a boolean.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormShowHandler implements ActionHandler {

    private Form form;

    FormShowHandler(Form form) {
        this.form = form;
    }

    @Override
    public final void performAction() {
        Object onShow = form.getTable(Form.ATTR_ON_SHOW);
        form.onShowFunction = onShow != LuaNil.nil ? (Function) onShow : null;

        if (form.onShowFunction != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = form.onShowFunction;
            // Use the form as the arg
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, form);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }

    @Override
    public final boolean canPerform() {
        Object onShow = form.getTable(Form.ATTR_ON_SHOW);
        // The callback is resolved again here, so canPerform works even if performAction never
        // ran.
        form.onShowFunction = onShow != LuaNil.nil ? (Function) onShow : null;
        if (form.onShowFunction != null) {
            try {
                Object[] retStack = ((Function) form.onShowFunction).execute(new Object[] { form });
                if (retStack != null && retStack.length > 0) {
                    // A non-Boolean first result fails the cast, and that exception, like any
                    // callback error, is caught below and yields false.
                    return ((Boolean) retStack[0]).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
