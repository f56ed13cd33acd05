package com.calvator.widgets;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a simple monthly view of dates with month and year selectors.
 */
public class CalendarPanel
	extends JPanel
{
	public static final String PROPERTY_DAY = "day";

	public static final String PROPERTY_MONTH = "month";

	public static final String PROPERTY_YEAR = "year";

	// --Constants
	private static final int ROWS = 7; // one for day names, six for rows of

	// days

	private static final int DAYS = 7; // one column per weekday

	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by all panels.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE  MMM d, yyyy");

	// --Fields
	protected JComponent _month;

	/**
	 * Protected so BoundedCalendarPanel can narrow its range and enable or disable it.
	 */
	protected JSpinner _year;

	private SpinnerNumberModel _yearModel;

	private JPanel _grid; // Center: day grid

	/**
	 * 42 cells, six weeks of seven days, filled by redraw after the header row.
	 */
	protected JLabel[] _dayLabels; // six rows of day number cells

	private JLabel _selection;

	private JLabel _selectionDesc;

	private Calendar _calendar = Calendar.getInstance();

	private Color _defaultBackground;

	private Color _defaultForeground;

	/**
	 * Set while code drives the month and year selectors, so their handlers do not roll the date
	 * again.
	 */
	private boolean _ignoreEvents;

	private ActionEvent _actionEvent;

	protected boolean _monthIsSpinner;

	private String[] _monthStrings;

	/**
	 * Create a calendar whose initial date is now.
	 */
	public CalendarPanel()
	{
		this(new Date(), false);
	}

	/**
	 * Create a calendar whose initial date is now.
	 */
	public CalendarPanel(boolean useSpinner)
	{
		this(new Date(), useSpinner);
	}

	/**
	 * Create a calendar whose initial date is the date and time specified.
	 */
	public CalendarPanel(Date d)
	{
		this(d, false);
	}

	/**
	 * Create a calendar whose initial date is the date and time specified.
	 */
	public CalendarPanel(Date startDate, boolean useSpinner)
	{
		super(new BorderLayout());

		if (useSpinner)
		{
			_monthIsSpinner = true;
			_month = newMonthSpinner();
			((JSpinner) _month).addChangeListener(new MonthSpinnerHandler());
		}
		else
		{
			_monthIsSpinner = false;
			_month = newMonthComboBox();
			((JComboBox) _month).addActionListener(new MonthHandler());
		}

		_yearModel = new SpinnerNumberModel();
		// The default lower bound of 1977 means setDate with an earlier year can be rejected by
		// the spinner model.
		_yearModel.setMinimum(new Integer(1977));
		_yearModel.setMaximum(new Integer(9999));
		_year = new JSpinner(_yearModel);
		_year.setEditor(new JSpinner.NumberEditor(_year, "####"));
		_year.addChangeListener(new YearHandler());

		_grid = new JPanel(new GridLayout(CalendarPanel.ROWS, CalendarPanel.DAYS, 0, 0));
		_grid.addMouseListener(new MouseHandler());
		_grid.setBorder(BorderFactory.createLoweredBevelBorder());
		_selectionDesc = new JLabel(" ", SwingConstants.CENTER);
		String colSpec = "p:g, max(60dlu;p), 4dlu, p, p:g";
		FormLayout layout = new FormLayout(colSpec, "p");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.nextColumn();
		builder.append(_month);
		builder.append(_year);
		add(builder.getPanel(), BorderLayout.NORTH);
		add(_grid, BorderLayout.CENTER);
		add(_selectionDesc, BorderLayout.SOUTH);

		// Create day grid

		JLabel label = null;
		Border labelBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		String[] days = new DateFormatSymbols().getShortWeekdays();

		for (int i = 0; i < days.length; i++)
		{
			// DateFormatSymbols puts an empty string at index 0 so that index 1 is Sunday; empty
			// names are skipped.
			if (days[i].length() > 0)
			{
				label = new JLabel(days[i], SwingConstants.RIGHT);
				label.setBackground(label.getBackground().darker());
				label.setBorder(labelBorder);
				label.setOpaque(true);
				_grid.add(label);
			}
		}

		// ROWS counts the header row, so 7*7-7 = 42 day cells.
		_dayLabels = new JLabel[ROWS * DAYS - DAYS];
		for (int i = 0; i < _dayLabels.length; i++)
		{
			label = new JLabel(" ", SwingConstants.RIGHT);
			label.setBorder(labelBorder);
			label.setOpaque(true);
			_grid.add(label);
			_dayLabels[i] = label;
		}

		// Cell 27 sits in the fourth week, which every month fills, so its colours are the
		// defaults.
		_defaultBackground = _dayLabels[27].getBackground();
		_defaultForeground = _dayLabels[27].getForeground();

		// Select desired date

		setDate(startDate);
	}

	// --Public methods

	/**
	 * Specify the border to use for the day grid in the center of the panel.
	 */
	public void setDayGridBorder(Border border)
	{
		_grid.setBorder(border);
	}

	/**
	 * Add a listener that is notified when the current value changes in the calendar (day, month or year).
	 * 
	 * @param listener The listener to add.
	 */
	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	/**
	 * Remove a listener that is notified when the current value changes in the calendar (day, month or year).
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * Enable or disable this component.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		GuiUtils.setEnabled(this, enabled);
	}

	/**
	 * Format the current date as a string, using SimpleDateFormat("EEE  MMM d, yyyy").
	 */
	public String getDateAsString()
	{
		return DATE_FORMAT.format(_calendar.getTime());
	}

	/**
	 * Returns the current date, or null if none.
	 */
	public Date getDate()
	{
		if (_selection == null)
		{
			return null;
		}

		return _calendar.getTime();
	}

	/**
	 * Set the displayed date.
	 * 
	 * @param date If null, "now" is selected.
	 */
	public void setDate(Date date)
	{
		if (date == null)
		{
			date = new Date();
		}

		_calendar.setTime(date);

		// Muted so the month and year listeners do not roll the calendar a second time while they
		// are synced to the new date.
		_ignoreEvents = true;

		selectMonth(_calendar.get(Calendar.MONTH));
		_year.setValue(new Integer(_calendar.get(Calendar.YEAR)));

		_ignoreEvents = false;

		firePropertyChange(PROPERTY_DAY, -1, _calendar.get(Calendar.DAY_OF_MONTH));

		redraw();
	}

	private void selectMonth(int idx)
	{
		if (_monthIsSpinner)
		{
			((JSpinner) _month).setValue(_monthStrings[idx]);
		}
		else
		{
			((JComboBox) _month).setSelectedIndex(_calendar.get(Calendar.MONTH));
		}
	}

	/**
	 * Allows you to set the highest year that this widget can select.
	 */
	public void setMaximumYear(int max)
	{
		_yearModel.setMaximum(new Integer(max));
	}

	/**
	 * Allows you to set the lowest year that this widget can select.
	 */
	public void setMinimumYear(int min)
	{
		_yearModel.setMinimum(new Integer(min));
	}

	/**
	 * Returns the highest year that this calendar will allow the user to select.
	 */
	public int getMaximumYear()
	{
		Integer i = (Integer) _yearModel.getMaximum();
		return i.intValue();
	}

	/**
	 * Returns the lowest year that this calendar will allow the user to select.
	 */
	public int getMinimumYear()
	{
		Integer i = (Integer) _yearModel.getMinimum();
		return i.intValue();
	}

	// --Implementation

	/**
	 * This method is for packages derived from this class, and not meant for external use.
	 */
	protected void setIgnoreEvents(boolean ignore)
	{
		_ignoreEvents = ignore;
	}

	/**
	 * Notifies the registered action listeners.
	 */
	protected void notifyListeners()
	{
		Object[] listeners = listenerList.getListenerList();
		// Walks the listener pairs in reverse order, as EventListenerList lays them out as class
		// then listener; one event object is reused for every notification.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				if (_actionEvent == null)
				{
					_actionEvent = new ActionEvent(this, 0, "");
				}
				((ActionListener) listeners[i + 1]).actionPerformed(_actionEvent);
			}
		}
	}

	protected void redraw()
	{
		int day = _calendar.get(Calendar.DAY_OF_MONTH);
		int month = _calendar.get(Calendar.MONTH);
		int year = _calendar.get(Calendar.YEAR);

		Calendar tmpCal = Calendar.getInstance();
		tmpCal.set(year, month, 1);
		// DAY_OF_WEEK runs from 1 (Sunday), so subtracting 1 gives the number of blank leading
		// cells, e.g. a month starting Wednesday leaves 3 blanks.
		int firstDayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK) - 1; // Sunday==0
		int daysInMonth = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		tmpCal.setTimeInMillis(System.currentTimeMillis());
		int todayDay = tmpCal.get(Calendar.DAY_OF_MONTH);
		int todayMonth = tmpCal.get(Calendar.MONTH);
		int todayYear = tmpCal.get(Calendar.YEAR);

		// Remove current selection marker

		if (_selection != null)
		{
			_selection.setBorder(null);
			_selection.setBackground(_defaultBackground);
			_selection.setForeground(_defaultForeground);
		}

		// Set the day numbers

		for (int i = 0; i < firstDayOfWeek; i++)
		{
			_dayLabels[i].setText(" ");
		}

		for (int i = 1; i <= daysInMonth; i++)
		{
			// Day 1 lands in cell firstDayOfWeek; the most is 6+31 = 37 cells, within 42.
			JLabel l = _dayLabels[i + firstDayOfWeek - 1];
			l.setForeground(_defaultForeground);
			l.setText(Integer.toString(i));

			if (i == day)
			{
				_selection = l;

				_selection.setBorder(LineBorder.createBlackLineBorder());
				_selection.setBackground(Color.white);
			}

			if (i == todayDay && month == todayMonth && year == todayYear)
			{
				l.setForeground(Color.red);
			}
		}

		for (int i = firstDayOfWeek + daysInMonth; i < _dayLabels.length; i++)
		{
			_dayLabels[i].setText(" ");
		}

		// Update the description below the day grid

		String date = DATE_FORMAT.format(_calendar.getTime());

		if (date == null || date.length() == 0)
		{
			date = " ";
		}

		_selectionDesc.setText(date);

		notifyListeners();
	}

	private void select(JLabel target)
	{
		// Disabled days cannot be selected, which is how BoundedCalendarPanel blocks days.
		if (target.isEnabled()) // disabled components will return false on
								// target.isEnabled()
		{
			String value = target.getText();

			if (value.length() > 0)
			{
				int day = -1;

				try
				{
					// Blank cells hold " ", which fails parsing and is ignored.
					day = Integer.parseInt(value);
				}
				catch (NumberFormatException e)
				{
					return;
				}

				target.requestFocus();
				_calendar.set(Calendar.DAY_OF_MONTH, day);

				firePropertyChange(PROPERTY_DAY, -1, day);

				redraw();
			}
		}
	}

	/**
	 * Only the marker is cleared; _selection keeps its label, so getDate stays non-null.
	 */
	protected void clearSelection()
	{
		if (_selection != null)
		{
			_selection.setBorder(null);
			_selection.setBackground(_defaultBackground);
			_selection.setForeground(_defaultForeground);
		}
	}

	// --Month combo box

	private JComboBox newMonthComboBox()
	{
		JComboBox cb = new JComboBox();

		_monthStrings = getMonthStrings();

		for (int i = 0; i < _monthStrings.length; i++)
		{
			if (_monthStrings[i].length() > 0)
				cb.addItem(_monthStrings[i]);
		}

		return cb;
	}

	private String[] getMonthStrings()
	{
		// get all the months into an array
		String[] months = new DateFormatSymbols().getMonths();

		// i starts at the last index of this array
		int i = months.length - 1;

		// iterate backwards from i to 0 until you find a month that isn't an
		// empty string
		while ( !(i < 0 || !months[i].equals("")))
		{
			i--;
		}

		// i + 1 is the number of non-empty trailing-trimmed month names
		if (i > 0)
		{
			_monthStrings = new String[i + 1];
			System.arraycopy(months, 0, _monthStrings, 0, i + 1);
		}
		else
		{
			throw new RuntimeException("Couldn't load month strings.");
		}
		return _monthStrings;

	}

	private JSpinner newMonthSpinner()
	{
		_monthStrings = getMonthStrings();

		SpinnerListModel monthModel = new SpinnerListModel(_monthStrings);
		JSpinner spinner = new JSpinner(monthModel);

		return spinner;
	}

	// ----------------------------------------
	// Inner classes
	// ----------------------------------------

	private class MouseHandler
		extends MouseAdapter
	{
		public void mouseReleased(MouseEvent ev)
		{
			if (isEnabled()) // is this comp set for this
			// calendar disabled?
			{
				Component src = _grid.getComponentAt(ev.getX(), ev.getY());

				if (src instanceof JLabel)
				{
					select((JLabel) src);
				}
			}
		}
	}

	private class MonthHandler
		implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			if ( !_ignoreEvents)
			{
				int month = _calendar.get(Calendar.MONTH);
				// roll changes only the month and keeps the year, limiting the day to the new
				// month's length.
				int roll = ((JComboBox) _month).getSelectedIndex() - month;

				_calendar.roll(Calendar.MONTH, roll);

				firePropertyChange(PROPERTY_MONTH, -1, _calendar.get(Calendar.MONTH));

				redraw();
			}
		}
	}

	private class MonthSpinnerHandler
		implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			if ( !_ignoreEvents)
			{
				Object obj = ((JSpinner) _month).getValue();
				if (obj instanceof String)
				{
					// A string that matches no month name falls back to January.
					int newMonth = 0;
					int prevIdx = _calendar.get(Calendar.MONTH);
					String m = (String) obj;
					for (int i = 0; i < _monthStrings.length; i++)
					{
						if (m.equals(_monthStrings[i]))
						{
							newMonth = i;
							break;
						}
					}
					int roll = newMonth - prevIdx;

					_calendar.roll(Calendar.MONTH, roll);

					firePropertyChange(PROPERTY_MONTH, -1, _calendar.get(Calendar.MONTH));

					redraw();
				}
			}
		}
	}

	private class YearHandler
		implements ChangeListener
	{
		public void stateChanged(ChangeEvent ev)
		{
			if ( !_ignoreEvents)
			{
				int year = _calendar.get(Calendar.YEAR);
				// The roll is the difference between the spinner value and the current year, so
				// the year changes and the month stays.
				int roll = ((Integer) _year.getValue()).intValue() - year;

				_calendar.roll(Calendar.YEAR, roll);

				firePropertyChange(PROPERTY_YEAR, -1, _calendar.get(Calendar.YEAR));

				redraw();
			}
		}
	}
}
