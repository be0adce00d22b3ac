/*
 * Caches a spinner row's text view so a recycled row skips the lookup; the constructor does not
 * store the owner it is given.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public final class SpinnerViewHolder {
    
    // TextView for the item
    TextView textView;
    
    StateListDrawable backgroundDrawable;
    
    Drawable pressedDrawable;
    
    Drawable focusedDrawable;
    
    public SpinnerViewHolder(final AdjustableScroll owner) {
    }
}
