package com.calvator.plugins.nbc.reports;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.model.report.ReportDate;
import com.calvator.model.report.ReportView;
import com.calvator.nls.NLS;
import com.calvator.util.EnabledDates;
import com.calvator.widgets.BoundedCalendarPanel;
import com.calvator.widgets.CalendarPopup;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.NBComboBox;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form for the dates a report covers: a span relative to now, a calendar span (this day, week or
 * month), or a custom span of whole days picked on two calendars; and the view that splits the
 * span into pages, one in all or one per day, week or month. Callers add their own rows to the
 * form through getFormBuilder.
 */
public class DateRangePanel extends JPanel
{
	/**
	 * VIEWS and VIEW_KEYS are parallel arrays and must keep the same order and length. A box index
	 * selects both the view and the label of its ViewItem.
	 */
	private static final ReportView[] VIEWS = { ReportView.BYNONE, ReportView.BYDAY, ReportView.BYWEEK, ReportView.BYMONTH };
	private static final String[] VIEW_KEYS = { "plugin.date.range.all", "plugin.date.range.byday",
		"plugin.date.range.byweek", "plugin.date.range.bymonth" };

	private DefaultFormBuilder	 _formBuilder;
	private NBComboBox			 _dates;
	private NBComboBox			 _view;
	private BoundedCalendarPanel _startCalendar;
	private BoundedCalendarPanel _endCalendar;
	private CalendarPopup		 _start;
	private CalendarPopup		 _end;

	/**
	 * @param labelText	 label of the first row, or null for none
	 * @param labelField component of the first row, or null for none
	 */
	public DateRangePanel(String labelText, JComponent labelField)
	{
		_formBuilder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, left:pref:grow"), this);

		_dates = new NBComboBox();
		// Item order is relative spans, then calendar spans, then custom last. setReportDate and
		// _dates_actionPerformed find the custom span by that last position.
		for (ReportDate.RelativeDate rd : ReportDate.RelativeDate.values())
			_dates.addItem(rd);
		for (ReportDate.CalendarDate cd : ReportDate.CalendarDate.values())
			_dates.addItem(cd);
		// The last entry stands for the custom span set on the calendars.
		_dates.addItem(NLS.tr("plugin.date.range.custom"));

		_view = new NBComboBox();
		for (int i = 0; i < VIEWS.length; i++)
			_view.addItem(new ViewItem(i));

		_startCalendar = new BoundedCalendarPanel(true);
		_endCalendar = new BoundedCalendarPanel(true);
		_start = new CalendarPopup(_startCalendar);
		_end = new CalendarPopup(_endCalendar);

		if (labelField != null)
			_formBuilder.append(labelText, labelField);
		_formBuilder.append(NLS.tr("plugin.date.range.dates"), _dates);
		_formBuilder.append(NLS.tr("plugin.date.range.from"),
			ComponentBarFactory.buildLeftAlignedBar(_start, new JLabel(NLS.tr("plugin.date.range.to")), _end));
		_formBuilder.append(NLS.tr("plugin.date.range.view"), _view);

		EventInitializer.addEventListeners(this);
		// Called once by hand so the calendar popups start enabled or disabled to match the first
		// entry, before any selection event.
		_dates_actionPerformed(null);
	}

	public DefaultFormBuilder getFormBuilder()
	{
		return _formBuilder;
	}

	/**
	 * Enables the given days on both calendars.
	 */
	public void addBounds(List<EnabledDates> bounds)
	{
		for (EnabledDates dates : bounds)
		{
			_startCalendar.addBounds(dates);
			_endCalendar.addBounds(dates);
		}
	}

	/**
	 * Moves each calendar onto an enabled day: the start forward, the end backward.
	 */
	public void checkCalendars()
	{
		_startCalendar.selectValidStartDate();
		_endCalendar.selectValidEndDate();
	}

	public ReportView getReportView()
	{
		return VIEWS[_view.getSelectedIndex()];
	}

