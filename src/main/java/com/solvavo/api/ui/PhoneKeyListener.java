/*
 * Dialer key listener whose reported input type is always the plain phone class.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DialerKeyListener;

final class PhoneKeyListener extends DialerKeyListener {
    
	PhoneKeyListener(TextInputView owner){
		super();
	}
	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}
}
