/*
 * Groups a text color, size, style value and typeface into one value object with package-readable
 * fields.
 */
package com.solvavo.api.ui;

import android.graphics.Typeface;

public final class TextStyle {

    int color;
    float textSize;
    int style;
    Typeface typeface;

    public TextStyle(int color, float textSize, int style, Typeface typeface) {
        this.color = color;
        this.textSize = textSize;
        this.style = style;
        this.typeface = typeface;
    }
}
