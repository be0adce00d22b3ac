package com.solvavo.api.ui;

/**
 * Receives the value that a script evaluated in a web view returned, as a string.
 */
public interface ScriptCallback {
    /**
     * Called with the script's result; any parsing is up to the receiver.
     */
    void onResult(String value);
}
