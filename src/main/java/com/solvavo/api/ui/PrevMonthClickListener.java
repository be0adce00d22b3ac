package com.solvavo.api.ui;

import android.view.View;

/**
 * Click listener that shows the previous month.
 *
 */
final class PrevMonthClickListener implements View.OnClickListener{
	private BaseField calendarView;

	PrevMonthClickListener(BaseField cv){
		calendarView=cv;
	}
	@Override
	public final void onClick(View v) {
		// Moves the calendar back one month when this control is clicked.
		calendarView.showPreviousMonth();
	}
}
