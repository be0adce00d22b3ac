/*
 * Draws a month calendar grid and keeps one selected date. buildLayout creates the header, a week
 * day row in the locale's week order and 42 day cells once, and updateView fills those cells for
 * displayedMonth and displayedYear, marking the cell that matches the selected day, month and
 * year. The month buttons step the shown month with year carry, setDate both selects and shows a
 * date, and preparePicker builds the grid if needed and jumps to the selected or current month.
 * The selection and state callbacks are only stored here.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.CalendarDayView;
import app.animation.CancelCallback;
import app.animation.TouchListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar month grid: a header with the previous and next month buttons and the month's name, the
 * week day names, and six weeks of day cells. Tapping a day selects it (DaySelectionListener),
 * after which onDateSelected runs. Months are 0-based, as in Calendar.
 */
public abstract class BaseField extends LinearLayout {
	/**
	 * Read only by preparePicker, and only once setDate has filled it.
	 */
	GregorianCalendar selectedDate = new GregorianCalendar();
	/**
	 * -1 in all three selection fields means no date is selected, and then no cell matches in
	 * updateView.
	 */
	int selectedDay = -1;
	int selectedMonth = -1;
	int selectedYear = -1;
	/**
	 * 0-based like Calendar.MONTH; starts at today's month.
	 */
	int displayedMonth;
	int displayedYear;
	boolean currentMonthOnly;
	BooleanToggleCallback selectionListener;
	StateSink stateListener;
	private TextView titleView;
	/**
	 * Six weeks of seven cells, filled row by row; entries stay null until buildLayout runs.
	 */
	private CalendarDayView[] days = new CalendarDayView[42];
	private boolean built;

	public BaseField(Context context) {
		super(context);
		setOrientation(VERTICAL);
		Calendar today = Calendar.getInstance();
		this.displayedMonth = today.get(Calendar.MONTH);
		this.displayedYear = today.get(Calendar.YEAR);
	}

	public final void setCallback(BooleanToggleCallback callback) {
		this.selectionListener = callback;
	}

	public final void setStateListener(StateSink sink) {
		this.stateListener = sink;
	}

	public final void setCurrentMonthOnly(boolean only) {
		this.currentMonthOnly = only;
	}

