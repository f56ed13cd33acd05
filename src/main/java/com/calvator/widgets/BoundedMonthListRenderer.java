package com.calvator.widgets;

import com.calvator.util.EnabledDates;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the month list of a BoundedCalendarPanel, whose items are the months in order: a month
 * that has no enabled day in the current EnabledDates is drawn disabled, and with no dates every
 * month is.
 */
public class BoundedMonthListRenderer extends DefaultListCellRenderer
{
	private EnabledDates _dates;

	public void setEnabledDates(EnabledDates dates)
	{
		_dates = dates;
	}

	/**
	 * The index is used as the month number, zero-based like Calendar.MONTH, so index 0 asks about
	 * January.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Index -1 is the combo box's own display of the selected month.
		if (index >= 0)
			setEnabled(_dates != null && _dates.isMonthSet(index));
		return this;
	}
}
