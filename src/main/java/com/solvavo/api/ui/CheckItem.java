package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

/**
 * One box of a check box group; the group makes its check box and background.
 */
public final class CheckItem {
    public String key;
    public String value;
    public String description;
    /**
     * Null until the group makes the check box.
     */
    public CheckBox checkBox;
    public Drawable background;

    public CheckItem(String key, String value, String description) {
        this.key = key;
        this.value = value;
        this.description = description;
    }
}
