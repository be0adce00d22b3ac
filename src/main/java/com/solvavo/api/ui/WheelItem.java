package com.solvavo.api.ui;

/**
 * One value of a wheel column: the text shown and an accessibility hint.
 */
public class WheelItem {
    public String label;
    public String hint;

    @Override
    public String toString() {
        // ArrayAdapter shows this text, so the label is what the wheel displays.
        return this.label;
    }
}
