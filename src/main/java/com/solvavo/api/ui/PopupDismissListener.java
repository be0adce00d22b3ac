/*
 * Dismiss listener registered by PopupDialog. Below SDK 16 it clears focus from the popup content,
 * then it forwards to the popup's dismissCallback when one is set.
 */
package com.solvavo.api.ui;

import android.widget.PopupWindow;

import com.solvavo.android.KonyMain;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private PopupDialog popup;

    PopupDismissListener(PopupDialog popup) {
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        if (KonyMain.mSDKVersion < 16) {
            popup.getContentView().clearFocus();
        }
        if (null != popup.dismissCallback) {
            popup.dismissCallback.onDismiss();
        }
    }
}
