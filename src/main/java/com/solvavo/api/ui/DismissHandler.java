package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.os.Build;

final class DismissHandler implements DialogInterface.OnDismissListener {
    private DateField owner;

    DismissHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Restores the unfocused look and clears the dialog reference so the next click builds a
        // fresh one.
        owner.focusChangeListener.onFocusChange(owner, false);
        owner.datePickerDialog = null;

        // Below API level 21 no cancel listener is set on the dialog,
        // so a dismiss without a chosen date is reported as a cancel here.
        if (Build.VERSION.SDK_INT < 21) {
            if (!owner.dateSetByUser && owner.cancelListener != null) {
                owner.cancelListener.onCancel();
            }
        }
    }
}
