/*
 * Runs from the UI queue after a touch-up: it drops focus when no input method is active, then
 * requests the soft keyboard.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

/**
 * Posted from InnerEditText on touch up to show the soft keyboard for the owner's edit text.
 */
final class ShowKeyboardOnTouchTask implements Runnable {
    private InnerEditText editText;

    ShowKeyboardOnTouchTask(InnerEditText textInputView2) {
        this.editText = textInputView2;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) KonyMain.getAppContext().getSystemService("input_method");
        if (!inputMethodManager.isActive()) {
            this.editText.owner.editText.clearFocus();
        }
        // Flag 2 is SHOW_FORCED; if showSoftInput reports failure while the field still has focus,
        // the keyboard is toggled instead.
        if (!inputMethodManager.showSoftInput(this.editText.owner.editText, 2) && this.editText.owner.editText != null && this.editText.owner.editText.hasFocus()) {
            inputMethodManager.toggleSoftInput(2, 0);
        }
    }
}
