package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.report.ReportEntry;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.sensor.GetHistoryRequester;
import com.calvator.util.UptimeString;
import com.calvator.widgets.FixedColumnTable;
import com.calvator.widgets.FixedColumnTableModel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Window with the readings of a report as a table, one date range at a time: a row per reading,
 * with its bot, enclosure, sensor, severity, time and value. When the report shows alerts only,
 * readings that raised none are left out. The rows can be exported once the range has loaded.
 */
class ReportFrame extends NBFrame implements ActionListener
{
	/**
	 * Severity, alert and rendering settings are read from this report's entry on every load.
	 */
	private Report				_report;
	private PageControls		_pages;
	private JLabel				_title;
	private FixedColumnTable	_table;
	private GetHistoryRequester _request;
	private boolean				_isRunning;

	/**
	 * The first range is loaded as soon as the window is shown; the page controls then trigger
	 * each later load.
	 */
	public ReportFrame(Frame owner, Report report)
	{
		super(NLS.tr("plugin.report.title", report.getReportEntry().getLabel()));
		_report = report;
		_pages = new PageControls();
		_pages.setReport(report);
		_pages.addActionListener(this);
		_title = new JLabel("", SwingConstants.LEFT);
		_title.setFont(GuiUtils.FONT_BOLD);
		// The bot, enclosure and sensor columns stay in place while the others scroll.
		_table = new FixedColumnTable(new ReportTableModel(), 3);
		_table.setDefaultRenderer(Object.class, new ReportCellRenderer(report.getReportEntry().isHighlightAlerts()));

		JPanel top = new JPanel(new BorderLayout());
		top.add(_title, BorderLayout.CENTER);
		top.add(_pages, BorderLayout.EAST);
		JPanel pane = new JPanel(new BorderLayout());
		pane.setPreferredSize(new Dimension(800, 600));
		pane.add(top, BorderLayout.NORTH);
		pane.add(_table, BorderLayout.CENTER);
		setContentPane(pane);
		pack();
		centerInFrame(owner);

		// Listeners are added before loadRange starts the first request.
		EventInitializer.addEventListeners(this);
		setVisible(true);
		loadRange();
	}

	/**
	 * True while the rows of the current range are still loading.
	 */
	public boolean isReportRunning()
	{
		return _isRunning;
	}

	/**
	 * A new page was chosen.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		loadRange();
	}

	public void dispose()
	{
		if (_request != null)
			_request.close();
		super.dispose();
	}

	/**
	 * Clears the rows and title, then starts one history request for the range on the page
	 * controls. _isRunning stays true until that request ends.
	 */
	private void loadRange()
	{
		// Histories still coming for the range shown before are dropped.
		if (_request != null)
			_request.close();

		DateRange range = _pages.getDateRange();
		ReportEntry entry = _report.getReportEntry();
		_table.getSortedModel().clear();
		// The title follows the page value, formatted with a medium date format.
		_title.setText(_report.getTitle(_pages.getValue(), DateFormat.getDateInstance(DateFormat.MEDIUM)));

		_request = new GetHistoryRequester(_report.getDevices(), _report.getSensors(), range.getStartTimeInMillis(),
			range.getEndTimeInMillis(), entry.getReportFilter(), this, false);
		// Severities must come back both to highlight alerts and to drop readings that raised
		// none.
		_request.setIncludeAlerts(entry.isHighlightAlerts() || entry.isOnlyAlerts());
		_isRunning = true;
		new RequestJob(_request, this, this).start();
	}

	/**
	 * Only the current request clears the running flag. A job for a range already left behind ends
	 * without effect.
	 */
	private void handleRequest(RequestJob job, GetHistoryRequester req)
	{
		if (req == _request)
			_isRunning = false;
	}

	private void handleRequestError(RequestJob job, GetHistoryRequester req)
	{
		if (req == _request)
			_isRunning = false;
	}

