package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no dialog. Yes reports true, no reports false; cancelling it (back key) reports false for
 * a confirmation (type 2) and true for any other type.
 */
final class DialogController {
    /**
     * Told the answer of the dialog.
     */
    interface ResultCallback {
        void onResult(boolean ok);
    }

    int dialogType;
    ResultCallback resultListener;
    private AlertDialog dialog;

    DialogController(Context context, int dialogType, String title, String message, String yesLabel, String noLabel, ResultCallback listener) {
        this.dialogType = dialogType;
        this.resultListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // The dialog is dismissed before the answer is reported.
                d.dismiss();
                // With no listener, the answer is not reported.
                if (resultListener != null) {
                    resultListener.onResult(true);
                }
            }
        });
        // Only a confirmation (type 2) gets a no button; every other type shows yes alone.
        if (dialogType == 2) {
            builder.setNegativeButton(noLabel, new DialogOkListener(this));
        }
        // Without this listener, closing with the back key would report no answer.
        builder.setOnCancelListener(new DialogControllerCancelListener(this));
        this.dialog = builder.create();
    }

    final void show() {
        this.dialog.show();
    }

    final void dismiss() {
        // A dialog that is not showing is left alone, so dismiss may be called more than once.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