	/**
	 * Builds the header, the week day names and the day cells, once.
	 */
	public void buildLayout() {
		// A second build would add a second header and grid, so later calls return at once until
		// cleanup clears the flag.
		if (this.built) {
			return;
		}
		this.built = true;
		Context context = getContext();
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = new TextView(context);
		prev.setText("<");
		prev.setOnClickListener(new PrevMonthClickListener(this));
		TextView next = new TextView(context);
		next.setText(">");
		next.setOnClickListener(new NextMonthClickListener(this));
		this.titleView = new TextView(context);
		this.titleView.setGravity(Gravity.CENTER);
		header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(this.titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		String[] names = new DateFormatSymbols().getShortWeekdays();
		WeekLayout dayNames = new WeekLayout(this, context);
		int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			// getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7); with Monday (2)
			// first, i 0 gives (1+0)%7+1 = 2, Monday, and i 6 gives (1+6)%7+1 = 1, Sunday.
			name.setText(names[(firstDay - 1 + i) % 7 + 1]);
			dayNames.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(dayNames, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		DaySelectionListener listener = new DaySelectionListener(this);
		for (int week = 0; week < 6; week++) {
			WeekLayout row = new WeekLayout(this, context);
			for (int i = 0; i < 7; i++) {
				CalendarDayView day = new CalendarDayView(context, listener);
				this.days[week * 7 + i] = day;
				row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Fills the new cells with the displayed month and the selection.
		updateView();
	}

	/**
	 * Shows the displayed month: its name and the 42 days from the start of its first week.
	 */
	final void updateView() {
		// Before buildLayout there is no title or cell to fill, so month changes only update the
		// fields.
		if (!this.built) {
			return;
		}
		GregorianCalendar day = new GregorianCalendar(this.displayedYear, this.displayedMonth, 1);
		this.titleView.setText(new DateFormatSymbols().getMonths()[this.displayedMonth] + " " + this.displayedYear);
		// Days between the week start and the 1st: a 1st on Wednesday (4) with Sunday (1) first
		// gives (4-1+7)%7 = 3, so the grid begins three days earlier.
		int shift = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DATE, -shift);
		for (int i = 0; i < this.days.length; i++) {
			boolean selected = day.get(Calendar.YEAR) == this.selectedYear && day.get(Calendar.MONTH) == this.selectedMonth
					&& day.get(Calendar.DATE) == this.selectedDay;
			// Cells from the neighbouring months get false as the second argument.
			this.days[i].bind(day, day.get(Calendar.MONTH) == this.displayedMonth, true, selected);
			day.add(Calendar.DATE, 1);
		}
	}

	final void showNextMonth() {
		// Stepping past December (11) wraps to January and moves to the next year.
		if (++this.displayedMonth > Calendar.DECEMBER) {
			this.displayedMonth = Calendar.JANUARY;
			this.displayedYear++;
		}
		updateView();
	}

	final void showPreviousMonth() {
		// Stepping before January (0) wraps to December of the year before.
		if (--this.displayedMonth < Calendar.JANUARY) {
			this.displayedMonth = Calendar.DECEMBER;
			this.displayedYear--;
		}
		updateView();
	}

	final void clearSelection() {
		this.selectedDay = -1;
		this.selectedMonth = -1;
		this.selectedYear = -1;
		for (CalendarDayView day : this.days) {
			// Needed because clear can run before buildLayout has made the cells.
			if (day != null) {
				day.setSelected(false);
			}
		}
	}

	/**
	 * Before the grid is shown: the month of the selected date, or else the current month.
	 */
	final void preparePicker() {
		buildLayout();
		// selectedYear stays -1 until setDate runs, so until then the current month is shown.
		Calendar shown = this.selectedYear != -1 ? this.selectedDate : Calendar.getInstance();
		this.displayedMonth = shown.get(Calendar.MONTH);
		this.displayedYear = shown.get(Calendar.YEAR);
		updateView();
	}

	public void setDate(int day, int month, int year) {
		// The month argument is 0-based; the time of day is set to midnight.
		this.selectedDate.set(year, month, day, 0, 0, 0);
		this.selectedDay = day;
		this.selectedMonth = month;
		this.selectedYear = year;
		this.displayedMonth = month;
		this.displayedYear = year;
		updateView();
	}

	/**
	 * clearSelection only resets fields and cell flags; updateView then rebinds every cell so none
	 * stays marked.
	 */
	public void clear() {
		clearSelection();
		updateView();
	}

	public int getDay() {
		return this.selectedDay;
	}

	public int getMonth() {
		return this.selectedMonth;
	}

	public int getYear() {
		return this.selectedYear;
	}

	public View getWidgetView() {
		return this;
	}

	/**
	 * Clearing the flag lets the next buildLayout make fresh views; the old cells stay in days
	 * until that rebuild overwrites them.
	 */
	public void cleanup() {
		removeAllViews();
		this.built = false;
	}

	/**
	 * Gives the grid its plain look again.
	 */
	void resetStyles() {
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Only redraws the grid from the current month and selection.
	 */
	public void applyStyles() {
		updateView();
	}

	/**
	 * Runs after a day was tapped and selected.
	 */
	protected void onDateSelected() {
	}

	/**
	 * The grid code here calls none of these abstract methods; they are left to subclasses.
	 */
	public abstract void setClickFlag(boolean clickable);

	public abstract boolean hasClickFlag();

	public abstract void setWidgetGravity(int gravity);

	public abstract void setTextGravity(int gravity);

	public abstract void setCancelCallback(CancelCallback callback);

	public abstract void setTouchListener(TouchListener listener);

	public abstract void scalePadding(int percent);

	public abstract void reapplyScale();

	public abstract void setIconName(String value);

	public abstract void setCustomText(String value);

	public abstract void setAccessibilityText(String text);

	public abstract void setMargins(int[] margins);

	public abstract void setPaddings(int[] padding);

	public abstract void setNormalSkin(WidgetStyle style);

	public abstract void setFocusedSkin(WidgetStyle style);

	public abstract void applyFocusSkin(boolean isToBeFocused);

	public abstract void applyVisibility(int index, int visibility);

	public abstract String getDateText();

	public abstract View getView();

	public abstract void updateDateState();

	public abstract void setFocus();

	public abstract void setFormat(String format);

	public abstract void setWeight(float weight);

	public abstract void setFillParent(boolean fillParent);

	public abstract void setClickEnabled(boolean clickable);
}
