/*
 * Digit-only key listener whose reported input type is the phone class rather than a numeric one.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class PhoneDigitsKeyListener extends DigitsKeyListener {
	
	PhoneDigitsKeyListener(TextInputView owner, boolean allowSign, boolean allowDecimal){
		super(allowSign, allowDecimal);
	}
	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}
	
}
