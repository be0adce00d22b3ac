package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

/**
 * One button of a radio group; the group makes its radio button and background.
 */
public final class RadioItem {
    public String key;
    public String value;
    public String contentDescription;
    /**
     * Left null by the constructor; the group fills in this and the background.
     */
    public RadioButton radioButton;
    public Drawable background;

    public RadioItem(String key, String value, String contentDescription) {
        this.key = key;
        this.value = value;
        this.contentDescription = contentDescription;
    }
}
