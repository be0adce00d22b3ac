package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The alert a script shows (kony.ui.Alert). Its table gives the message, the title, the type
 * (0 info, 1 error, 2 confirmation with yes and no), the button labels and the handler, which is
 * called with true for yes/OK and false for no.
 */
public final class WidgetContext implements DialogController.ResultCallback {
    public static final String ALERT_TYPE = "alertType";
    public static final String ATTR_MESSAGE = "message";
    public static final String ATTR_TITLE = "alertTitle";
    public static final String ATTR_YES_LABEL = "yesLabel";
    public static final String ATTR_NO_LABEL = "noLabel";
    public static final String ATTR_HANDLER = "alertHandler";

    /**
     * Told the answer of a one-button alert.
     */
    interface DialogListener {
        void onDialogResult(boolean ok);
    }

    /** The alert shown last, closed on reload. */
    private static WidgetContext shown;

    /**
     * Forwards to onResult, so both alert types end in the same handler call.
     */
    DialogListener dialogListener;
    private LuaTable properties;
    private AlertDialog infoDialog;
    private DialogController confirmDialog;

    public WidgetContext(LuaTable properties) {
        this.properties = properties;
        this.dialogListener = new DialogListener() {
            public void onDialogResult(boolean ok) {
                onResult(ok);
            }
        };
    }

    /**
     * getTable answers LuaNil.nil, never null, for an absent key, so nil or any non-string value
     * yields the fallback.
     */
    private String text(String key, String fallback) {
        Object value = this.properties.getTable(key);
        return value instanceof String ? (String) value : fallback;
    }

    /**
     * Shows the alert on the UI thread.
     */
    public final void show() {
        // Set at once rather than on the UI thread, so clear() finds this alert even before its
        // dialog is built.
        shown = this;
        final KonyMain activity = KonyMain.getActContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Object type = properties.getTable(ALERT_TYPE);
                // Script numbers arrive as Double. A missing or non-number type counts as 0, and
                // every type but 2 shows the one-button dialog.
                int alertType = type instanceof Double ? ((Double) type).intValue() : 0;
                String title = text(ATTR_TITLE, null);
                String message = text(ATTR_MESSAGE, "");
                // The default label depends on the type: "Yes" for a confirmation, "OK" otherwise.
                String yes = text(ATTR_YES_LABEL, alertType == 2 ? "Yes" : "OK");
                if (alertType == 2) {
                    // This object is the result callback, so both yes and no reach onResult.
                    confirmDialog = new DialogController(activity, alertType, title, message, yes, text(ATTR_NO_LABEL, "No"), WidgetContext.this);
                    confirmDialog.show();
                } else {
                    infoDialog = buildInfoDialog(activity, title, message, yes);
                    infoDialog.show();
                }
            }
        });
    }

    private AlertDialog buildInfoDialog(Context context, String title, String message, String okLabel) {
        TextView messageView = new TextView(context);
        messageView.setText(message);
        int padding = WidgetStyle.dpToPx(16);
        messageView.setPadding(padding, padding, padding, padding);
        // The message sits in a scroll view so a long text stays readable inside the dialog.
        FocusScrollView scroll = new FocusScrollView(this, context);
        scroll.addView(messageView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(scroll);
        // Not cancelable, so the back key can't close it without an answer.
        builder.setCancelable(false);
        builder.setPositiveButton(okLabel, new InfoDialogClickListener(this));
        return builder.create();
    }

    /**
     * Closes the alert if it is showing; its handler is not called.
     */
    public final void dismiss() {
        // Dialogs may only be touched on the UI thread. The script handler is never told of this
        // close.
        KonyMain.getActContext().runOnUiThread(new Runnable() {
            public void run() {
                // Both fields stay null until show's runnable has run; a closed info dialog is
                // skipped.
                if (infoDialog != null && infoDialog.isShowing()) {
                    infoDialog.dismiss();
                }
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes the alert shown last and forgets it (on reload).
     */
    public static void clear() {
        if (shown != null) {
            shown.dismiss();
            // Forgotten at once, while the dismissal itself runs later on the UI thread.
            shown = null;
        }
    }

    /**
     * Calls the alert's handler, if it has one, with the answer.
     */
    @Override
    public final void onResult(boolean ok) {
        // If the handler is not a script function, for example nil, the answer is dropped.
        Object handler = this.properties.getTable(ATTR_HANDLER);
        if (handler instanceof Function) {
            Message msg = Message.obtain();
            // Same message shape as in KonyHybridJSInterface: what 1, the function in obj, and the
            // arguments as key0, key1… in the bundle.
            msg.what = 1;
            msg.obj = handler;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", Boolean.valueOf(ok));
            msg.setData(bundle);
            // Sent, not called, so the handler runs later on the handler's thread, outside the
            // dialog click.
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
