/*
 * Switches the date field between focused and unfocused skin and background; other handlers also
 * call it directly.
 */
package com.solvavo.api.ui;

import android.view.View;

final class FocusHandler implements View.OnFocusChangeListener {
    private DateField owner;

    FocusHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, final boolean hasFocus) {
        owner.applyBackground(hasFocus);
    }
}
