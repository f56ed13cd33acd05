// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: TimeUtils, day
// rounding in the local time zone and date/time formatting in the default locale, handed on to
// java.util.Calendar and java.text.DateFormat.
package com.apc.isxc.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Local-time day arithmetic and formatting.
 */
public class TimeUtils
{
	private TimeUtils()
	{
	}

	/** The midnight (local time) that starts the day of the time. */
	public static long roundToLastMidnight(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public static long roundToLastMidnight(Date date)
	{
		return roundToLastMidnight(date.getTime());
	}

	/** The midnight (local time) that ends the day of the time. */
	public static long roundToNextMidnight(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(roundToLastMidnight(time));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis();
	}

	public static long roundToNextMidnight(Date date)
	{
		return roundToNextMidnight(date.getTime());
	}

	/** Returns <code>true</code> if both dates fall on the same local day. */
	public static boolean equalsYMD(Date d1, Date d2)
	{
		return roundToLastMidnight(d1) == roundToLastMidnight(d2);
	}

	/** The date in the default locale's medium form. */
	public static String date(Date date)
	{
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/** The time of day on the 12-hour clock. */
	public static String time(Date date)
	{
		return new SimpleDateFormat("h:mm:ss a").format(date);
	}

	/** The time of day on the 24-hour clock. */
	public static String time24(Date date)
	{
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	/** The date and the time of day on the 12-hour clock. */
	public static String dateTime(Date date)
	{
		return date(date) + " " + time(date);
	}

	/** The date and the time of day on the 24-hour clock. */
	public static String dateTime24(Date date)
	{
		return date(date) + " " + time24(date);
	}
}
