package com.solvavo.api.ui;

/**
 * Key under which the tab views report their open tabs (a table of indices) to their widget.
 */
public final class TabState {
    public static final String SELECTED_INDICES = "activeTabs";
    /**
     * Alias of SELECTED_INDICES; both report under the same key.
     */
    public static final String SELECTED_TAB = SELECTED_INDICES;

    private TabState() {
    }
}