	public void setReportView(ReportView view)
	{
		for (int i = 0; i < VIEWS.length; i++)
		{
			// A view not in VIEWS leaves the box as it was.
			if (VIEWS[i] == view)
				_view.setSelectedIndex(i);
		}
	}

	public ReportDate getReportDate()
	{
		Object selected = _dates.getSelectedItem();
		if (selected instanceof ReportDate.RelativeDate)
			return new ReportDate((ReportDate.RelativeDate)selected);
		if (selected instanceof ReportDate.CalendarDate)
			return new ReportDate((ReportDate.CalendarDate)selected);

		// A custom span runs from the start day's midnight to the midnight after the end day.
		Calendar end = midnight(_endCalendar.getDate().getTime());
		end.add(Calendar.DAY_OF_MONTH, 1);
		return new ReportDate(midnight(_startCalendar.getDate().getTime()).getTimeInMillis(), end.getTimeInMillis());
	}

	public void setReportDate(ReportDate reportDate)
	{
		if (reportDate.isRelative())
			_dates.setSelectedItem(reportDate.getRelativeDate());
		else if (reportDate.isCalendar())
			_dates.setSelectedItem(reportDate.getCalendarDate());
		else
		{
			// Selects the custom entry, which is always the last item.
			_dates.setSelectedIndex(_dates.getItemCount() - 1);
			_startCalendar.setDate(new Date(reportDate.getStartTime()));
			// The end is the first millisecond after the span, so its calendar shows the day before.
			_endCalendar.setDate(new Date(reportDate.getEndTime() - 1));
		}
	}

	/**
	 * Splits the chosen span into the pages of the chosen view. Each page ends on the millisecond
	 * before the next midnight, week start or first of the month, the last one on the millisecond
	 * before the span's end; an empty span gives one page from its start to its end.
	 */
	public DateRange[] calculateRanges()
	{
		ReportDate reportDate = getReportDate();
		long start = reportDate.getStartTime();
		long end = reportDate.getEndTime();
		ReportView view = getReportView();

		ArrayList<DateRange> ranges = new ArrayList<DateRange>();
		long from = start;
		// The end is exclusive. For example, BYDAY over two whole days gives two pages, each from
		// midnight to 23:59:59.999 of its own day.
		while (from < end)
		{
			long next = end;
			if (view != ReportView.BYNONE)
			{
				Calendar cal = midnight(from);
				if (view == ReportView.BYDAY)
					cal.add(Calendar.DAY_OF_MONTH, 1);
				else if (view == ReportView.BYWEEK)
				{
					// Moves back to the first day of the current week, as the locale defines it,
					// then one week ahead, giving the next week's start.
					cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
					cal.add(Calendar.WEEK_OF_YEAR, 1);
				}
				else
				{
					// For example, from the 17th this gives the 1st of the next month at midnight.
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MONTH, 1);
				}
				// The last page is cut at the span's end instead of running to the next boundary.
				next = Math.min(cal.getTimeInMillis(), end);
			}
			ranges.add(new DateRange(from, next - 1));
			from = next;
		}
		if (ranges.isEmpty())
			ranges.add(new DateRange(start, end));

		return ranges.toArray(new DateRange[ranges.size()]);
	}

	private static Calendar midnight(long time)
	{
		// Uses the default time zone and locale, so midnights and week starts follow the local
		// settings.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private void _dates_actionPerformed(ActionEvent ev)
	{
		// The calendars count only for the custom span.
		boolean custom = _dates.getSelectedIndex() == _dates.getItemCount() - 1;
		_start.setEnabled(custom);
		_end.setEnabled(custom);
	}

	/**
	 * Entry of the view box.
	 */
	private static class ViewItem
	{
		private int _index;

		ViewItem(int index)
		{
			_index = index;
		}

		public String toString()
		{
			return NLS.tr(VIEW_KEYS[_index]);
		}
	}
}
