/*
 * Forwards cancellation of the date picker dialog to the field's cancel callback, doing nothing
 * when no callback is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements
		DialogInterface.OnCancelListener {
	private DatePickerField field;

	DialogCancelListener(DatePickerField field) {
		this.field = field;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (field.cancelListener != null)
			field.cancelListener.onCancel();
	}

}
