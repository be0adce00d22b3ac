package com.solvavo.api.ui;

/**
 * Keys of the camera's property table that its view reads.
 */
public final class PropertyKeys {
    public static final String FOCUS_MODE = "focusMode";

    /**
     * Holds only constants, so it is never instantiated.
     */
    private PropertyKeys() {
    }
}
