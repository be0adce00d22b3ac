/*
 * Limits typing to digits, with an optional sign and decimal point, and always reports input type
 * 3 to the keyboard.
 */
package com.solvavo.api.ui;

import android.text.method.DigitsKeyListener;

final class NumericKeyListener extends DigitsKeyListener {
    NumericKeyListener(FormTextField formTextField, boolean allowSign, boolean allowDecimal) {
        super(allowSign, allowDecimal);
    }

    @Override
    public final int getInputType() {
        return 3;
    }
}
