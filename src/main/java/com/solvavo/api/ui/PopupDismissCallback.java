package com.solvavo.api.ui;

/**
 * Told when a popup has been dismissed.
 */
public interface PopupDismissCallback {
    /**
     * Takes no arguments, so a listener cannot tell how the popup was closed.
     */
    void onDismiss();
}
