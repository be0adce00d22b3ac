/*
 * Dismisses the dialog on any button press, whatever its index, and reports a positive result to
 * the context's dialog listener when one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener {
    
    private WidgetContext dialog;
    
    InfoDialogClickListener(WidgetContext dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();

        if (dialog.dialogListener != null) {
        	dialog.dialogListener.onDialogResult(true);
        }
    }
}
