/*
 * Handles a tap on a calendar day cell. A selectable cell that the currentMonthOnly flag allows
 * replaces the old selection: its date is copied into selectedDate and the year, month and day
 * fields, then onDateSelected runs. A tap on a day outside the displayed month pages the calendar
 * toward that month, or only redraws the cell when just the current month is allowed. Afterwards
 * the calendar is refreshed and the selection listener learns whether the cell was selectable.
 */
package com.solvavo.api.ui;

import java.util.GregorianCalendar;

import app.animation.CalendarDayView;
import app.animation.DayTapListener;

/**
 * Listener which is called back when a day is selected
 *
 */
final class DaySelectionListener implements DayTapListener{
	private BaseField calendarView;

	DaySelectionListener(BaseField cv){
		calendarView=cv;
	}
	@Override
	public final void onDayTapped(CalendarDayView view) {
		// Outside-month cells pass only when currentMonthOnly is false, and unselectable cells
		// never pass.
		if(view.isSelectable()&&(!calendarView.currentMonthOnly||view.isInDisplayedMonth())){
			calendarView.clearSelection();

			calendarView.selectedDate.setTimeInMillis(view.getDate().getTimeInMillis());
			calendarView.selectedYear=calendarView.selectedDate.get(GregorianCalendar.YEAR);
			calendarView.selectedMonth=calendarView.selectedDate.get(GregorianCalendar.MONTH);
			calendarView.selectedDay=calendarView.selectedDate.get(GregorianCalendar.DATE);
			calendarView.onDateSelected();
		}
		if(!view.isInDisplayedMonth()){
			if(!calendarView.currentMonthOnly){
				int currentMonth=view.getDate().get(GregorianCalendar.MONTH);
				int currentYear=view.getDate().get(GregorianCalendar.YEAR);
				// Year is compared before month: tapping a January day while the previous year's
				// December is shown gives a larger year, so the next month is shown.
				if(currentYear==calendarView.displayedYear){
					if(currentMonth>calendarView.displayedMonth){
						calendarView.showNextMonth();
					}else{
						calendarView.showPreviousMonth();
					}
				}else if(currentYear>calendarView.displayedYear){
					calendarView.showNextMonth();
				}else{
					calendarView.showPreviousMonth();
				}
			}else{
				view.invalidate();
			}
		}else if(view.isSelectable()){
			view.setSelected(true);			
		}
		// The refresh and listener call are skipped for outside-month taps in current-month-only
		// mode, matching the selection test above.
		if(!calendarView.currentMonthOnly||view.isInDisplayedMonth())calendarView.updateView();
		if(calendarView.selectionListener!=null){
			if(!calendarView.currentMonthOnly||view.isInDisplayedMonth())
				calendarView.selectionListener.onToggle(view.isSelectable());
		}
	}
}
