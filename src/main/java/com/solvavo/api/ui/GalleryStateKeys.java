package com.solvavo.api.ui;

/**
 * Key under which the galleries, strips and grids report the selected item to their widget.
 */
public final class GalleryStateKeys {
    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    public static final String SELECTED_INDEX = "selectedIndex";

    private GalleryStateKeys() {
    }
}
