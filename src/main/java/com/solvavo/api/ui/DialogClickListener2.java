package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    
    private WidgetContext dialog;
    
    DialogClickListener2(WidgetContext dialog) {
        this.dialog = dialog;
    }
    
    public final void onClick(DialogInterface dialogInterface, int index) {
        // Any button dismisses the dialog and reports true; the index is ignored.
        dialogInterface.dismiss();

        if (dialog.dialogListener != null) {
        	dialog.dialogListener.onDialogResult(true);
        }
    }
}
