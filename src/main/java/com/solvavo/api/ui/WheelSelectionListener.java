package com.solvavo.api.ui;

/**
 * Told the column index and the entry chosen on a wheel view.
 */
public interface WheelSelectionListener {
    /**
     * The column index is how one listener tells the wheel's columns apart.
     */
    void onItemSelected(int column, WheelEntry entry);
}
