/*
 * Receives the date picked in a DatePickerDialog and stores the year, month and day on the
 * KonyMain activity through access$1000, access$2900 and access$3300. It then forwards the same
 * callback to the listener returned by access$4500, if there is one.
 */
package com.solvavo.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener{
    private KonyMain activity;
    DateSetListener(KonyMain activity){
	this.activity = activity;
    }
    
    public void onDateSet(DatePicker view, int year, int monthOfYear,
	    int dayOfMonth) {
	KonyMain.access$1000(activity, year);
	KonyMain.access$2900(activity, monthOfYear);
	KonyMain.access$3300(activity, dayOfMonth);
	if(KonyMain.access$4500(activity) != null) {
	    KonyMain.access$4500(activity).onDateSet(view, year, monthOfYear, dayOfMonth);
	}		
    }
}
