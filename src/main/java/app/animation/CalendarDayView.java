package app.animation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One day cell of a calendar month grid: shows its day number, dimmed when the day lies outside
 * the month shown, highlighted when selected; a tap is passed to the grid's day listener.
 */
public final class CalendarDayView extends TextView implements View.OnClickListener {
	/**
	 * The cell keeps its own calendar, so later changes to the Calendar passed to bind do not move
	 * this cell.
	 */
	private GregorianCalendar date = new GregorianCalendar();
	private boolean inDisplayedMonth;
	private boolean selectable = true;
	private DayTapListener listener;

	public CalendarDayView(Context context, DayTapListener listener) {
		super(context);
		this.listener = listener;
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}

	/**
	 * Shows the given day; inMonth tells whether it lies in the month the grid shows.
	 */
	public final void bind(Calendar day, boolean inMonth, boolean selectable, boolean selected) {
		// Copies only the instant; this calendar keeps its own time zone.
		this.date.setTimeInMillis(day.getTimeInMillis());
		this.inDisplayedMonth = inMonth;
		this.selectable = selectable;
		setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		// setSelected also repaints the colours, so it must run after inDisplayedMonth and
		// selectable are set.
		setSelected(selected);
	}

	/**
	 * Returns the cell's own calendar, not a copy; changing it changes the cell's date.
	 */
	public final Calendar getDate() {
		return this.date;
	}

	public final boolean isInDisplayedMonth() {
		return this.inDisplayedMonth;
	}

	public final boolean isSelectable() {
		return this.selectable;
	}

	@Override
	public final void setSelected(boolean selected) {
		super.setSelected(selected);
		setBackgroundColor(selected ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
		// Selection wins over dimming: a selected day outside the month still shows white on blue.
		setTextColor(selected ? Color.WHITE : (this.inDisplayedMonth && this.selectable ? Color.BLACK : Color.GRAY));
	}

	@Override
	public final void onClick(View v) {
		if (this.listener != null) {
			// Taps on days that are not selectable are passed on too; the listener decides what to
			// do.
			this.listener.onDayTapped(this);
		}
	}
}
