/*
 * Runnable posted by TextInputView.setFocus that forces the soft keyboard up for the wrapped
 * field; when showSoftInput returns false it falls back to toggling the keyboard with the forced
 * flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class ShowKeyboardTask implements Runnable {

    private TextInputView textView;

    ShowKeyboardTask(TextInputView view) {
        this.textView = view;
    }

    @Override
    public final void run() {
        InputMethodManager mgr = (InputMethodManager) KonyMain.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!mgr.showSoftInput(this.textView.editText, InputMethodManager.SHOW_FORCED)) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
