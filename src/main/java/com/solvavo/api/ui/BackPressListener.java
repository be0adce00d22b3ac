package com.solvavo.api.ui;

/**
 * Callback notified on each back-key release in a popup, before the dismiss decision.
 */
public interface BackPressListener {
    /**
     * This method will be called when app back key is triggered on a popupdialog
     */
    public void onBackPressed();
}
