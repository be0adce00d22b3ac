/*
 * Date picker dialog whose onStop does nothing, so the platform DatePickerDialog's own stop
 * handling never runs when the dialog stops.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;

final class NoStopDatePickerDialog extends android.app.DatePickerDialog {

    NoStopDatePickerDialog(DateField owner, Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected final void onStop() {
        // Skips DatePickerDialog's own stop handling.
    }
}
