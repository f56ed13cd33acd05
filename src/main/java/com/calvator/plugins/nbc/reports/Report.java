/*
 * Holds what a report needs: its ReportEntry settings, the devices and sensors it covers, and the
 * date ranges it pages through. The no-argument constructor derives those ranges through a
 * DateRangePanel from the entry's start time, end time, view and report date. checkDateRange
 * recomputes them the same way, while the four-argument constructor takes the ranges as given.
 * getTitle joins the entry's label with one formatted range.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.model.report.ReportEntry;
import com.calvator.util.EnabledDates;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

public class Report
{
	private Collection<Device>   _devices;
	private Collection<Sensor>   _sensors;
	private ReportEntry		     _reportEntry;
	private DateRange       	 _dates[];

	public Report()
	{
		_reportEntry = new ReportEntry();
		initDateRange();
	}

	private void initDateRange()
	{
		// The panel is built only to compute ranges. It is given bounds from the entry's start and
		// end times, then its view and report date, and then calculateRanges is called.
		DateRangePanel panel = new DateRangePanel(null, null);
		panel.addBounds(EnabledDates.calculateRange(new Date(_reportEntry.getStartTime()), new Date(_reportEntry.getEndTime())));
		panel.setReportView(_reportEntry.getReportView());
		panel.setReportDate(_reportEntry.getReportDate());
		_dates = panel.calculateRanges();
	}
	
	public void checkDateRange()
	{
		// Rebuilds the ranges from the current entry, replacing any set through the constructor or
		// setDateRanges.
		initDateRange();
	}

	public Report(ReportEntry reportEntry, Collection<Device> devices,
			Collection<Sensor> sensors,	DateRange dates[])
	{
		_reportEntry = reportEntry;
		_devices = devices;
		_sensors = sensors;
		_dates = dates;
	}
	
	/**
	 * index is 1-based like the page spinner, so index 1 reads _dates[0]. A null label gives "". A
	 * range whose ends format the same shows one date, otherwise "start - end". An empty label
	 * returns only the date.
	 */
	public String getTitle(int index, DateFormat formater)
	{
		if (_reportEntry.getLabel() != null)
		{
			DateRange range =  _dates[index-1];
			String defaultTitle = _reportEntry.getLabel();
			String date = null;
			if (formater.format(range.getStartDate()).equals(formater.format(range.getEndDate())))
				date = formater.format(range.getEndDate());
			else
				date =  formater.format(range.getStartDate()) + " - " + formater.format(range.getEndDate());
				
			if (defaultTitle.equals(""))
				return date;
			else
				return defaultTitle + ": " + date;
		}
		return "";
	}

	public ReportEntry getReportEntry() { return _reportEntry; }
	public void setReportEntry(ReportEntry reportEntry) { _reportEntry = reportEntry; }

	public Device getDevice(String id)
	{
		// The no-argument constructor leaves _devices null, so the lookups need setDevices first.
		return DeviceUtils.findDeviceById(_devices, id);
	}

	public Bot getBot(Pod pod)
	{
		return DeviceUtils.findBotByPod(_devices, pod);
	}

	public Collection<Device> getDevices() { return _devices; }
	public void setDevices(Collection<Device> devices) { _devices = devices; }

	public Collection<Sensor> getSensors() { return _sensors; }
	public void setSensors(Collection<Sensor> sensors) { _sensors = sensors; }

	public DateRange[] getDateRanges() { return _dates; }
	public void setDateRanges(DateRange[] range) { _dates = range; }

	public String getUnitsShortLabel()
	{
		// Uses the units label of the first sensor the collection yields, and "" when there are no
		// sensors.
		if (_sensors != null && !_sensors.isEmpty())
			return _sensors.iterator().next().getUnitsShortLabel(UnitsCache.getInstance());
		else
			return ""; 
	}
}