	/**
	 * Turns one sensor history into table rows. Histories from an older request, or for a sensor
	 * or device not in the report, add nothing.
	 */
	private void handleXmlRequestCallback(GetHistoryRequester req, SensorHistory history)
	{
		if (req != _request)
			return;

		Sensor sensor = null;
		// The loop does not stop at a match, so if sensor ids repeat, the last match is used.
		for (Sensor s : req.getSensors())
		{
			if (s.getId().equals(history.getSensorId()))
				sensor = s;
		}
		Device device = _report.getDevice(history.getDeviceId());
		if (sensor == null || device == null)
			return;
		// A pod's row shows its bot. Any other device stands in as its own bot.
		Device bot = (device instanceof Pod) ? _report.getBot((Pod)device) : device;

		boolean onlyAlerts = _report.getReportEntry().isOnlyAlerts();
		int timeMode = UserPreferences.getInstance().is24HourTime() ? 2 : 1;
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < history.size(); i++)
		{
			SensorValue value = history.getSensorValue(sensor, i);
			if (onlyAlerts && !value.getSeverity().isAlert())
				continue;
			rows.add(new Object[] { bot, device, Sensor.getLabel(sensor), value.getSeverity(),
				new UptimeString(history.getTime(i), timeMode), value });
		}
		// All readings of one history are added in a single call.
		_table.getSortedModel().addAll(rows);
	}

	private void _table_nbTableEvent(NBTable.Event ev)
	{
		if (ev.getType() == NBTable.Event.POPUP)
		{
			NBPopupMenu popup = new NBPopupMenu();
			popup.add(new NBMenuItem(new ExportAction(this, _table, false), 100));
			popup.add(new NBMenuItem(new ExportAction(this, _table, true), 101));
			popup.show(ev.getTable(), ev.getX(), ev.getY());
		}
	}

	/**
	 * Shows devices by label, severities and values as text, and marks the rows of alerts when the
	 * report highlights them.
	 */
	private static class ReportCellRenderer extends NBTableCellRenderer
	{
		private boolean _highlight;

		ReportCellRenderer(boolean highlight)
		{
			_highlight = highlight;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col)
		{
			// The one renderer serves every cell, so colours and font are reset first.
			setBackground(null);
			setForeground(null);
			setFont(GuiUtils.FONT_PLAIN);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			if (value instanceof Device)
				setText(RendererHelper.getDeviceLabel((Device)value));
			else if (value instanceof Severity)
				setText(Severity.toStringWithDefaultLocale((Severity)value));
			else if (value instanceof SensorValue)
			{
				SensorValue sv = (SensorValue)value;
				setText(sv.getValue(UnitsCache.getInstance()) + " " + sv.getSensor().getUnitsShortLabel(UnitsCache.getInstance()));
			}

			// Each half of the table wraps the whole model, which holds the severity in column 3.
			Severity severity = (Severity)((FixedColumnTableModel)table.getModel()).getWrappedModel().getValueAt(row, 3);
			// The check covers every cell, so a whole alert row is marked, not just its severity
			// cell.
			if (_highlight && severity.isAlert())
			{
				setBackground(UserPreferences.errorPair.getBackground());
				setForeground(UserPreferences.errorPair.getForeground());
				setFont(GuiUtils.FONT_BOLD);
			}
			return this;
		}
	}

	/**
	 * Rows are arrays of bot, enclosure, sensor label, severity, time and value; ExportAction
	 * writes the units of the value after them.
	 */
	private static class ReportTableModel extends NBTableModel
	{
		ReportTableModel()
		{
			super(new String[] {
				NLS.tr("plugin.report.col.device"),
				NLS.tr("plugin.report.col.enclosure"),
				NLS.tr("plugin.report.col.sensor"),
				NLS.tr("plugin.report.col.severity"),
				NLS.tr("plugin.report.col.time"),
				NLS.tr("plugin.report.col.value") });
		}

		public Object getValueAt(int row, int column)
		{
			// Columns past the end of a row array read as null.
			Object[] values = (Object[])get(row);
			return (column < values.length) ? values[column] : null;
		}
	}
}
