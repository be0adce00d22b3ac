/*
 * Context-menu handler that resets the date picker field to no date and reports the click as
 * handled.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class ClearMenuItemListener implements MenuItem.OnMenuItemClickListener {
	private DatePickerField field;

	ClearMenuItemListener(DatePickerField field) {
		this.field = field;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		field.clear();
		return true;
	}
}
