package com.solvavo.api.ui;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Text colour, size (sp), style and typeface that a wheel column gives its item rows.
 */
public final class WheelTextStyle {
    final int color;
    final float size;
    final int style;
    final Typeface typeface;

    public WheelTextStyle(int color, float size, int style, Typeface typeface) {
        this.color = color;
        this.size = size;
        this.style = style;
        this.typeface = typeface;
    }

    final void applyTo(TextView view) {
        view.setTextColor(this.color);
        // The one-argument setTextSize reads the value as sp, matching the field.
        view.setTextSize(this.size);
        // The style is applied on top of the typeface; a null typeface gives the default family in
        // that style.
        view.setTypeface(this.typeface, this.style);
    }
}
