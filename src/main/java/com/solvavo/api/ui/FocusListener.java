/*
 * Switches the field between its focused and normal skin whenever focus changes, whichever view
 * reported it.
 */
package com.solvavo.api.ui;

import android.view.View;

final class FocusListener implements View.OnFocusChangeListener {
	private DatePickerField field;

	FocusListener(DatePickerField field) {
		this.field = field;
	}

	@Override
	public final void onFocusChange(View v, boolean focused) {
		field.applyFocusSkin(focused);
	}
}
