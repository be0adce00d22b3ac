package com.solvavo.api.ui;

import android.view.View;

import java.util.GregorianCalendar;

/**
 * Factory for custom day views.
 *
 */
public interface DayViewFactory {
	/**
	 * Returns the view for the given day.
	 */
	public View createDayView(GregorianCalendar date);

}
