package com.calvator.gui.nbc;

import com.calvator.threadsched.CronSchedule;

import java.awt.FlowLayout;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Edits a weekly CronSchedule: the days of the week it runs on (check boxes, in the order of the
 * locale's week) and the time of day it runs at (a spinner). The days and the time are two panels
 * for the caller to lay out. Days are numbered as in cron and Calendar, 1 (Sunday) to 7.
 */
public class CronSchedulePanel
{
	/**
	 * Indexed by Calendar day number 1 to 7; index 0 is not a weekday. The names follow the
	 * default locale when the class loads.
	 */
	private static final String[] DAY_NAMES = new DateFormatSymbols().getShortWeekdays();

	/**
	 * Sized 8 so a day number indexes it directly; slot 0 stays null.
	 */
	private JCheckBox[] _days = new JCheckBox[8];
	private JSpinner _time;
	private JPanel _daysPanel;
	private JPanel _timePanel;

	/**
	 * @param schedule the schedule shown first, or null for none
	 * @param is24Hour whether the time is shown on a 24-hour clock
	 */
	public CronSchedulePanel(CronSchedule schedule, boolean is24Hour)
	{
		_daysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		int first = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
		{
			// Rotates to start at the locale's first day. For example, with first = 2 (Monday), i
			// = 0 gives 2, i = 5 gives 7 and i = 6 gives 1.
			int day = (first - 1 + i) % 7 + 1;
			_days[day] = new JCheckBox(DAY_NAMES[day]);
			_daysPanel.add(_days[day]);
		}

		// Steps by minute. Only the hour and minute of this date are ever read.
		_time = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
		_time.setEditor(new JSpinner.DateEditor(_time, is24Hour ? "HH:mm" : "h:mm a"));
		_timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		_timePanel.add(_time);

		setValues(schedule);
	}

	public JPanel getDaysPanel()
	{
		return _daysPanel;
	}

	public JPanel getTimePanel()
	{
		return _timePanel;
	}

	public void setEnabled(boolean enabled)
	{
		for (int day = 1; day <= 7; day++)
			_days[day].setEnabled(enabled);
		_time.setEnabled(enabled);
	}

	/**
	 * Whether at least one day is chosen, which a schedule needs to have an expression.
	 */
	public boolean isValidDates()
	{
		for (int day = 1; day <= 7; day++)
			if (_days[day].isSelected())
				return true;
		return false;
	}

	/**
	 * Shows the given schedule's days and first time; null clears the days and sets midnight.
	 */
	public void setValues(CronSchedule schedule)
	{
		for (int day = 1; day <= 7; day++)
			_days[day].setSelected(false);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (schedule != null)
		{
			int[] days = schedule.getWkDays();
			for (int i = 0; days != null && i < days.length; i++)
				if (days[i] >= 1 && days[i] <= 7)
					_days[days[i]].setSelected(true);

			if (schedule.getHrs() != null && schedule.getHrs().length > 0)
				cal.set(Calendar.HOUR_OF_DAY, schedule.getHrs()[0]);
			if (schedule.getMins() != null && schedule.getMins().length > 0)
				cal.set(Calendar.MINUTE, schedule.getMins()[0]);
		}

		_time.setValue(cal.getTime());
	}

	/**
	 * Returns the schedule chosen: the time and the chosen days, in ascending order.
	 */
	public CronSchedule createSchedule()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) _time.getValue());

		List<Integer> chosen = new ArrayList<Integer>();
		for (int day = 1; day <= 7; day++)
			if (_days[day].isSelected())
				chosen.add(day);

		int[] days = new int[chosen.size()];
		for (int i = 0; i < days.length; i++)
			days[i] = chosen.get(i);

		// With no day chosen, days is an empty array; isValidDates reports that case.
		return new CronSchedule(new int[] { cal.get(Calendar.MINUTE) },
			new int[] { cal.get(Calendar.HOUR_OF_DAY) }, days, null, null);
	}

	/**
	 * Returns the short names of the schedule's days, in its order, separated by commas.
	 */
	public static String getDaysString(CronSchedule schedule)
	{
		StringBuilder buf = new StringBuilder();
		int[] days = schedule.getWkDays();
		for (int i = 0; days != null && i < days.length; i++)
		{
			if (buf.length() > 0)
				buf.append(", ");
			// Each day must be 0 to 7, or the lookup throws. Day 0 adds an empty name.
			buf.append(DAY_NAMES[days[i]]);
		}
		return buf.toString();
	}

	/**
	 * Returns the schedule's first time of day: "HH:mm" on a 24-hour clock, else in the short US
	 * time format ("4:05 PM").
	 */
	public static String getTimeString(CronSchedule schedule, boolean is24Hour)
	{
		Calendar cal = Calendar.getInstance();
		// The schedule must have at least one hour and one minute, or this throws.
		cal.set(Calendar.HOUR_OF_DAY, schedule.getHrs()[0]);
		cal.set(Calendar.MINUTE, schedule.getMins()[0]);

		DateFormat format = is24Hour ? new SimpleDateFormat("HH:mm")
			: DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		return format.format(cal.getTime());
	}
}
