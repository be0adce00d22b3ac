/*
 * Handles any key press while the picker dialog is open: it restores the normal skin, dismisses
 * the dialog, and fires the cancel callback only for a back key-down.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DateFieldKeyListener implements DialogInterface.OnKeyListener {
	private DatePickerField field;

	DateFieldKeyListener(DatePickerField field) {
		this.field = field;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// restore the normal skin of the field
		field.focusListener.onFocusChange(field.textView, false);
		dialog.dismiss();

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (field.cancelListener != null)
					field.cancelListener.onCancel();
			}
		}
		// Returning false leaves the key unconsumed.
		return false;
	}
}
