package com.calvator.plugins.nbc.reports;

import java.util.Date;

/**
 * One page of a report: the time from its first to its last millisecond, both included.
 */
public class DateRange
{
	/**
	 * Both ends are inclusive milliseconds; a page's end is one less than the next page's start.
	 */
	private long _start;
	private long _end;

	public DateRange(long start, long end)
	{
		_start = start;
		_end = end;
	}

	public Date getStartDate() { return new Date(_start); }
	public Date getEndDate() { return new Date(_end); }

	public long getStartTimeInMillis() { return _start; }
	public long getEndTimeInMillis() { return _end; }
}
