/*
 * Stores the date picked in the dialog if isValidDate accepts it, refreshes display and state,
 * fires the toggle callback and drops the dialog reference.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    private DateField owner;

    DateSetHandler(DateField owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Set before validation, so DismissHandler reports no cancel even when the date is
        // rejected.
        owner.dateSetByUser = true;
        if (DateField.isValidDate(dayOfMonth, monthOfYear, year)) {
            owner.month = monthOfYear;
            owner.day = dayOfMonth;
            owner.year = year;
            owner.refreshState();
            if (owner.callback != null) {
                owner.callback.onToggle(true);
            }
        }
        owner.datePickerDialog = null;
    }
}
