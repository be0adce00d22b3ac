/*
 * Callbacks for drawer slide progress, state changes, and the drawer becoming fully opened or
 * closed.
 */
package com.solvavo.api.ui;

public interface DrawerListener {
    void onSlide(float offset);

    void onDrawerStateChanged(int state);

    void onDrawerOpened();

    void onDrawerClosed();
}
