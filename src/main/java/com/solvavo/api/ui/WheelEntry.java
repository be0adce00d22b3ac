/*
 * Holds one wheel value's key and width, sets the inherited label and hint, and trims any non-null
 * hint.
 */
package com.solvavo.api.ui;

public final class WheelEntry extends WheelItem {

    public String key;
    public int width;
    
    public WheelEntry(String key, String label, int width, String hint) {
        this.key = key;
        this.label = label;
        this.width = width;
        this.hint = hint != null ? hint.trim() : null;
    }

}
