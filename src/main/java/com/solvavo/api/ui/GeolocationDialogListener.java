/*
 * Turns every outcome of the geolocation prompt into one answer to the WebView callback. The
 * positive button grants access, and the negative button declines it. The checkbox decides whether
 * a button's answer is retained, while cancelling always declines without retaining.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.widget.CompoundButton;

final class GeolocationDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private GeolocationPermissions.Callback callback;
    private String origin;
    private boolean rememberChoice = false;

    public GeolocationDialogListener(CustomWebChromeClient chromeClient, String origin, GeolocationPermissions.Callback callback) {
        this.origin = origin;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling ignores the checkbox, so the denial is never remembered.
        this.callback.invoke(this.origin, false, false);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.rememberChoice = isChecked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button, including Decline, denies
        // access.
        if (which == -1) {
            this.callback.invoke(this.origin, true, this.rememberChoice);
        } else {
            this.callback.invoke(this.origin, false, this.rememberChoice);
        }
    }
}
