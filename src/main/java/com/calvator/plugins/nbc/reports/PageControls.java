/*
 * Lays out a right-aligned "page N of M" control: a label naming the page unit, a spinner running
 * from 1 to the number of date ranges, and a total label. Callers load ranges through setReport or
 * setDateRanges and read the selected range with getDateRange. Each spinner change fires an
 * ActionEvent to listeners added with addActionListener. Changes made in code detach the change
 * listener first, so they fire nothing.
 */
package com.calvator.plugins.nbc.reports;

import com.calvator.model.report.ReportView;
import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSpinner;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageControls extends JPanel implements ChangeListener
{
	private JLabel		 	  	 _pageLabel = new JLabel(NLS.getString("plugin.date.range.day"));
	private NBSpinner 		  	 _spinner;
	/**
	 * Value 1 in a range of 1 to 1 until ranges are loaded.
	 */
	private SpinnerNumberModel 	 _spinnerModel = new SpinnerNumberModel(1, 1, 1, 1);
	private JLabel				 _totalLabel;
	/**
	 * Indexed by page minus one. It stays null until setReport or setDateRanges runs, so
	 * getDateRange needs one of them first.
	 */
	private DateRange            _dates[];

	public PageControls()
	{
		super(new FlowLayout(FlowLayout.RIGHT));

		_spinner = new NBSpinner(_spinnerModel);
		_totalLabel = new JLabel(NLS.getString("plugin.report.pageOf", new Integer(1)));
		_spinner.setColumns(3);

		Box b = Box.createHorizontalBox();
		b.add(Box.createHorizontalGlue());
		b.add(_pageLabel);
		b.add(Box.createHorizontalStrut(4));
		b.add(_spinner);
		b.add(Box.createHorizontalStrut(4));
		b.add(_totalLabel);
		_spinner.addChangeListener(this);

		add(b);
	}

	public void addActionListener(ActionListener l)
	{
		// Listeners live in JComponent's own listenerList, which stateChanged hands to
		// GuiUtils.fireActionPerformed.
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	public void reset()
	{
		// Detaching around the model changes keeps a reset from firing an action.
		_spinner.removeChangeListener(this);
		_spinnerModel.setMaximum(new Integer(1));
		_spinnerModel.setValue(new Integer(1));
		_totalLabel.setText(NLS.getString("plugin.report.pageOf", new Integer(1)));
		_pageLabel.setText(NLS.getString("plugin.date.range.day"));
		_spinner.addChangeListener(this);
	}

	public void setReport(Report report)
	{
		DateRange[] dates = report.getDateRanges();
		Integer max = new Integer(dates.length);
		_dates = dates;
		_spinner.removeChangeListener(this);
		// The page goes back to 1 before the new maximum is set. For example, 5 ranges make the
		// control read 1 of 5.
		_spinner.setIntValue(1);
		_spinnerModel.setMaximum(max);
		_totalLabel.setText(NLS.getString("plugin.report.pageOf", max));
		_spinner.addChangeListener(this);

		String key = null;
		// The unit label follows the report view, and any view other than day, week or month is
		// labelled as a plain page.
		if (report.getReportEntry().getReportView() == ReportView.BYDAY)
			key = "plugin.date.range.day";
		else if(report.getReportEntry().getReportView() == ReportView.BYWEEK)
			key = "plugin.date.range.week";
		else if(report.getReportEntry().getReportView() == ReportView.BYMONTH)
			key = "plugin.date.range.month";
		else
			key = "plugin.date.range.page";

		_pageLabel.setText(NLS.getString(key));
	}

	public void setDateRanges(DateRange[] dates)
	{
		_dates = dates;
		_spinner.removeChangeListener(this);
		// The current value is kept unless it exceeds the new maximum, in which case it is
		// lowered to that maximum.
		if (_spinner.getIntValue() > _dates.length)
			_spinner.setIntValue(_dates.length);
		_spinnerModel.setMaximum(_dates.length);
		_spinner.addChangeListener(this);
		_totalLabel.setText(NLS.getString("plugin.report.pageOf", new Integer(_dates.length)));
	}
	
	public void setPageType(String type)
	{
		_pageLabel.setText(type);
	}

	public DateRange getDateRange()
	{
		int current = _spinner.getIntValue();
		// Turns the 1-based spinner value into an array index, so page 3 returns _dates[2].
		return _dates[current -1];
	}

	public int getValue() 
	{
		return _spinner.getIntValue();
	}

	public void stateChanged(ChangeEvent e)
	{
		// Fires only for changes made while the listener is attached, which in practice means user
		// changes.
		GuiUtils.fireActionPerformed(listenerList, this);
	}
}
