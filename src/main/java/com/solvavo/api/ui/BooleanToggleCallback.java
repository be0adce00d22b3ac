/*
 * Receives the new on or off state whenever a toggle changes.
 */
package com.solvavo.api.ui;

public interface BooleanToggleCallback {
    void onToggle(boolean toggle);

}
