/*
 * Callback with no arguments, invoked when something has been updated.
 */
package com.solvavo.api.ui;

public interface UpdateListener {
    void onUpdate();
}
