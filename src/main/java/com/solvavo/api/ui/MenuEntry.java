package com.solvavo.api.ui;

/**
 * One entry of a widget's context menu. The menu item's id is the hash of id (or key).
 */
public final class MenuEntry {
    public String id;
    public String key;
    public String title;
    public String iconName;
    public boolean visible = true;

    public MenuEntry(String id, String title, String iconName) {
        this.id = id;
        this.key = id;
        this.title = title;
        this.iconName = iconName;
    }

    /**
     * The item id comes from key, which starts equal to id; reassigning key changes it.
     */
    public final int getItemId() {
        return this.key.hashCode();
    }
}
