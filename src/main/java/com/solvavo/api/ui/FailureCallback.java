package com.solvavo.api.ui;

/**
 * Callback notified of a failure.
 */
public interface FailureCallback {

    /**
     * Notifies a failure.
     * 
     * @param faultId
     *            id of the failure
     */
    void onFailure(int faultId);
}
