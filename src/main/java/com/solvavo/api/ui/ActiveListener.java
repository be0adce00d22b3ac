/*
 * Single-method callback that switches a receiver's active state on or off.
 */
package com.solvavo.api.ui;

public interface ActiveListener {
    void setActive(boolean active);
}
