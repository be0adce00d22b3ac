package com.solvavo.api.ui;

import android.view.View;

/**
 * Click listener that shows the next month.
 *
 */
final class NextMonthClickListener implements View.OnClickListener{
	private BaseField calendarView;

	NextMonthClickListener(BaseField cv){
		calendarView=cv;
	}
	@Override
	public final void onClick(View v) {
		// Moves the calendar forward one month when this control is clicked.
		calendarView.showNextMonth();
	}
}
