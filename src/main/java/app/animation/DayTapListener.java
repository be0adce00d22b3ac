package app.animation;

/**
 * Told the day cell of a calendar month grid that was tapped.
 */
public interface DayTapListener {
	/**
	 * The view carries the tapped date and its month and selectable flags.
	 */
	void onDayTapped(CalendarDayView view);
}
