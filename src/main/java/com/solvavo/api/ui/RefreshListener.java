/*
 * Callback with no arguments, invoked to signal a refresh.
 */
package com.solvavo.api.ui;

public interface RefreshListener {
    void onRefresh();
}
