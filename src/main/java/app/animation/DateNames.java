/*
 * Static lookup of English day and month names, plus a weekday shift that wraps within the 1 to 7
 * range.
 */
package app.animation;

public final class DateNames 
{
	private static final String[] dayNames;
	private static final String[] monthNames;
	
	public static String getDayName(int day)
	{
		return dayNames[day];
	}
	
	public static String getMonthName(int month)
	{
		return monthNames[month];
	}

	/**
	 * Only deltas 1 and 2 are handled, and any other delta returns -1. Results wrap past 7, so day
	 * 6 with delta 2 gives 8, which becomes 1.
	 */
	public static int shiftWeekday(int day, int delta) 
	{
		int sunday = -1;
		if (delta == 2) //Monday
		{
			sunday = day + 2;
			if (sunday > 7)
				sunday -= 7;
		}
		
		if (delta == 1) //Sunday
		{
			sunday = day + 1;
			if (sunday > 7)
				sunday -= 7;
		}
		
		return sunday;
	}
	
	static
	{
		// indexed 1 (Sunday) to 7 (Saturday)
		dayNames = new String[10];
		dayNames[1] = "Sun";
		dayNames[2] = "Mon";
		dayNames[3] = "Tue";
		dayNames[4] = "Wed";
		dayNames[5] = "Thu";
		dayNames[6] = "Fri";
		dayNames[7] = "Sat";
	}
	
	static
	{
		// Month names are zero-based, with January at index 0, unlike the one-based day table.
		monthNames = new String[12];
		monthNames[0] = "January";
		monthNames[1] = "February ";
		monthNames[2] = "March";
		monthNames[3] = "April";
		monthNames[4] = "May";
		monthNames[5] = "June";
		monthNames[6] = "July";
		monthNames[7] = "August";
		monthNames[8] = "September";
		monthNames[9] = "October";
		monthNames[10] = "November";
		monthNames[11] = "December";
	}
}
