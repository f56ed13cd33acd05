/*
 * A modal dialog shows one alert in tabs: a details form, a tab per video clip, an optional maps
 * tab and an optional sensor graph. Showing it starts a chain of requests: first the full alert
 * details, then the alert's sensor if it has one, then that sensor's history. Each response adds
 * more content, and the graph tab is inserted last. The dialog stays subscribed to alert events
 * until it is disposed. When its alert becomes resolved, it reloads the details so the resolve
 * time, note and user stay current. Clips can be exported to MPEG or AVI files, with the export
 * running on a background thread behind a progress dialog.
 */
package com.calvator.plugins.nbc.alert;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.TimeUtils;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.alert.AlertClip;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.NumberSensorValue;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorValue;
import com.apc.varlib.model.sensors.StateSensor;
import com.apc.varlib.model.sensors.StateSensorValue;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.alert.AlertEvent;
import com.calvator.movie.AVIEncodeCacheListener;
import com.calvator.movie.Cache;
import com.calvator.movie.MPEGEncodeCacheListener;
import com.calvator.movie.MovieViewer;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.alert.DetailsRequester;
import com.calvator.request.nbc.alert.ResolveAlertRequester;
import com.calvator.request.nbc.sensor.GetHistoryRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.util.JpegToAVIProcessor;
import com.calvator.util.JpegToMpegProcessor;
import com.calvator.util.NBAVIEncoderCallback;
import com.calvator.util.StringUtil;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.URLLabel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class AlertDetailsDialog extends NBDialog implements EventChannelListener
{
	/** The width of the text areas */
	private static final int TEXT_AREA_WIDTH = 40;
	
	/** The max number of rows of the user description. */
	private static final int MAX_USER_DESC_ROWS = 5;
	
	/**
	 * The server-side device the alert came from. Its host gives the IP and host-name rows, and it
	 * supplies the location fallback and the post-only check.
	 */
	private Bot _bot;
	/**
	 * The device sent with every sensor, history and permission request. It may be null, in which
	 * case the pod row is left out of the details.
	 */
	private Pod _pod;
	/**
	 * Set to null from setVisible(true) until the details response arrives. A null value tells
	 * handleRequest that this is the first load, and it makes handleEventChannel ignore events.
	 */
	private Alert _alert;
	private JLabel _resolve;
	private NBTextArea _desc;
	private JTabbedPane _tabs;
	/**
	 * Builds the details tab row by row. fillDetails appends a content row and then a narrow gap
	 * row for each item.
	 */
	private PanelBuilder _builder;
	private ChartPanel _chartPane;
	private JLabel _resolveUser;
	private JLabel _resolveUserLabel;
	/**
	 * Created only in fillDetails, and only for alerts that are manually resolvable or already
	 * manually resolved. updateManualResolveData writes to it.
	 */
	private NBTextArea _resolveNote;
	private JLabel _resolveNoteLabel;
	/**
	 * Stays null unless the resolve button was built, so code that uses it checks for null first.
	 */
	private NBButton _resolveAlert;
	
	// Holds the JPanel to which the graph is added
	private JPanel  _graphPane;
	/**
	 * Holds every clip viewer so that dispose can release each one.
	 */
	private ArrayList<MovieViewer> _movieViewers;
	
	// The currently selected panel (among the tabs)
	private MovieViewer _selectedMoviePanel;
	
	/**
	 * Only the details tab is built here. Clip, map and graph tabs are added once the requests
	 * started by setVisible(true) return.
	 */
	public AlertDetailsDialog(Frame owner, Bot bot, Pod pod, Alert alert)
	{
		super(owner, NLS.getString("plugin.alert.desc.title"), true, 
			12);
		_bot = bot;
		_pod = pod;
		_alert = alert;
		
		_resolve = new JLabel();
		_desc    = NBTextArea.createLabel(4, TEXT_AREA_WIDTH);
		_tabs    = new JTabbedPane();
		_movieViewers = new ArrayList<MovieViewer>();
		_resolveNoteLabel = bold("plugin.alert.details.resolveNote");
		_resolveUserLabel = bold("plugin.alert.details.resolveUser");
		_resolveUser = new JLabel();
		_graphPane = new JPanel(new BorderLayout());
		
		// The seven columns are label, gap, value, wide gap, label, gap, value. nextColumn(2)
		// jumps over a gap column, and a span of 5 runs from the first value column to the last
		// column.
		FormLayout layout = new FormLayout("r:d, 4dlu, l:d, 20dlu, r:d, 4dlu, l:d:g", "");
		_builder = new PanelBuilder(layout);
		_builder.setBorder(Borders.TABBED_DIALOG_BORDER);
		
		_tabs.add(NLS.getString("plugin.alert.details"), _builder.getPanel());
		
		JPanel pane = (JPanel)getContentPane();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.add(_tabs, BorderLayout.CENTER);
		// dispose undoes this subscription.
		EventChannel.getInstance().subscribe(this, true);
	}
	
	/**
	 * Showing the dialog does not display it at once. The window appears in handleRequest after
	 * the details arrive, while hiding takes effect at once.
	 */
	public void setVisible(boolean visible)
	{
		if(visible)
		{
			// The alert is kept in a local before the field is cleared, because its device id,
			// start time and GUID are still needed to build the request.
			Alert temp = _alert;
			_alert = null;
			DetailsRequester req = new DetailsRequester(temp.getDeviceId(),
				temp.getStartTimeInMillis(), temp.getGuid());
			new RequestJob(req, this, this).start();
		}
		else
		{
			super.setVisible(visible);
		}
	}
	/**
	 * Handles two cases. On the first load (_alert is null), it builds the whole dialog and shows
	 * it. On a later reload started by handleEventChannel, it only refreshes the manual-resolution
	 * fields.
	 */
	private void handleRequest(RequestJob job, DetailsRequester req)
	{
		if(_alert == null)
		{
			_alert = req.getAlert();
			
			
			update(_alert);
			fillDetails(_alert);
			// Each clip gets its own cache loader and viewer, plus an encode submenu offering MPEG
			// and plain AVI export.
			if(_alert.getClips() != null)
			{
				
				for(AlertClip clip: _alert.getClips())
				{
					AlertCacheLoader cacheLoader = new AlertCacheLoader(clip);
					MovieViewer movie = new MovieViewer(clip.getWidth(), clip.getHeight(), cacheLoader,
						_bot.getHost().getHostName(), 
						_bot.getHost().getIpAddress() != null ? 
							_bot.getHost().getIpAddress().toString() : null, null);
					CreateMpegAction action = new CreateMpegAction(this, clip);
					CreateAVIAction aviAction = new CreateAVIAction(this, clip, false);
					CreateAVIAction aviSignedAction = new CreateAVIAction(this, clip, true);
					movie.showMovie(0, 0);
					movie.setBorder(Borders.TABBED_DIALOG_BORDER);
					NBMenu encodeMenu = new NBMenu(NLS.getString("plugin.alert.encodemenu"), 2000);
					encodeMenu.add(new NBMenuItem(action, 2000));
					encodeMenu.add(new NBMenuItem(aviAction,   2001));
					NBMenuItem signedAVIMenuItem = new NBMenuItem(aviSignedAction, 2002);
					// The signed AVI item is added only for clips that carry a signature.
					if (clip.hasSignature())
					{
						encodeMenu.add(signedAVIMenuItem);
					}
					movie.setEncodeSubMenu(encodeMenu);
					_tabs.add(NLS.getString("plugin.alert.movie.source", 
						clip.getLabel()), movie);
					_movieViewers.add(movie);
				}
				
				// Remember the first movie tab so its playback can be stopped
				// when another tab is selected
				for (int i = 0; i < _tabs.getComponentCount(); i++) {
					Component tab = _tabs.getComponentAt(i);
					if (tab instanceof MovieViewer) {
						_selectedMoviePanel = (MovieViewer) tab;
						break;
					}
				}
			}
			if(_alert.hasMaps())
			{
				_tabs.add(NLS.getString("plugin.alert.details.maps"), new AlertMapPanel(_alert));
			}
			// Done only after all clip and map tabs exist, so the components built above are
			// already in place.
			EventInitializer.addEventListeners(this);
			// The dialog is packed and centred now. The graph tab, if any, arrives in a later
			// response and is inserted without repacking.
			pack();
			centerInFrame();
			
			// Start request to see if graph should appear
			String sensorId = _alert.getSensorGuid();
			// A graph is requested only for alerts tied to a sensor. The sensors response then
			// asks for that sensor's history.
			if(sensorId != null)
			{
				Collection<Device> devices = new ArrayList<Device>();
				devices.add(_pod);
				Collection<String> sensors = new ArrayList<String>();
				sensors.add(sensorId);
				GetSensorsRequester sensorsReq = new GetSensorsRequester(devices, null, sensors);
				sensorsReq.setIdsOnly(true);
				new RequestJob(sensorsReq, this, this).start();
			}
			
			super.setVisible(true);
		}
		else
		{
			// This is a reload for an alert already on screen, so the form is not rebuilt. Only
			// the note, the user and the resolve button state change. This relies on _resolveNote
			// having been created by fillDetails.
			updateManualResolveData(req.getAlert());
		}
	}
	/**
	 * Asks for the sensor's history. The window starts one hour before the alert began and ends
	 * either at the rounded resolve time or at the present moment.
	 */
	private void handleRequest(RequestJob job, GetSensorsRequester req)
	{
		Collection<Sensor> sensors = req.getSensors();
		GetHistoryRequester historyReq = null;
		
		// Get time that is one hour before the alert began
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(_alert.getStartTimeInMillis());
		// For example, an alert starting at 10:20 gives a history start of 9:20.
		start.add(Calendar.HOUR, -1);
		
		Collection<Device> device = new ArrayList<Device>();
		device.add(_pod);
		
		if(_alert.isResolved() == true)
		{
			// Round the resolve time up to the next full hour
			Calendar resolveDate = Calendar.getInstance();
			resolveDate.setTimeInMillis(_alert.getResolveTimeInMillis());
			// Clearing minutes, seconds and milliseconds and then adding one hour rounds up. A
			// resolve at 14:37:12.500 becomes 15:00:00.000, and one at exactly 14:00:00.000
			// becomes 15:00.
			resolveDate.set(Calendar.MILLISECOND, 0);
			resolveDate.set(Calendar.SECOND, 0);
			resolveDate.set(Calendar.MINUTE, 0);
			resolveDate.add(Calendar.HOUR, 1);
			long resolve = resolveDate.getTimeInMillis();
					
			historyReq = new GetHistoryRequester(device, sensors, start.getTimeInMillis(), resolve, 
				null, this, true);
		}
		else
		{
			// the alert was not resolved, so get the history until the current time
			historyReq = new GetHistoryRequester(device, sensors, start.getTimeInMillis(), new Date().getTime(), 
				null, this, true);
		}
		new RequestJob(historyReq, this, this).start();
	}
	/**
	 * Unsubscribing first means no alert event can reach the dialog while its tabs and viewers are
	 * being torn down.
	 */
	public void dispose()
	{
		EventChannel.getInstance().unsubscribe(this);

		if(_tabs != null)
		{
			_tabs.removeAll();
		}
		
		// Each clip viewer created in handleRequest is disposed here, whether or not its tab was
		// ever opened.
		for(MovieViewer viewer : _movieViewers)
		{
			viewer.dispose();
		}
		
		super.dispose();
	}
	private JLabel bold(String key)
	{
		return GuiUtils.createBoldLabel(NLS.getString(key));
	}
	/**
	 * A null value becomes an empty label, so optional alert fields never fail on toString().
	 */
	private JLabel label(Object text)
	{
		if(text == null)
		{
			text = "";
		}
		return new JLabel(text.toString());
	}
	/**
	 * Rows are added in a fixed order. Optional rows (host, pod, location, sensor, description,
	 * URL, user description, GPS and the resolution block) appear only when their data is present,
	 * so the row count varies from alert to alert.
	 */
	private void fillDetails(Alert alert)
	{
		Host host = _bot.getHost();
		
		// IP
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		// Server bots show their own label as the management device. Other bots show an address,
		// and which one depends on whether the host is contacted by host name.
		_builder.add(_bot.isServer() ? 
			bold("generic.management.device") : bold("plugin.alert.details.ip"));
		_builder.nextColumn(2);
		_builder.add(_bot.isServer() ? 
			label(_bot.getLabel()) : 
			label(host.isContactAsHostName() ? host.getIpAddress() : host.getHostString()) );
		
		// Host
		if (!_bot.isServer() && (host.getIpAddress() == null || !host.getHostName().equals(host.getIpAddress().toString())))
		{
			// Reached only for non-server bots when the IP is unknown or the host name is not the
			// same text as the IP. This keeps the same value from appearing twice.
			_builder.nextColumn(2);
			_builder.add(bold("plugin.alert.details.host"));
			_builder.nextColumn(2);
			_builder.add(label(host.isContactAsHostName() ? host.getHostString() : host.getHostName()));
		}
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();
		
		// Pod and Location
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		
		// Pod
		if(_pod != null)
		{
			_builder.add(bold("plugin.alert.details.pod"));
			_builder.nextColumn(2);
			_builder.add(label(_pod.getLabel()));
		}
		
		// Location
		String location = getLocation(alert);
		// The location comes from the pod, or from the bot when the pod has none. An empty string
		// counts as missing.
		if(location != null && location.length() > 0)
		{
			if(_pod == null)
			{
				// When there is no pod, placeholder labels stand where the pod label would have
				// gone.
				_builder.add(label(""));
				_builder.add(label(""));
			}
			_builder.nextColumn(2);
			_builder.add(bold("plugin.alert.details.loc"));
			_builder.nextColumn(2);
			_builder.add(label(location));
		}
		
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		
		// Alert ID
		_builder.add(bold("plugin.alert.details.id"));
		_builder.nextColumn(2);
		_builder.add(label(alert.getGuid()));
		// When the pod and location row has content, a narrow gap follows the ID row. Otherwise
		// the ID row is followed directly by the unrelated-components gap.
		if(_pod != null || (location != null && location.length() > 0))
		{
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}
		_builder.appendUnrelatedComponentsGapRow();
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();
		
		// sensor
		String sensorLabel = alert.getSensorLabel();
		if (sensorLabel != null)
		{
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			
			_builder.add(bold("plugin.alert.details.sensor"));
			_builder.nextColumn(2);
			_builder.add(label(sensorLabel));
			_builder.nextLine();
			
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}

		// Severity
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		_builder.add(bold("plugin.alert.details.severity"));
		_builder.nextColumn(2);
		_builder.add(label(alert.getSeverity()));
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();

		// Type
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		_builder.add(bold("plugin.alert.details.type"));
		_builder.nextColumn(2);
		_builder.add(label(alert.getType()));
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();

		// Start Time
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		_builder.add(bold("plugin.alert.details.start"));
		_builder.nextColumn(2);
		_builder.add(label(getDateString(alert.getStartTimeInMillis())));
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();

		// Finish Time
		_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
		_builder.add(bold("plugin.alert.details.resolve"));
		_builder.nextColumn(2);
		_builder.add(_resolve);
		_builder.nextLine();
		_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
		_builder.nextLine();
		
		// Description
		if(alert.getDescription() != null)
		{
			// Top alignment keeps the label level with the first line of a multi-line description.
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.setVAlignment(CellConstraints.TOP);
			_builder.add(bold("plugin.alert.details.desc"));
			_builder.nextColumn(2);
			_builder.setVAlignment(CellConstraints.TOP);
			_builder.setHAlignment(CellConstraints.FILL);
			// The description spans from the value column to the last column. The span is reset to
			// 1 straight after, so later rows are not stretched.
			_builder.setColumnSpan(5);
			_builder.add(_desc);
			_builder.setColumnSpan(1);
			_builder.setHAlignment(CellConstraints.DEFAULT);
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}
		
		// User URL
		String userUrl = alert.getUserUrl();
		if(userUrl != null)
		{
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.add(bold("plugin.alert.details.userUrl"));
			_builder.nextColumn(2);
			_builder.add(new URLLabel(userUrl));
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}
		
		// User Description
		String userDesc = alert.getUserDescription();
		if(userDesc != null && !userDesc.equals(""))
		{
			// The newline count is taken before the trim below and is capped at
			// MAX_USER_DESC_ROWS. For "a\nb\nc\n" it gives 3 rows and the text becomes "a\nb\nc".
			// A text with eight newlines gets 5 rows and scrolls.
			int newlines = Math.min(StringUtil.count(userDesc, '\n'), 
				MAX_USER_DESC_ROWS);
			if(userDesc.charAt(userDesc.length()-1) == '\n')
			{
				// Cut off the last new line
				userDesc = userDesc.substring(0, userDesc.length()-1);
			}
			// The area is wrapped in a borderless scroll pane, so text beyond the capped row count
			// can still be read.
			NBTextArea field = NBTextArea.createLabel(userDesc, newlines, TEXT_AREA_WIDTH);
			JScrollPane scrollPane = new JScrollPane(field);
			scrollPane.setBorder(Borders.EMPTY_BORDER);
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.setVAlignment(CellConstraints.TOP);
			_builder.add(bold("plugin.alert.details.userDesc"));
			_builder.nextColumn(2);
			_builder.setHAlignment(CellConstraints.FILL);
			_builder.setColumnSpan(5);
			_builder.add(scrollPane);
			_builder.setColumnSpan(1);
			_builder.setHAlignment(CellConstraints.DEFAULT);
			_builder.setVAlignment(CellConstraints.DEFAULT);
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}
		
		// GPS
		String gps_lat_long = alert.getLatitudeAndLongitude();
		if (gps_lat_long != null)
		{
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.add(bold("plugin.alert.details.gps"));
			_builder.nextColumn(2);
			_builder.setHAlignment(CellConstraints.FILL);
			// The GPS text spans to the last column, the same way the description does.
			_builder.setColumnSpan(5);
			_builder.add(label(gps_lat_long));
			_builder.nextColumn(2);
			_builder.setColumnSpan(1);
			_builder.setHAlignment(CellConstraints.DEFAULT);
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();
		}

		// - ALERT RESOLUTION ------------------------
		
		if(alert.isManuallyResolvable() || alert.isManuallyResolved())
		{
			// Resolve User
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.add(_resolveUserLabel);
			_builder.nextColumn(2);
			_builder.add(_resolveUser);
			_builder.nextLine();
			_builder.appendRow(FormFactory.NARROW_LINE_GAP_ROWSPEC);
			_builder.nextLine();

			// Resolution Note
			_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			_builder.setVAlignment(CellConstraints.TOP);
			_builder.add(_resolveNoteLabel);
			_builder.nextColumn(2);
			_builder.setVAlignment(CellConstraints.DEFAULT);
			_builder.setHAlignment(CellConstraints.FILL);
			_builder.setColumnSpan(5);
			
			// A fresh note area is created each time the form is built. It fills only if the alert
			// has already been manually resolved.
			_resolveNote = NBTextArea.createLabel(5, TEXT_AREA_WIDTH);
			if(alert.isManuallyResolved())
			{
				updateManualResolveData(alert);
		   }
			_builder.add(ComponentFactory.getInstance().createBorderlessScrollPane(_resolveNote));
			_builder.setColumnSpan(1);
			_builder.setHAlignment(CellConstraints.DEFAULT);
			_builder.nextLine();
			
			// Manually resolve button.
			if(alert.isManuallyResolvable() && (_bot.isPostOnly() == false))
			{				
				// The button is added only for alerts that can still be manually resolved and only
				// when the bot is not post-only.
				_resolveAlert = new NBButton(NLS.getString("plugin.alert.details.resolveButton"));
				_builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
				_builder.setVAlignment(CellConstraints.TOP);
				_builder.nextColumn(2);
				_builder.add(_resolveAlert);
				_builder.setColumnSpan(1);
				_builder.setHAlignment(CellConstraints.DEFAULT);
				_builder.nextLine();
				
				
				// If the user does not have permission to edit the device, don't let them
				// resolve the alert
				Collection<Device> devices = new ArrayList<Device>();
				devices.add(_pod);
				// Users without bot configuration permission on the pod still see the button, but
				// it is disabled.
				if(!BCApp.hasPermission(Permission.PERM_BOT_CONFIG, devices))
				{					
					_resolveAlert.setEnabled(false);
				}
			}
		}
	}
	/**
	 * Only non-null values are written, so a missing note or user leaves what is already shown.
	 * Any note means the alert is resolved, so the resolve button is disabled.
	 */
	private void updateManualResolveData(Alert alert)
	{
		String note = alert.getManualResolveNote();
		String user = alert.getManualResolveUser();
		
		if(note != null)
		{			
			_resolveNote.setText(note);
			_resolveNote.setVisible(true);
			
			if(_resolveAlert != null)
			{				
				_resolveAlert.setEnabled(false);
			}
		}
		
		if(user != null)
		{
			_resolveUser.setText(user);
			_resolveUser.setVisible(true);
			_resolveUserLabel.setVisible(true);
		}
	}
	
	/**
	 * The resolve field shows the formatted resolve time when the alert is resolved, and the
	 * active-alert text otherwise. The description text is refreshed as well.
	 */
	private void update(Alert alert)
	{
		if(alert.isResolved())
		{
			_resolve.setText(getDateString(alert.getResolveTimeInMillis()));
		}
		else
		{
			_resolve.setText(NLS.getString("plugin.alert.active"));
		}
		_desc.setText(alert.getDescription());
	}
	/**
	 * The user preference "use24time" selects the 24-hour format. When the preference is unset it
	 * defaults to false.
	 */
	private String getDateString(long time)
	{
		Date date = new Date(time);
		if(UserPreferences.getInstance().getBoolean("use24time", false))
		{
			return TimeUtils.dateTime24(date);
		}
		else
		{
			return TimeUtils.dateTime(date);
		}
	}
	/**
	 * Events for other alerts are ignored. Events that arrive while the first details load is
	 * still pending are ignored too, because _alert is null then.
	 */
	private void handleEventChannel(AlertEvent ev)
	{
		Alert alert = ev.getAlert();
		
		if(alert != null && _alert != null && alert.getGuid().equals(_alert.getGuid()))
		{
			update(ev.getAlert());
			// A resolved event triggers a fresh details request. Because _alert is no longer null,
			// its response takes the refresh-only branch of handleRequest.
			if(alert.isResolved())
			{
				DetailsRequester req = new DetailsRequester(_alert.getDeviceId(),
					_alert.getStartTimeInMillis(), _alert.getGuid());
				new RequestJob(req, this, this).start();
			}
		}
	}
	
	private void handleRequest(RequestJob requestJob, GetHistoryRequester req)
	{
	}
	
	/**
	 * This function is called when we get a response to the get history xml query.
	 * The history data is placed into both an alert portion and pre alert portion, and 
	 * the dataset is set up so that the alert data can be highlighted red while the 
	 * non-alert data can be highlighted green.
	 * 
	 * @param req the GetHistoryRequester from which the results came from
	 * @param history the history data from the server
	 */
	private void handleXmlRequestCallback(GetHistoryRequester req, SensorHistory history)
	{
		// Picks the requested sensor whose id matches the alert's sensor GUID. If several match,
		// the last one wins.
		Collection<Sensor> sensors = req.getSensors();
		Sensor sensor = null;
		for(Sensor thissensor : sensors)
		{
			if(thissensor.getId().equals(_alert.getSensorGuid()))
			{
				sensor = thissensor;
			}
		}
		// Number, state and status sensors can be graphed, unless they are
		// logon error sensors or there is not enough history
		if( ((sensor instanceof NumberSensor) || (sensor instanceof StateSensor) || 
				(sensor.isStatus()) ) &&
			(sensor.isLogonErrorSensor() == false) && (history.size() > 1))
		{							
			TimeSeries beforeAlertSeries = 
				new TimeSeries(_alert.getSensorLabel(), Millisecond.class);			
			// A key of its own: the chart finds its series by key, so a shared key hides the data.
			TimeSeries alertSeries = 
				new TimeSeries(_alert.getSensorLabel() + " (" + NLS.tr("plugin.graph.alert") + ")", Millisecond.class);
			// earliestAlert starts at Long.MAX_VALUE, so the first sample that belongs to the
			// alert always replaces it.
			long earliestAlert = Long.MAX_VALUE;
			float earliestAlertVal = 0;
			// Makes sure the first sample at or after the resolve time is added once, to close the
			// red line, and that later samples are dropped.
			boolean addedResolveToAlert = false;
			boolean startedAlert = false;
			boolean resolvedAlert = false;
			for(int i=0;i<history.size();i++)
			{				
				SensorValue value = history.getSensorValue(sensor, i);
				long valTime = history.getTime(i);

				// Unplugged samples are skipped entirely, so they leave gaps rather than zero
				// values.
				if(value.isUnplugged() == false)
				{					
					// Number sensors give their converted numeric value, and state sensors give
					// the state's integer index. Any other sensor plotted here keeps the value 0.
					float sensval = 0;
					
					if (value instanceof NumberSensorValue)
					{
						sensval = (float)((NumberSensorValue)value).
							doubleValue(UnitsCache.getInstance());
					}
					if (value instanceof StateSensorValue)
					{
						sensval = ((StateSensorValue)value).intValue();
					}

					// The flags are recomputed for every sample. After the loop they describe the
					// last plugged-in sample, and the check that joins the two series relies on
					// this.
					startedAlert = valTime >= _alert.getStartTimeInMillis();
					
					resolvedAlert = _alert.isResolved()?
						valTime >= _alert.getResolveTimeInMillis() : 
							false;
					
					// Example: the alert runs from 10:00 to 10:30, with samples at 9:50, 10:05,
					// 10:20, 10:35 and 10:40. The 9:50 sample goes to the green series. The 10:05
					// and 10:20 samples go to the red series, 10:35 closes it, and 10:40 is
					// dropped.
					if(startedAlert && (!resolvedAlert))
					{
						alertSeries.addOrUpdate(new Millisecond(new Date(valTime)), sensval); 
						
						if (valTime < earliestAlert)
						{
							earliestAlert = valTime;
							earliestAlertVal = sensval;
						}
					}
					else if((!addedResolveToAlert) && startedAlert && resolvedAlert)
					{
						// Plain add is used here because every earlier red point is before the
						// resolve time, so this millisecond cannot already be in the series.
						addedResolveToAlert=true;
						alertSeries.add(new Millisecond(new Date(valTime)), sensval); 
						
						if (valTime < earliestAlert)
						{
							earliestAlert = valTime;
							earliestAlertVal = sensval;
						}				
					}
					else if(!startedAlert)
					{
						// Samples are sorted into three cases: before the start they go green,
						// while active they go red, and after the resolve point they are ignored.
						beforeAlertSeries.addOrUpdate(new Millisecond(new Date(valTime)), sensval);				
					}
				}
			}
			
			// if there is any non alert data, add on the first point in the alert
			if( (beforeAlertSeries.getItemCount() != 0) && (startedAlert) )
			{
				// The earliest red point is copied onto the green series so the two lines meet.
				// Every green point lies before the start, so add cannot hit a duplicate period.
				// When the last sample has started, at least one red point exists, so
				// earliestAlert is always set here.
				beforeAlertSeries.add(new Millisecond(new Date(earliestAlert)),earliestAlertVal);
			}
			
			// The green series is added first, so it becomes series 0, and the red series becomes
			// series 1. The colours set below rely on this order.
			TimeSeriesCollection collection = new TimeSeriesCollection();		
			collection.addSeries(beforeAlertSeries);
			collection.addSeries(alertSeries);
			// This placeholder chart is replaced in both branches below.
			JFreeChart chart = new JFreeChart(new XYPlot());
			
			// Sensors that must not be smoothed and state sensors are drawn
			// as step charts
			if( ((sensor.isNoSmooth() == false)) &&
				(!(sensor instanceof StateSensor)) )
			{
				// The chart takes the sensor label as its title, no time-axis label, and the units
				// as the value-axis label. It shows no legend and no URLs, but it does show
				// tooltips.
				chart = ChartFactory.createTimeSeriesChart(
						Sensor.getLabel(sensor),
					null, sensor.getUnitsShortLabel(UnitsCache.getInstance()),
	          collection,
	          false,
	          true,
	          false
	         );
			}
			else
			{
				// A step chart holds each value until the next sample, which suits discrete states
				// and sensors marked no-smooth.
				chart = ChartFactory.createXYStepChart(
					Sensor.getLabel(sensor),
						null,
						sensor.getUnitsShortLabel(UnitsCache.getInstance()),
						collection,
						PlotOrientation.VERTICAL,
						false,
						true,
						false);
		
	   		((XYPlot)chart.getPlot()).getRenderer().setToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
	   		if(sensor instanceof StateSensor)
	   		{	
	   			StateSensor stateSensor = (StateSensor)sensor;	   			
	   			
	   			// Each state index maps to its enum label. On the symbol axis, a plotted value of
	   			// 2 is then shown as the third state's name instead of the number.
	   			String[] strings = new String[stateSensor.getEnum().length];	   			
	   			
	   			for(int i=0;i<stateSensor.getEnum().length;i++)
	   			{
	   				strings[i] = stateSensor.getEnumValue(i);
	   			}
	   			
	   			chart.getXYPlot().setRangeAxis(new SymbolAxis(null, strings));
	   		}					
			}
		
			// Turn the pre-alert portion green, and the actual alert portion red
	   		((XYPlot)chart.getPlot()).getRenderer().setSeriesPaint(0, Color.GREEN);	   		
	   		((XYPlot)chart.getPlot()).getRenderer().setSeriesPaint(1, Color.RED);
			// Both chart types use a date axis for the domain, so this cast holds for either
			// branch.
			DateAxis axis = (DateAxis)((XYPlot)chart.getPlot()).getDomainAxis();
		
	        axis.setDateFormatOverride(DateFormat.getDateTimeInstance());  

			// Enable the crosshairs for both axes
	        ((XYPlot)chart.getPlot()).setDomainCrosshairVisible(true);
	       	((XYPlot)chart.getPlot()).setRangeCrosshairVisible(true);       	
			
			// The popup menu on the chart offers saving the graph and resetting the zoom.
			_chartPane = new ChartPanel(chart);
			_chartPane.setPopupMenu(getPopupMenu(true));
			_graphPane.add(_chartPane);
			// The graph tab is inserted at index 1, directly after the details tab and ahead of
			// any clip tabs.
			_tabs.insertTab(NLS.getString("plugin.alert.details.graph"), 
				null, _graphPane, null, 1);
		}
	}
	
	/**
	 * Returns the pod's location when it is set. Otherwise it returns the bot's location, which
	 * may be null.
	 */
	private String getLocation(Alert alert)
	{
		String location = null;
		if(_pod != null)
		{
			location = _pod.getGenericLocation();
		}
		// Pods can inherit location from their server if they don't have one.
		// Show this in the UI.
		if(location == null || location.length() == 0)
		{
			location = _bot.getGenericLocation();
		}
		
		return location;
	}
	/**
	 * At most one clip plays at a time. The previously selected viewer is stopped, and the new
	 * selection is remembered only if it is a clip viewer.
	 */
	private void _tabs_stateChanged(ChangeEvent ev)
	{
		if(_selectedMoviePanel != null) 
		{			
			_selectedMoviePanel.stopPlayback();
			_selectedMoviePanel = null;
		}
		Component tab = _tabs.getSelectedComponent();
		if(tab instanceof MovieViewer)
		{
			_selectedMoviePanel = (MovieViewer)tab;
		}
	}
	private static class Movie
	{
		public long clipId;
		public MovieViewer panel;
		
		public Movie(long clipId, MovieViewer panel)
		{
			this.clipId = clipId;
			this.panel  = panel;
		}
	}

	/**
	 * Creates an MPEG file for the given alert clip and displays the progress on a
	 * progress dialog. 
	 * 
	 * @param alertClip The alert clip to create the MPEG for
	 * @param outputFile location of exported MPEG file
	 * @param _progress The dialog which displays the progress and is closed upon completion
	 */
	public void createMPEG(AlertClip alertClip, File outputFile, 
		ProgressDialog _progress)
	{
		// Initialize the encoder
		JpegToMpegProcessor j2mp1 = null;
		// The encoder command is looked up in the process's working directory.
		String encoderDir = System.getProperty("user.dir");
		try 
		{
			// A failure to start the encoder cancels the progress dialog and returns before any
			// cache or thread is created.
			j2mp1 = new JpegToMpegProcessor(JpegToMpegProcessor.OUTPUT_FMT_MPEG1, alertClip.getWidth(),
				alertClip.getHeight(), 6, encoderDir, outputFile);
		}
		catch(IOException e)
		{
			error("Unable to locate mpeg encoder command in " + encoderDir, e);
			_progress.cancel();
			return;
		}
		// The encoder is copied into a final local so the anonymous listener below can reach it.
		final JpegToMpegProcessor j2mp = j2mp1;
		
		// Initialize the cache to fetch and replay the pictures for
		// the specified alert clip
		final AlertCacheLoader myCacheLoader = new AlertCacheLoader(alertClip);
		// Each export has its own loader and cache, separate from the viewer's, so exporting does
		// not disturb playback in the tab.
		final Cache myCache = new Cache(myCacheLoader);
		
		// Initialize the cache listener that will receive the picture
		// and send to the MPEG encoder
		final MPEGEncodeCacheListener myCacheListener = new MPEGEncodeCacheListener(this, myCache,
			myCacheLoader, j2mp, _progress, outputFile);
		// The listener receives every picture the cache replays and passes it to the MPEG encoder.
		// The progress dialog is handed to it as well.
		myCache.addCacheListener(myCacheListener);
		
		// Tell the picture replay thread to stop on
		// cancel event, and to delete the incomplete output file
		_progress.addNBDialogListener(new NBDialog.Listener() {
			// On cancel, the listener is marked first so it ignores further pictures. Picture
			// requests and the encoder stream are then stopped, and the partial file is deleted.
			public void nbDialogEvent(NBDialog.Event ev) {
				if(ev.getType() == NBDialog.Event.CANCEL)
				{
					myCacheListener.markCancelled();
					myCacheLoader.stopPictureRequest();
					j2mp.cancelStream();
					
					outputFile.delete();
				}
			}
		});
		
		// Start the picture replay thread
		Thread t = new Thread()
		{
			// The replay runs on its own thread, so the UI thread stays free to repaint and to
			// deliver a cancel.
			public void run()
			{
				myCache.fetchClipInfo(0, 0, null);				
			}			
		};
		t.start();
	}
	
	/**
	 * Creates an AVI file for the given alert clip and displays the progress on a
	 * progress dialog. 
	 * 
	 * @param alertClip The alert clip to create the AVI for
	 * @param signed True if the AVI file has a signature MJPEG header, false if regular MJPEG header
	 * @param outputFile location of exported AVI file
	 * @param _progress The dialog which displays the progress and is closed upon completion
	 */
	public void createAVI(AlertClip alertClip, boolean signed,
		File outputFile, ProgressDialog _progress)
	{
		// Both the encoder callback and the cache listener are given this single lock object.
		final Object aviLock = new Object();
		
		// Initialize the cache to fetch and replay the pictures for
		// the specified alert clip
		final AlertCacheLoader myCacheLoader = new AlertCacheLoader(alertClip);
		final Cache myCache = new Cache(myCacheLoader);
		
		// initialize encoder callback (to take care of managing the
		// name of the file and opening the appropriate streams)
		final NBAVIEncoderCallback myCallBack = new NBAVIEncoderCallback(aviLock, myCache,
			myCacheLoader, outputFile, this, _progress);
		
		// Initialize the encoder
		final JpegToAVIProcessor j2avip = new JpegToAVIProcessor(signed, myCallBack) ;
		// The AVI encoder is told the clip's frame size before any picture reaches it.
		j2avip.setClipDimension(new Dimension(alertClip.getWidth(), alertClip.getHeight()));

		// Initialize the cache listener that will receive the picture
		// and send to the AVI encoder
		final AVIEncodeCacheListener myCacheListener = new AVIEncodeCacheListener(this, myCache,
			myCacheLoader, j2avip, _progress, outputFile, signed, aviLock);
		// From here on the AVI export follows the same pattern as the MPEG export: a cancel hook,
		// then replay on a separate thread.
		myCache.addCacheListener(myCacheListener);
		
		// Tell the picture replay thread to stop on
		// cancel event, and to delete the incomplete output file
		_progress.addNBDialogListener(new NBDialog.Listener() {
			public void nbDialogEvent(NBDialog.Event ev) {
				// Only the cancel event stops this export. The AVI encode is stopped and the
				// partial file is deleted.
				if(ev.getType() == NBDialog.Event.CANCEL)
				{
					myCacheListener.markCancelled();
					myCacheLoader.stopPictureRequest();
					j2avip.cancelEncode();
					
					outputFile.delete();
				}
			}
		});
		
		// Start the picture replay thread
		Thread t = new Thread()
		{
			public void run()
			{
				myCache.fetchClipInfo(0, 0, null);				
			}			
		};
		t.start();
	}

	/**
	 * The popup trigger is checked on both press and release, because Swing platforms differ in
	 * which of the two mouse events is the trigger.
	 */
	private void _graphPane_mousePressed(MouseEvent ev)
	{
		if(ev.isPopupTrigger())
		{
			showPopupMenu(ev);
		}
	}
	private void _graphPane_mouseReleased(MouseEvent ev)
	{
		if(ev.isPopupTrigger())
		{
			showPopupMenu(ev);
		}
	}
	private void showPopupMenu(MouseEvent ev)
	{
		getPopupMenu(false).show(ev.getComponent(), ev.getX(), ev.getY());
	}

	/**
	 * Only a chart menu gets items: saving the graph and resetting the zoom. The menu built for
	 * the graph pane itself has no items.
	 */
	private NBPopupMenu getPopupMenu(boolean isChart) 
	{
		NBPopupMenu menu = new NBPopupMenu();
		
		if (isChart)
		{
			menu.add(new NBMenuItem(new SaveAlertGraphAction(_chartPane), 0));
			menu.add(new NBMenuItem(new ResetZoomAction(_chartPane), 100));
		}
		
		return menu;
	}
	/**
	 * The note dialog is modal, so this method waits until it closes. Cancelling leaves the alert
	 * and the button unchanged.
	 */
	private void _resolveAlert_actionPerformed(ActionEvent e)
	{
		AlertNoteDialog ald = new AlertNoteDialog(this);
		ald.setVisible(true);
		if(ald.isOk())
		{
			// The note and the current user are written onto the local alert before the resolve
			// request is sent. No response handler is attached, so the dialog is updated later
			// through the alert event channel.
			_alert.setManualResolveNote(ald.getAlertNote());
			_alert.setManualResolveUser(NLS.tr("plugin.alert.details.isxcUser", 
				((BCApp) BCApp.getInstance()).getCurrentUser().getUsername()));
			new RequestJob(new ResolveAlertRequester(_alert, _bot.getHost()), null, null).start();
			// The button is disabled straight away to prevent a second submission while the
			// request is pending.
			_resolveAlert.setEnabled(false);
		}
	}
	/**
	 * A modal prompt whose only input is the resolution note, read back through getAlertNote after
	 * the dialog closes.
	 */
	class AlertNoteDialog extends NBDialog
	{
		private NBTextArea _textArea;
		
		public AlertNoteDialog(NBDialog owner)
		{
			super(owner, NLS.getString("plugin.alert.details.note.title"), true);
			JPanel contentPane = (JPanel)getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.setBorder(Borders.DIALOG_BORDER);
			_textArea = new NBTextArea(5, 60);
			JLabel temp = GuiUtils.createBoldLabel(NLS.getString("plugin.alert.details.note.prompt"));
			temp.setHorizontalAlignment(JLabel.LEFT);
			contentPane.add(temp, BorderLayout.NORTH);
			contentPane.add(new JScrollPane(_textArea), BorderLayout.CENTER);
			setContentPane(contentPane);
			pack();
			centerInFrame();
		}
		public String getAlertNote()
		{
			return _textArea.getText();
		}
	}
	/**
	 * Restores the chart's automatic axis ranges after the user has zoomed in.
	 */
	private class ResetZoomAction extends NBAction
	{
		private ChartPanel chart;

		public ResetZoomAction(ChartPanel chart)
		{
			super(NLS.tr("plugin.alert.menu.zoomout"));
			this.chart = chart;
		}
		/**
		 * The action is disabled when the chart can be zoomed on neither axis, since there would
		 * be no zoom to undo.
		 */
		public boolean isEnabled()
		{
			if(!chart.isRangeZoomable() && !chart.isDomainZoomable())
			{
				return false;
			}
			return true;
		}
		public void actionPerformed(ActionEvent ev)
		{
			chart.restoreAutoBounds();
		}
	}
}
