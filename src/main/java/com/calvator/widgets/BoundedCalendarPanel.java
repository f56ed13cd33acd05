package com.calvator.widgets;

import com.calvator.util.EnabledDates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A calendar that only lets the user pick days listed in its EnabledDates containers, holding at
 * most one container per year when days are added through setEnabled(Date, boolean).
 */
public class BoundedCalendarPanel
	extends CalendarPanel
{

	// --Fields
	private ArrayList<EnabledDates> dateList = new ArrayList<EnabledDates>();

	/**
	 * Stays null when the month selector is a spinner, so every use is guarded by _monthIsSpinner.
	 */
	private BoundedMonthListRenderer	monthRenderer;

	// --Ctors
	public BoundedCalendarPanel()
	{
		super();
		monthRenderer = new BoundedMonthListRenderer();
		((JComboBox) _month).setRenderer(monthRenderer);

	}

	public BoundedCalendarPanel(boolean useSpinner)
	{
		super(useSpinner);
		// The renderer only fits a combo box; a spinner month selector keeps its default look.
		if ( !useSpinner)
		{
			monthRenderer = new BoundedMonthListRenderer();
			((JComboBox) _month).setRenderer(monthRenderer);
		}
	}

	public boolean isEmpty()
	{
		return dateList.isEmpty();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		GuiUtils.setEnabled(this, enabled);

		if (enabled)
			redraw();
	}

	// --Implementation

	public void clearAll()
	{
		// Events are muted while the year bounds are collapsed to the current year, so the year
		// handler does not roll the date in between.
		this.setIgnoreEvents(true);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// no years should be enabled
		int year = cal.get(Calendar.YEAR);

		// Setting both bounds to the same year leaves the year spinner with one value, matching
		// the empty date list.
		_year.setEnabled(false);
		this.setMaximumYear(year);
		this.setMinimumYear(year);

		// no months should be enabled
		if ( !_monthIsSpinner)
			monthRenderer.setEnabledDates(null);
		_month.setEnabled(false);

		// no days should be enabled
		for (int i = 0; i < _dayLabels.length; i++)
			_dayLabels[i].setEnabled(false);

		dateList.clear();
		this.setIgnoreEvents(false);
		// A null date selects now, and the redraw that follows disables every day because dateList
		// is already empty.
		this.setDate(null);
		this.clearSelection();
	}

	/**
	 * Adds a container without merging it into one for the same year, so a duplicate year is never
	 * looked up, because containerForYear returns the first match.
	 */
	public void addBounds(EnabledDates dates)
	{
		dateList.add(dates);

		boolean changed = false;
		int year = dates.getYear();

		// The year bounds only widen, so a year between them leaves both unchanged.
		if (year < this.getMinimumYear())
		{
			this.setMinimumYear(year);
			changed = true;
		}
		if (year > this.getMaximumYear())
		{
			this.setMaximumYear(year);
			changed = true;
		}

		// Setting a bound changes the year spinner model, which can trigger a redraw through the
		// year handler, so a redraw is only forced when neither bound moved.
		if ( !changed)
			redraw(); // if this wasn't called by either of the setBound
		// methods, then we need to update stuff ourselves
	}

	/**
	 * Turns one day on or off and redraws, creating the year's container on first enable.
	 */
	public void setEnabled(Date date, boolean enable)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);

		EnabledDates ed = containerForYear(year);

		if (enable)
		{
			if (ed == null)
			{
				ed = new EnabledDates(year);
				dateList.add(ed);
			}

			ed.setDay(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			redraw();
		}
		else
		{
			// no container means no day of this year is enabled
			if (ed != null)
				ed.clearDay(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			redraw();
		}

	}

	public boolean isEnabled(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);

		EnabledDates ed = containerForYear(year);

		if (ed != null)
			return ed.isDaySet(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		return false;
	}

	/**
	 * Selects the last enabled day of the latest year; with an empty list or a year with no
	 * months, the date stays as it is.
	 */
	public void setHighestDay()
	{
		int count = dateList.size();
		EnabledDates high = null;
		EnabledDates ed;

		for (int i = 0; i < count; i++)
		{
			ed = dateList.get(i);
			if (high == null)
				high = ed;
			else
			{
				// A strict greater-than keeps the first container found when two share a year.
				if (ed.getYear() > high.getYear())
					high = ed;
			}
		}

		if (high == null)
			return;

		int[] months = high.getMonths();
		if (months == null)
			return;

		// Takes the last element of each array, so this assumes getMonths and getDays return
		// ascending values and a non-empty month always has days.
		int[] days = high.getDays(months[months.length - 1]);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, high.getYear());
		cal.set(Calendar.MONTH, months[months.length - 1]);
		cal.set(Calendar.DAY_OF_MONTH, days[days.length - 1]);
		this.setDate(cal.getTime());
	}

	/**
	 * Steps forward one day at a time from the current date until an enabled day is found, giving
	 * up without a change once it passes one day after now.
	 */
	public void selectValidStartDate()
	{
		Date selDate = this.getDate();
		Calendar cal = Calendar.getInstance();

		while ( !isValidDay(selDate))
		{
			// The limit is 86,400,000 ms, one day after the current time.
			if (selDate.after(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24)))) // if
																														// date
																														// is
																														// more
																														// than
																														// a
																														// day
																														// ahead
																														// of
																														// now
				return;

			cal.setTime(selDate);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			selDate = cal.getTime();
		}

		setDate(selDate);
	}

	/**
	 * Steps backward one day at a time until an enabled day is found; Date.getYear counts from
	 * 1900, so the search stops before 1900.
	 */
	public void selectValidEndDate()
	{
		Date selDate = this.getDate();
		Calendar cal = Calendar.getInstance();

		while ( !isValidDay(selDate))
		{
			long year = selDate.getYear();
			if (year < 0) // if date is before 1900
				return;

			cal.setTime(selDate);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			selDate = cal.getTime();
		}

		setDate(selDate);
	}

	@Override
	protected void redraw()
	{
		// super.getDate returns null when nothing is selected, and the date is then left alone.
		Date current = super.getDate();
		if (current != null)
		{
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(current);
			int tmpYear = tmpCal.get(Calendar.YEAR);
			int tmpMonth = tmpCal.get(Calendar.MONTH);
			int tmpDay = tmpCal.get(Calendar.DAY_OF_MONTH);
			EnabledDates tmpEd = containerForYear(tmpYear);

			// test date and change it if it's invalid
			if ((tmpEd != null) && !tmpEd.isDaySet(tmpMonth, tmpDay))
			{
				// set the date to the first enabled day on the page
				int tmpDays[] = tmpEd.getDays(tmpMonth);
				// Jumping to the month's first enabled day calls setDate, which redraws again, so
				// this pass returns early.
				if ((tmpDays != null))
				{
					tmpCal.set(Calendar.DAY_OF_MONTH, tmpDays[0]);
					setDate(tmpCal.getTime());
					return;
				}
				else
				{ // there are no enabled days in the currently selected
					// month
					clearSelection();
				}
			}
		}

		// The base redraw writes day numbers and moves the selection before enabling is applied on
		// top.
		super.redraw(); // get the day cells drawn properly

		// set all day buttons to disable temporarily
		for (int i = 0; i < _dayLabels.length; i++)
		{
			_dayLabels[i].setEnabled(false);
		}

		// now let's pick a month to display
		Calendar cal = Calendar.getInstance();
		// Uses super.getDate, which can be null after clearSelection.
		cal.setTime(super.getDate());

		EnabledDates ed = containerForYear(cal.get(Calendar.YEAR));

		if (ed == null)
		{ // there are no days enabled for this year!
			_month.setEnabled(false);
			return;
		}

		// days we're going to enable
		int[] days = ed.getDays(cal.get(Calendar.MONTH));
		if (days == null)
			days = new int[0];

		// now we actually enable them
		for (int i = 0; i < days.length; i++)
		{
			// Labels are found by their text, since a day's grid position shifts with the first
			// weekday of the month.
			JLabel label = labelForDay(days[i]);
			if (label != null)
				label.setEnabled(true);
		}

		// now we fix up the month combo box to reflect the availability

		if ( !_monthIsSpinner)
			monthRenderer.setEnabledDates(ed);
		_month.setEnabled(ed.getMonths() != null);

		// The year spinner is left enabled only when more than one year is selectable.
		_year.setEnabled(this.getMaximumYear() != this.getMinimumYear());
	}

	// Implementation

	private EnabledDates containerForYear(int year)
	{
		// Returns the first container whose year matches, or null when none does.
		if (dateList == null)
			return null;

		EnabledDates ed;
		int count = dateList.size();
		for (int i = 0; i < count; i++)
		{
			ed = dateList.get(i);
			if (ed.getYear() == year)
				return ed;
		}

		return null;
	}

	private JLabel labelForDay(int day)
	{
		String target = Integer.toString(day);

		for (int i = 0; i < _dayLabels.length; i++)
		{
			String txt = _dayLabels[i].getText();
			if (txt.equals(target))
				return _dayLabels[i];
		}

		return null;
	}

	/**
	 * True only when the date's year has a container and that container marks this month and day.
	 */
	public boolean isValidDay(Date date)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		int tmpYear = tmpCal.get(Calendar.YEAR);
		int tmpMonth = tmpCal.get(Calendar.MONTH);
		int tmpDay = tmpCal.get(Calendar.DAY_OF_MONTH);
		EnabledDates tmpEd = containerForYear(tmpYear);

		if (tmpEd != null)
			return tmpEd.isDaySet(tmpMonth, tmpDay);
		else
			return false;
	}

}
