/*
 * Forwards the picker dialog's cancel to the date field's cancel callback, if one is set; it is
 * registered only from API level 21.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class CancelHandler implements DialogInterface.OnCancelListener {
    private DateField owner;

    CancelHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.cancelListener != null) {
            owner.cancelListener.onCancel();
        }
    }
}
