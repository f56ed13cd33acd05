/*
 * Holds a cron-style schedule as int arrays for minutes, hours, weekdays, days of month and
 * months, set directly or parsed from a six-field expression. Parsing keeps only minutes, hours
 * and weekdays, and getExpression rebuilds text from the first minute, first hour and every
 * weekday, so a parsed "0 4 1 ? * 3,7" comes back unchanged. isEnabled tells whether the three
 * fields getExpression reads are present.
 */
package com.calvator.threadsched;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**	Contains parameters for a CronTab entry
 */
public class CronSchedule {

	private int[] mins, hrs, wkDays, dysOfMnth, mnths;

	/**	Default constructor. All fields are <CODE>null</CODE>.
	 */
	public CronSchedule() {
		this(null, null, null, null, null);
	}

	/**	Sets fields when instance is constructed.
	 */
	public CronSchedule(
			int[] mins, int[] hrs, int[] wkDays, int[] dysOfMnth, int[] mnths)
	{

		this.mins = mins;
		this.hrs = hrs;
		this.wkDays = wkDays;
		this.dysOfMnth = dysOfMnth;
		this.mnths = mnths;
	}

	/**	Parses a cron expression to build a {@link CronSchedule}.
	 */
	public CronSchedule(String expression) {
		// Space delimiters collapse, so repeated spaces between fields are harmless; tokens after
		// the sixth field are ignored.
		StringTokenizer st = new StringTokenizer(expression, " ");

		try {
			st.nextToken(); // sec
			String mins = st.nextToken(); // mins
			String hours = st.nextToken(); // hours
			st.nextToken(); // day of month
			st.nextToken(); // month
			String days = st.nextToken(); // day of week

			// Minutes and hours must each be one integer; a list, range or "*" throws
			// NumberFormatException, reported like a too-short expression. Day of month and month
			// are read only to advance the tokenizer and stay null.
			this.setMins(new int[] {Integer.parseInt(mins)});
			this.setHrs(new int[] {Integer.parseInt(hours)});
			this.setWkDays(getDayOfWeeks(days));
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException(
				"Unable to parse cron expression ["
				+ expression + "]");
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
				"Unable to parse cron expression ["
				+ expression + "]");
		}

	}

	private int[] getDayOfWeeks(String cronField) {
		StringTokenizer st = new StringTokenizer(cronField, ",");
		// Empty tokens are skipped, so "3,,7" yields {3, 7} and an empty field yields a
		// zero-length array.
		int rc[] = new int[st.countTokens()];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = Integer.parseInt(st.nextToken());
		}
		return rc;
	}

	/**	Outputs a Quartz-ready expression.
	 *
	 *	Example: <CODE>"0 4 1 ? * 3,7"</CODE>
	 */
	public String getExpression() {
		StringBuilder buf = new StringBuilder(
			"0 "
			+ this.getMins()[0] + " "
			+ this.getHrs()[0] + " ? * ");
		// A schedule with no weekdays has no expression, even though the prefix was already built.
		if (wkDays.length == 0) {
			return null;
		}
		for (int i = 0; i < wkDays.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(wkDays[i]);
		}
		return buf.toString();
	}

	public boolean isEnabled() {
		return mins != null && mins.length > 0
			&& hrs != null && hrs.length > 0
			&& wkDays != null && wkDays.length > 0;
	}

	public int[] getMins() {
		return mins;
	}

	public void setMins(int[] val) {
		mins = val;
	}

	public int[] getHrs() {
		return hrs;
	}

	public void setHrs(int[] val) {
		hrs = val;
	}

	public int[] getWkDays() {
		return wkDays;
	}

	public void setWkDays(int[] val) {
		wkDays = val;
	}

	public int[] getDysOfMnth() {
		return dysOfMnth;
	}

	public void setDysOfMnth(int[] val) {
		dysOfMnth = val;
	}

	public int[] getMnths() {
		return mnths;
	}

	public void setMnths(int[] val) {
		mnths = val;
	}
}
