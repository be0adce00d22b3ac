package com.solvavo.api.ui;

/**
 * Told by a wheel column which item came to rest in its selection band.
 */
public interface WheelSelectionHandler {
    /**
     * The column itself is passed, so one handler can serve several columns and tell them apart.
     */
    void onSelection(WheelColumn view, WheelItem selectedItem);
}
