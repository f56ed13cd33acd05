package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.sensors.NumberSensorValue;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorValue;
import com.apc.varlib.model.sensors.StateSensor;
import com.apc.varlib.model.sensors.StateSensorValue;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.model.report.ReportEntry;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.sensor.GetHistoryRequester;
import com.calvator.widgets.NBFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;

/**
 * Window with the graph of a report, one date range at a time. Each sensor history of the range
 * becomes a series; the readings that raised an alert form a second series drawn over it when the
 * report highlights alerts, and are the only ones drawn when it shows alerts only. The window
 * shows once the first range has loaded.
 */
class GraphFrame extends NBFrame implements ActionListener
{
	private Report				_report;
	private GraphPanel			_graph;
	private PageControls		_pages;
	private GetHistoryRequester _request;

	public GraphFrame(Frame owner, Report report)
	{
		super(NLS.tr("plugin.graph.title", report.getReportEntry().getLabel()));
		_report = report;
		_graph = new GraphPanel(this);
		_pages = new PageControls();
		_pages.setReport(report);
		_pages.addActionListener(this);

		JPanel pane = new JPanel(new BorderLayout());
		pane.setPreferredSize(new Dimension(800, 600));
		pane.add(_pages, BorderLayout.NORTH);
		pane.add(_graph, BorderLayout.CENTER);
		setContentPane(pane);
		pack();
		centerInFrame(owner);

		loadRange();
	}

	/**
	 * A new page was chosen.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		loadRange();
	}

	/**
	 * Closing the request first stops history callbacks from reaching the graph once it is
	 * disposed.
	 */
	public void dispose()
	{
		if (_request != null)
			_request.close();
		_graph.dispose();
		super.dispose();
	}

	private void loadRange()
	{
		// Histories still coming for the range shown before are dropped.
		if (_request != null)
			_request.close();

		DateRange range = _pages.getDateRange();
		ReportEntry entry = _report.getReportEntry();
		_graph.clear();
		_graph.setReportTitle(_report.getTitle(_pages.getValue(), DateFormat.getDateInstance(DateFormat.MEDIUM)));

		_request = new GetHistoryRequester(_report.getDevices(), _report.getSensors(), range.getStartTimeInMillis(),
			range.getEndTimeInMillis(), entry.getReportFilter(), this, true);
		_request.setIncludeAlerts(entry.isHighlightAlerts() || entry.isOnlyAlerts());
		// The window is hidden until its first range has loaded, so that job shows no busy state.
		new RequestJob(_request, isShowing() ? this : null, this).start();
	}

	/**
	 * Only the request for the range now shown may reveal the graph; a request replaced by a later
	 * page change is ignored.
	 */
	private void handleRequest(RequestJob job, GetHistoryRequester req)
	{
		if (req == _request)
			_graph.showGraph(true);
	}

	private void handleXmlRequestCallback(GetHistoryRequester req, SensorHistory history)
	{
		// Histories from a closed or replaced request are dropped, so a quick page change never
		// mixes two ranges in one chart.
		if (req != _request)
			return;

		Sensor sensor = null;
		// The loop does not stop at a match, so if two sensors share an id the last one is used.
		for (Sensor s : req.getSensors())
		{
			if (s.getId().equals(history.getSensorId()))
				sensor = s;
		}
		Device device = _report.getDevice(history.getDeviceId());
		// A history for a sensor or device outside the report is skipped without adding a series.
		if (sensor == null || device == null)
			return;
		// Any device that is not a Pod is taken to be a Bot itself.
		Bot bot = (device instanceof Pod) ? _report.getBot((Pod)device) : (Bot)device;

		ReportEntry entry = _report.getReportEntry();
		String units = sensor.getUnitsShortLabel(UnitsCache.getInstance());
		String key = RendererHelper.getDeviceLabel(device) + " - " + Sensor.getLabel(sensor);
		// The key, device label then sensor label, is also what GraphPanel matches legend items
		// against.
		TimeSeries data = new TimeSeries(key, null, units);
		TimeSeries alert = new TimeSeries(key + " (" + NLS.tr("plugin.graph.alert") + ")", null, units);

		for (int i = 0; i < history.size(); i++)
		{
			SensorValue value = history.getSensorValue(sensor, i);
			boolean isAlert = value.getSeverity().isAlert();
			if (entry.isOnlyAlerts() && !isAlert)
				continue;

			// An unplugged reading leaves a gap, or for a state sensor sits below the first state,
			// where its axis labels it unplugged.
			Number number = null;
			if (value.isUnplugged())
			{
				if (sensor instanceof StateSensor)
					number = new Integer(-1);
			}
			else if (value instanceof NumberSensorValue)
				number = new Double(((NumberSensorValue)value).doubleValue(UnitsCache.getInstance()));
			else if (value instanceof StateSensorValue)
				number = new Integer(((StateSensorValue)value).intValue());

			Millisecond time = new Millisecond(new Date(history.getTime(i)));
			// A null number still adds a point, which the chart draws as a gap; two readings at
			// the same millisecond keep the later one.
			data.addOrUpdate(time, number);
			if (isAlert && entry.isHighlightAlerts())
				alert.addOrUpdate(time, number);
		}

		_graph.addTimeSeries(data, alert, sensor, device, bot);
	}
}
