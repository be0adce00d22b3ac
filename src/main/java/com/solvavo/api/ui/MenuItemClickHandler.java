package com.solvavo.api.ui;

/**
 * Told the entry chosen from a widget's context menu.
 */
public interface MenuItemClickHandler {
    /**
     * Gets the whole entry, not only its item id.
     */
    void onItemSelected(MenuEntry entry);
}
