package com.calvator.util;

import com.apc.isxc.util.IntList;
import com.apc.isxc.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EnabledDates {
	
	/**
	 * Convert a date range that's passed from the client into a compact
	 * version that the server can understand. The result will be a list of 
	 * EnabledDates objects.
	 * 
	 * This majykk must be proper, because all of the dates must
	 * have times that are at midnight, otherwise the UI shows the
	 * last hour of some days turned off. So the client must find the
	 * beginning time on the first day, and the ending time on the last
	 * day. The first day needs to be rounded down to the nearest midnight,
	 * and the last day needs to be rounded up to the next midnight.
	 *
	 * @param begin
	 * @param end
	 * @return
	 */
	public static List<EnabledDates> calculateRange(Date begin, Date end) {
		// A null begin or end gives an empty list. Otherwise there is one entry per calendar year,
		// in order, and each day from begin up to but not including the next midnight after end is
		// set.
		ArrayList<EnabledDates> retVal = new ArrayList<EnabledDates>();
		if (begin != null && end != null) {
			Calendar cal = Calendar.getInstance();
			long start = TimeUtils.roundToLastMidnight(begin);
			long stop = TimeUtils.roundToNextMidnight(end);
			int year = -1;
			EnabledDates range = null;
			
			cal.setTimeInMillis(start);
			while (cal.getTimeInMillis() < stop) {
				int tmpYear = cal.get(Calendar.YEAR);
				if (tmpYear != year) {
					year = tmpYear;
					range = new EnabledDates(year);
					retVal.add(range);
				}
				
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				range.setDay(month, day);
				// Days are counted in the default time zone. When the loop crosses into a new
				// year, a new year entry is started.
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}			
		}
		
		return retVal;
	}
	
	
	/**
	 * Correct for a time zone difference between the epoch
	 * and another time zone when the enabled dates are in UTC, 
	 * so that they are converted to local time.
	 * 
	 * @param utc Enabled dates times that are in Universal Coordinated Time.
	 * @return EnabledDates that have been corrected for a time zone offset
	 * such as the EST/GMT or PST/GMT difference.
	 */
	public static Collection<EnabledDates> convertUtcToLocalTime(Collection<EnabledDates> utc) {
		// With a zero offset the same collection is returned. Otherwise each set day moves one
		// whole day, forward when the zone is ahead of UTC and back when it is behind, whatever
		// the size of the offset, into new objects, so the caller's input is left as it is.
		Collection<EnabledDates> result = utc;
		
		TimeZone zone = TimeZone.getDefault();
		int offset = zone.getOffset(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		System.currentTimeMillis();
			
		if (offset != 0) {
			int toAdd = ((offset > 0) ? +1 : -1);
			// Shifted days go into new objects in this new list, one per year.
			result = new ArrayList<EnabledDates>();
			
			for (EnabledDates ed : utc) {
				int year = ed.getYear();
				cal.set(Calendar.YEAR, year);
				EnabledDates local = getByYear(result, year);
				if (local == null) {
					local = new EnabledDates(year);
					result.add(local);
				}
				
				if (ed.getMonths() == null)
					continue;
				
				for (int month : ed.getMonths()) {
					cal.set(Calendar.MONTH, month);
					
					if (ed.getDays(month) == null)
						continue;
					
					for (int day : ed.getDays(month)) {
						cal.set(year, month, day);
						
						cal.add(Calendar.DAY_OF_YEAR, toAdd);
						
						int newYear = cal.get(Calendar.YEAR);
						int newMonth = cal.get(Calendar.MONTH);
						int newDay = cal.get(Calendar.DAY_OF_MONTH);
						
						// If the roll ended with a different year we need to 
						// get the new year and transfer the days.
						if (newYear != year) {
							EnabledDates other = getByYear(result, newYear);
							if (other == null) {
								other = new EnabledDates(newYear);
								result.add(other);
							}
							other.setDay(newMonth, newDay);
						} else {
							local.setDay(newMonth, newDay);
						}
					}
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Get the EnabledDates object from the specified collection
	 * that represents the specified year.  Returns null if no
	 * such object exists.
	 * 
	 * @param dates Collection within which to search.
	 * @param year Year to retrieve EnabledDates for.
	 * @return EnabledDates object for the specified year. 
	 */
	private static EnabledDates getByYear(Collection<EnabledDates> dates, int year) {
		for (EnabledDates ed : dates) {
			if (year == ed.getYear()) {
				return ed;
			}
		}
		
		return null;
	}
	
	/** The year as a Calendar in milliseconds.
	*/
	private long year;

	/** An array of Java longs (64 bits) where each long holds information
	 * about the days within that month, using one bit per day of the month.
	 * This array has 12 elements allowing one element per month. 
	 */
	private long[] months =
	{
		0, // jan
		0, // feb
		0, // march
		0, // april
		0, // may
		0, // june
		0, // july
		0, // aug
		0, // sept
		0, // oct
		0, // nov
		0 // dec
	};

	/** Constructs a EnabledDates instance that represents all of the enabled days
	 * in one year.
	 * 
	 * @param year The year that this instance of EnabledDates represents.
	*/
	public EnabledDates(int year) {
		super();
		
		// Use the current time zone for setting the date for now.
		
		Calendar c = Calendar.getInstance();
		// Only the year field changes, so the other fields come from the current time in the
		// default zone.
		c.set(Calendar.YEAR, year);

		this.year = c.getTimeInMillis();
	}

	public int getYear() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(year);
		return c.get(Calendar.YEAR);
	}

	/** Returns true if the specified month is set, else false.
	 * @param month The month to check for. Values are 0 - 11, where
	 * 0 == Janurary and 11 is December.
	 * @return True if this month is enabled.
	 * @throws ArithmeticException if month is not a value from 0 to 11 inclusive, 
	 * another ArithmeticException will be thrown.
	 */
	public boolean isMonthSet(int month) {
		checkMonthParm(month);
		long m = months[month];
		return !(m == 0);
	}
	
	
	/**
	 * Gets a list of java.util.Date objects for the enabled dates.
	 * The time of day of each Date is taken from the current time.
	 *
	 * @return List of Date objects for all of the dates the enabled.
	 */
	public List getAllDates() {
		ArrayList<Date> list = new ArrayList<Date>();
		int[] m = getMonths();
		int[] days;
		Calendar cal;
		
		if (m != null && m.length > 0) {
			for (int cnt=0; cnt < m.length; cnt++) {
				days = getDays(m[cnt]);
				
				if (days != null && days.length > 0) {
					for (int day = 0; day < days.length; day++) {
						// Each Date keeps the current time of day, because only year, month and
						// day are set.
						cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, getYear());
						cal.set(Calendar.MONTH, m[cnt]);
						cal.set(Calendar.DAY_OF_MONTH, days[day]);
						list.add(cal.getTime());
					}
				}
			}
		}
		
		return list;
	}

	/** Returns true if the specified day bit is set, else false.
	 * @param month The month to check for the day. Values can be 0 - 11,
	 * where 0 == Janurary and 11 is December.
	 * @param day The day within the month to check for. Acceptable values
	 * are 1 - 31 inclusive.
	 * @return True if the day is set for the given month.
	 * @throws ArithmeticException if month is not a value from 0 to 11 inclusive, 
	 * another ArithmeticException will be thrown. Exception is also thrown if 
	 * day is not within 1 thru 32. No further checking is done to see if
	 * day is valid for the specific month on the year.
	 */
	public boolean isDaySet(int month, int day) {
		checkMonthParm(month);
		checkDayParm(day);

		long m = months[month];
		// Bit day-1 of the month's long. The shift is done as an int, so only days 1 to 31 map to
		// distinct bits.
		return !((m & 1 << (day - 1)) == 0);
	}

	
	
	/**
	 * Returns an array of ints for the months that were set.
	 * Returns null if no months are set.
	 * 
	 * @return Array of ints representing the months that are enabled,
	 * or null if there are no enabled months.
	 */
	public int[] getMonths() {
		// Month indices are 0 to 11. The result is null, not an empty array, when no month has a
		// day set.
		IntList list = new IntList(12);
		
		for (int i = 0; i <= 11; i++) {
			if (isMonthSet(i))
				list.add(i);
		}
				
		if (list.size() > 0) {
			return list.toArray();
		} else {
			return null;
		}
		
	}
	
	
	/** Returns the days for a given month that are set.
	 * 
	 * @param month The month to check for the days that have been set.
	 * Valid values are 0 - 11, where 0 == Janurary and 11 is December. 
	 * 
	 * @return An array of integers where the contents of each element is
	 * the integer value of the day that was enabled for the given month.
	 * The length of the array will be determined by how many days of the 
	 * month are actually enabled and is not known before this 
	 * call is made. This method will return null if no days for the 
	 * specified month have been set. Days will be returned in ascending order.
	 * 
	 * @throws ArithmeticException if month is not a value from 0 to 11 inclusive, 
	 * another ArithmeticException will be thrown.
	 */
	public int[] getDays(int month) {
		checkMonthParm(month);
		
		long m = months[month]; // one long holds all of the days for the month
		if (m == 0)
			return null;

		IntList list = new IntList(31);
		
		// Days are returned in ascending order, and null is returned when the month has no days
		// set.
		for (int i = 1; i <= 31; i++) {
			if (isDaySet(month, i))
				list.add(i);
		}
		
		if (list.size() > 0) {
			return list.toArray();
		} else {
			return null;
		}
		
	}

	/** Sets the day of the month as an enabled day.
	 * @param month The month to set the day within. The acceptable
	 * values for month are 0 - 11, where 0 == Janurary and 11 is December.
	 * 
	 * @param day The value of the day to set as enabled.  The acceptable values
	 * are 1 - 31.
	 *
	 * @throws ArithmeticException if month is not a value from 0 to 11 inclusive, 
	 * another ArithmeticException will be thrown.
	 */
	public void setDay(int month, int day) {
		checkMonthParm(month);
		checkDayParm(day);

		long m = months[month];
		// The int shift is widened to long. For day 32 the shift count wraps around to bit 0, the
		// same bit as day 1.
		months[month] = m |= (long) (1 << (day - 1));
	}

	/** Clears the day of the month as an enabled day.
	 * @param month The month to clear the day of. The acceptable values are
	 * 0 - 11, where 0 == Janurary and 11 is December.
	 * 
	 * @param day The value of the day to clear the day. The acceptable values
	 * are 1 - 31.
	 *
	 * @throws ArithmeticException if month is not a value from 0 to 11 inclusive, 
	 * another ArithmeticException will be thrown.
	 */
	public void clearDay(int month, int day) {
		checkMonthParm(month);
		checkDayParm(day);

		long m = months[month];
		// Clears the bit for day-1 in the same way setDay sets it.
		months[month] = m &= (long) ~(1 << (day - 1));
	}

	private void checkMonthParm(int month) {
		if (month < 0 || month > 11) {
			throw new ArithmeticException("Invalid month " + month);
		}
	}

	private void checkDayParm(int day) {
		// Accepts values from 1 to 32.
		if (day < 1 || day > 32) {
			throw new ArithmeticException("Invalid day of month " + day);
		}
	}
	
	/**
	 * Add enabled days from another EnabledDates object for the same
	 * year.
	 * 
	 * @param toMerge The EnabledDates to merge with this one. These
	 * must be for the same year.
	 */
	public void merge(EnabledDates toMerge) {
		// Does nothing when the years differ. Existing days are kept and only new days are added.
		if (getYear() == toMerge.getYear()) {
			int[] months = toMerge.getMonths();
			if (months != null) {
				for (int month : months) {
					int[] days = toMerge.getDays(month);
					if (days != null) {
						for (int day : days) {
							setDay(month, day);
						}
					}
				}
			}
		}
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("year = ");
		// Prints the raw millisecond value stored for the year, not the year number.
		buf.append(year);
		buf.append("; months = [");
		int[] months = this.getMonths();
		if (months != null) {
			for (int i = 0; i < months.length; i++) {
				if (i > 0)
					buf.append(',');
				buf.append(months[i]);
				buf.append(" = {");
				int[] days = this.getDays(months[i]);
				if (days != null) {
					for (int j = 0; j < days.length; j++) {
						if (j > 0)
							buf.append(',');
						buf.append(days[j]);
					}
				}
				buf.append("}");
			}
		}
		buf.append(']');
		return buf.toString();
	}
}
