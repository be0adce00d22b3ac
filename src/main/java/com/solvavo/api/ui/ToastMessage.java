/*
 * Shows text by building and showing a separate new Toast from the stored context, so this
 * instance is never shown here.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastMessage extends Toast {
    private Context mContext;

    public ToastMessage(Context context) {
        super(context);
        this.mContext = context;
    }

    public final void showMessage(String text, int duration) {
        Toast.makeText(this.mContext, text, duration).show();
    }
}
