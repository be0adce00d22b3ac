/*
 * Posted by FormTextField.setFocus to run after the focus request: it asks the input method
 * manager to show the keyboard for the owner's box, and toggles it if that request returns false.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class SoftInputShower implements Runnable {
    private FormTextField owner;

    SoftInputShower(FormTextField form) {
        this.owner = form;
    }

    @Override
    public final void run() {
        InputMethodManager inputMgr = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
        boolean shown = inputMgr.showSoftInput(this.owner.editText, 2);
        if(!shown) {
            inputMgr.toggleSoftInput(2, 0);
        }

    }
}
