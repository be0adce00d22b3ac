/*
 * Opens the date picker on a tap: hides the keyboard, shows focused styling, clears dateSetByUser
 * and then shows the dialog.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class ClickHandler implements View.OnClickListener {
    private DateField owner;

    ClickHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        KonyMain.getActContext().hideKeyboard();
        // Called directly so the focused background stays while the dialog is open; DismissHandler
        // later switches it back.
        owner.focusChangeListener.onFocusChange(owner, true);

        // Reset so onDismiss can tell whether a date was chosen.
        owner.dateSetByUser = false;

        owner.showDatePicker();
    }
}
