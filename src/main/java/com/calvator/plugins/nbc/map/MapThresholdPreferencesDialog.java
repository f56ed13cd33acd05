/*
 * Modal dialog that edits per-sensor-type colour thresholds and the map transparency held in the
 * map plugin's preferences. The constructor builds the two tabs and then starts a request for the
 * sensors of the view's filtered devices. handleRequest fills the list with one entry per eligible
 * sensor type, taking each threshold from the saved preferences or creating a fresh MapThreshold,
 * and selects the view's current sensor type. Each list selection first writes the form back into
 * the previously selected threshold with saveCurrent, then loads the new one. ok runs the same
 * save and writes the preferences only if every typed value parses.
 */
package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Units;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.sensors.NumberSensorValue;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.SensorValue;
import com.apc.varlib.model.sensors.StateSensor;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.model.map.MapThreshold;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.sensor.GetSensorsForImagingRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BackgroundPanel;
import com.calvator.widgets.ColorPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * This is the configuration dialog for thresholds.<br>
 * 
 */
class MapThresholdPreferencesDialog extends NBDialog
{

	/**
	 * Holds one ListItem per sensor type, kept sorted by the type's label once the sensors have
	 * loaded.
	 */
	private NBListModel _model;
	private NBList _list;
	private MapPreferences _prefs;

	/**
	 * Horizontal slider limited to 15–95 percent; DefaultBoundedRangeModel throws
	 * IllegalArgumentException if the saved transparency lies outside that range.
	 */
	private JSlider _transparency;
	private MapPluginView _view;

	/**
	 * Sample images drawn at the current alpha over a tiled background, so the user can see the
	 * effect before pressing OK.
	 */
	private JLabel _redImageLabel;
	private JLabel _greenImageLabel;
	private JLabel _blueImageLabel;

	/**
	 * Start with fixed white/blue/green/red colours; _list_nbListEvent replaces them with the
	 * selected threshold's colours.
	 */
	private ColorPanel _lowFg;
	private ColorPanel _lowBg;
	private ColorPanel _normalFg;
	private ColorPanel _normalBg;
	private ColorPanel _highFg;
	private ColorPanel _highBg;

	/**
	 * Become the low/normal/high enabled flags on save and also set whether the matching colour
	 * panels are drawn enabled.
	 */
	private JCheckBox _lowEnabled;
	private JCheckBox _normalEnabled;
	private JCheckBox _highEnabled;

	/**
	 * Hold the low and high limits in display units. The normal band has no value field of its
	 * own.
	 */
	private NBTextField _lowField;
	private NBTextField _highField;

	/**
	 * Item whose values are currently shown in the form; it is null until the first selection, so
	 * saveCurrent writes nothing before then.
	 */
	private ListItem _selection;

	/**
	 * Creates a new instance of MapThresholdPreferencesDialog.
	 */
	public MapThresholdPreferencesDialog(Frame frame, MapPluginView view)
	{
		super(frame, NLS.getString("plugin.map.thresholdPrefs.title"), true);
		_view = view;
		_prefs = ((MapPlugin)view.getPlugin()).getMapPreferences();
		_transparency = new JSlider(0, 15, 95, _prefs.getTransparency());

		_model = new NBListModel();
		_list = new NBList(_model);

		// Percent becomes an alpha fraction, e.g. 40 → 0.4f; the 15–95 slider range keeps it
		// inside the 0–1 range that AlphaComposite.getInstance accepts.
		int percent = _prefs.getTransparency();
		float num = (float)percent / 100.0f;
		AlphaComposite alpha = AlphaComposite.getInstance(
												  AlphaComposite.SRC_OVER,
												  num);

		// Initial previews use the same alpha as the slider's starting value;
		// _transparency_stateChanged rebuilds them on each move.
		_redImageLabel =
		   new JLabel(new ImageIcon(DisplayThreshold.createImage(
											 Color.RED,
											 alpha)));

		_blueImageLabel = new JLabel(new ImageIcon(DisplayThreshold
												  .createImage(Color.BLUE,
															   alpha)));
		_greenImageLabel = new JLabel(new ImageIcon(DisplayThreshold
												   .createImage(Color.GREEN,
																alpha)));

		// The same localized strings serve as the colour panels' titles and as the row labels in
		// the threshold tab.
		String lowColorStr = NLS.getString("plugin.map.prefs.lowColor");
		String normColorStr = NLS.getString("plugin.map.prefs.normColor");
		String highColorStr = NLS.getString("plugin.map.prefs.highColor");

		_lowField = new NBTextField(6);
		_highField = new NBTextField(6);

		_lowFg = new ColorPanel(Color.WHITE, lowColorStr);
		_lowBg = new ColorPanel(Color.BLUE, lowColorStr);

		_normalFg = new ColorPanel(Color.WHITE, normColorStr);
		_normalBg = new ColorPanel(Color.GREEN, normColorStr);

		_highFg = new ColorPanel(Color.WHITE, highColorStr);
		_highBg = new ColorPanel(Color.RED, highColorStr);

		_lowEnabled = new JCheckBox();
		_normalEnabled = new JCheckBox();
		_highEnabled = new JCheckBox();

		// Create and add tabs
		JTabbedPane tabs = new JTabbedPane();
		tabs.add(NLS.getString("plugin.map.prefs.threshTitle"),
				 buildThresholdTab());
		tabs.add(NLS.getString("plugin.map.prefs.transTitle"),
				 buildTransparencyTab());

		JPanel pane = (JPanel)getContentPane();
		pane.setBorder(Borders.TABBED_DIALOG_BORDER);
		pane.add(tabs);

		// Called only after every field exists. The handleRequest and _field_event methods below
		// have no caller inside this class.
		EventInitializer.addEventListeners(this);
		pack();
		centerInFrame();

		// Get the sensors filtered devices are listening for
		new RequestJob(
			 new GetSensorsForImagingRequester(_view.getSelectionEvent()
													  .getFilteredDevices()),
			 this,
			 this).start();
	}

	/** @exclude  */
	private void handleRequest(
							   RequestJob job,
							   GetSensorsForImagingRequester req)
	{
		// Sensors whose pod has no icon in the view are skipped, as are those that isSensorOkToAdd
		// rejects.
		for (Sensor sensor : req.getSensors())
		{
			if (_view.getIcon(sensor.getPodId()) != null)
			{
				Device device = _view.getIcon(sensor.getPodId()).getDevice();
				add(device, sensor.getSensorValue());
			}
		}

		// Sorting comes before the search below so that the index found matches the order shown in
		// the list.
		_model.sort();

		// Look for the sensor type that was selected when the dialog was opened.
		for (int i = 0; i < _model.size(); i++)
		{
			ListItem item = (ListItem)_model.get(i);
			SensorType type = item.threshold.getSensorType();
			if (type.equals(_view.getSelectedSensorType()))
			{
				// If no type matches, nothing is selected here and _selection stays null.
				_list.setSelectedIndex(i);
				break;				
			}
		}		
	}

	/**
	 * Accepts only numeric values whose sensor is not a state, status or logon-error sensor, and
	 * whose device is a Bot or a Pod whose type is exactly "Sensor Pod". A null or non-numeric
	 * value gives false.
	 */
	private boolean isSensorOkToAdd(Device device, SensorValue value)
	{
		if (value instanceof NumberSensorValue)
		{
			Sensor sensor = value.getSensor();

			if ((sensor instanceof StateSensor)
				|| sensor.isStatus()
				|| sensor.isLogonErrorSensor())
				return false;

			if (device instanceof Bot)
				return true;

			if (device instanceof Pod)
			{
				Pod pod = (Pod)device;
				return "Sensor Pod".equals(pod.getType());
			}

		}

		return false;
	}

	/**
	 * Deduplicates by sensor type. The first sensor seen for a type becomes the item's sensor for
	 * unit conversion, and later sensors of that type are ignored.
	 */
	private void add(Device device, SensorValue value)
	{
		if (isSensorOkToAdd(device, value))
		{
			Sensor sensorToAdd = value.getSensor();

			// Try to find an entry in the list for this sensor type
			boolean found = false;
			for (int i = 0; i < _model.size(); i++)
			{
				ListItem item = (ListItem)_model.get(i);
				SensorType type = item.threshold.getSensorType();
				if (type.isType(sensorToAdd))
				{
					found = true;
					break;
				}
			}

			// If no threshold currently set for the type, create one.
			if (found == false)
			{
				SensorType type = new SensorType(sensorToAdd);
				// Saved preferences take priority. A new default MapThreshold is created only when
				// no saved threshold has an equal type.
				MapThreshold threshold = getThresholdFromPreferences(type);
				if (threshold == null)
					threshold = new MapThreshold(type);
				_model.add(new ListItem(threshold, sensorToAdd));
			}
		}
	}

	/**
	 * Returns the MapThreshold of the first saved threshold whose type equals the given type.
	 * Returns null when nothing is saved or nothing matches.
	 */
	private MapThreshold getThresholdFromPreferences(SensorType type)
	{
		DisplayThreshold[] thresholds = _prefs.getThresholds();
		if (thresholds != null)
		{
			for (int i = 0; i < thresholds.length; i++)
			{
				DisplayThreshold threshold = thresholds[i];
				
				// Skip thresholds without a sensor type
				if(threshold.getSensorType() == null)
					continue;
					
				if (threshold.getSensorType().equals(type))
					return threshold.getMapThreshold();
			}
		}
		return null;
	}


	/**
	 * Places the list on the west and a five-cell-per-row form in the centre: label, value field,
	 * enabled box, background colour, foreground colour, with 4dlu gaps between columns.
	 */
	private JPanel buildThresholdTab()
	{
		JPanel pane = new JPanel(new BorderLayout(10, 0));
		pane.setBorder(Borders.TABBED_DIALOG_BORDER);
		pane.add(new JScrollPane(_list), BorderLayout.WEST);

		FormLayout layout =
		   new FormLayout("r:p, 4dlu, l:p, 4dlu, p, 4dlu, p, 4dlu, p", "");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// Skipping the label column and its gap puts the header cells over the value, checkbox,
		// background and foreground columns.
		builder.nextColumn(2);
		builder.append(NLS.getString("plugin.map.prefs.value"));
		builder.append("");
		builder.append(NLS.getString("plugin.map.prefs.bg"));
		builder.append(NLS.getString("plugin.map.prefs.fg"));

		// Low values
		builder.append(NLS.getString("plugin.map.prefs.lowColor"));
		builder.append(_lowField);
		builder.append(_lowEnabled);
		builder.append(_lowBg);
		builder.append(_lowFg);

		// Normal value
		builder.append(NLS.getString("plugin.map.prefs.normColor"));
		// An empty label fills the value cell so the normal row's checkbox and colour panels stay
		// in their columns.
		builder.append("");
		builder.append(_normalEnabled);
		builder.append(_normalBg);
		builder.append(_normalFg);

		// High value
		builder.append(NLS.getString("plugin.map.prefs.highColor"));
		builder.append(_highField);
		builder.append(_highEnabled);
		builder.append(_highBg);
		builder.append(_highFg);

		pane.add(builder.getPanel(), BorderLayout.CENTER);
		return pane;
	}

	private JPanel buildTransparencyTab()
	{
		FormPanel pane = new FormPanel();

		pane.setBorder(Borders.TABBED_DIALOG_BORDER);
		pane.addRow(
				  new JLabel(NLS.getString("plugin.map.prefs.transparency"),
							 SwingConstants.LEFT),
				  true);

		BackgroundPanel bgPanel = new BackgroundPanel();
		// The tiled image behind the three samples makes their transparency visible.
		bgPanel.setBackgroundImage(ImageMgr.getImage(
				  "/com/calvator/plugins/nbc/images/tile32x32.gif", 
				  getClass().getClassLoader()));
		bgPanel.setBackgroundStyle(BackgroundPanel.TILE);

		bgPanel.add(_blueImageLabel);
		bgPanel.add(_greenImageLabel);
		bgPanel.add(_redImageLabel);
		pane.addRow(bgPanel, true);
		pane.addRow(_transparency, true);

		return pane;
	}

	@Override
	public void ok()
	{
		// On a parse error the dialog stays open and the preferences are left unchanged.
		if (saveCurrent())
		{
			_prefs.setTransparency(_transparency.getValue());
			
			// Builds a new array in list order containing only the types listed in the dialog and
			// passes it to setThresholds.
			DisplayThreshold[] thresholds = 
				new DisplayThreshold[_model.size()];
			for (int i = 0; i < _model.size(); i++)
			{
				ListItem item = (ListItem)_model.get(i);		
				thresholds[i] = new DisplayThreshold(item.threshold);
			}
			_prefs.setThresholds(thresholds);
			super.ok();
		}
	}

	// =========================================================================
	// Actions
	// =========================================================================

	private void _list_nbListEvent(NBList.Event ev)
	{
		// Only SELECT events are handled; all other list events are ignored.
		if (ev.getType() != NBList.Event.SELECT)
			return;

		// Must run before the fields are overwritten, because _selection still points at the
		// previous item whose edits are being kept.
		saveCurrent();

		ListItem item = (ListItem)_list.getSelectedValue();
		MapThreshold threshold = item.threshold;

		_lowField.setText(item.getLowValueToDisplay());
		_highField.setText(item.getHighValueToDisplay());

		_lowEnabled.setSelected(threshold.isLowEnabled());
		_normalEnabled.setSelected(threshold.isNormEnabled());
		_highEnabled.setSelected(threshold.isHighEnabled());

		_lowFg.setColor(threshold.getLowForeground());
		_lowBg.setColor(threshold.getLowBackground());
		_normalFg.setColor(threshold.getNormForeground());
		_normalBg.setColor(threshold.getNormBackground());
		_highFg.setColor(threshold.getHighForeground());
		_highBg.setColor(threshold.getHighBackground());

		// Greys out or enables each band's colour panels to match the flags that were just loaded.
		_lowBg.setEnabledGraphics(_lowEnabled.isSelected());
		_lowFg.setEnabledGraphics(_lowEnabled.isSelected());
		_normalBg.setEnabledGraphics(_normalEnabled.isSelected());

		_normalFg.setEnabledGraphics(_normalEnabled.isSelected());
		_highBg.setEnabledGraphics(_highEnabled.isSelected());
		_highFg.setEnabledGraphics(_highEnabled.isSelected());

		// Updated last so that the saveCurrent call above targets the old item, not the new one.
		_selection = item;
	}

	/**
	 * Keeps the low band's colour panels in step with its checkbox while the user edits; the
	 * normal and high handlers below do the same for their bands.
	 */
	private void _lowEnabled_actionPerformed(ActionEvent ev)
	{
		_lowBg.setEnabledGraphics(_lowEnabled.isSelected());
		_lowFg.setEnabledGraphics(_lowEnabled.isSelected());
	}

	private void _normalEnabled_actionPerformed(ActionEvent ev)
	{
		_normalBg.setEnabledGraphics(_normalEnabled.isSelected());
		_normalFg.setEnabledGraphics(_normalEnabled.isSelected());
	}

	private void _highEnabled_actionPerformed(ActionEvent ev)
	{
		_highBg.setEnabledGraphics(_highEnabled.isSelected());
		_highFg.setEnabledGraphics(_highEnabled.isSelected());
	}


	private void _transparency_stateChanged(ChangeEvent ev)
	{
		// Same percent-to-alpha step as the constructor, e.g. slider at 60 → 0.6f; all three
		// preview icons are rebuilt.
		int percent = _transparency.getValue();
		float num = (float)percent / 100.0f;
		AlphaComposite alpha = AlphaComposite.getInstance(
												  AlphaComposite.SRC_OVER,
												  num);
		_redImageLabel.setIcon(new ImageIcon(
								   DisplayThreshold.createImage(Color.RED,
																alpha)));

		_blueImageLabel.setIcon(new ImageIcon(
								   DisplayThreshold.createImage(Color.BLUE,
																alpha)));
		_greenImageLabel.setIcon(new ImageIcon(
						   DisplayThreshold.createImage(Color.GREEN, alpha)));

	}

	// =========================================================================
	// Private methods
	// =========================================================================

	private boolean saveCurrent()
	{
		if (_selection != null)
		{
			MapThreshold threshold = _selection.threshold;
			try
			{
				// The low value is set before the high text is parsed. A bad high value therefore
				// leaves the new low value stored while the colours and flags are not written.
				threshold.setLowValue(
					_selection.convertValueToMetric(_lowField.getText()));
				threshold.setHighValue(
					_selection.convertValueToMetric(_highField.getText()));
			} catch (IllegalArgumentException ex)
			{
				AlertDialog.error(
								  this,
								  NLS.getString("plugin.map.prefs.bad_value"));
				return false;
			}

			threshold.setLowForeground(_lowFg.getColor());
			threshold.setLowBackground(_lowBg.getColor());
			threshold.setNormForeground(_normalFg.getColor());
			threshold.setNormBackground(_normalBg.getColor());
			threshold.setHighForeground(_highFg.getColor());
			threshold.setHighBackground(_highBg.getColor());
			threshold.setLowEnabled(_lowEnabled.isSelected());
			threshold.setNormEnabled(_normalEnabled.isSelected());
			threshold.setHighEnabled(_highEnabled.isSelected());
		}
		return true;
	}

	// =========================================================================
	// Inner classes
	// =========================================================================

	/** @exclude  */
	private static class ListItem implements Comparable
	{
		public MapThreshold threshold;
		private Sensor _sensor;

		public ListItem(MapThreshold threshold, Sensor sensor)
		{
			this.threshold = threshold;
			_sensor = sensor;
		}

		/**
		 * Formats the stored low value for the field through NumberSensorValue.getValue with this
		 * item's sensor and the shared units cache.
		 */
		public String getLowValueToDisplay()
		{
			return NumberSensorValue.getValue(
									UnitsCache.getInstance(),
									_sensor,
									threshold.getLowValue(),
									true);
		}

		public String getHighValueToDisplay()
		{
			return NumberSensorValue.getValue(
									UnitsCache.getInstance(),
									_sensor,
									threshold.getHighValue(),
									true);
		}

		/**
		 * Parses with the default-locale NumberFormat, which may stop before the end of the text:
		 * "20x" gives 20, while empty text raises ParseException and becomes
		 * IllegalArgumentException. Outside metric mode, the number is treated as a user-unit
		 * value and converted for this item's sensor.
		 */
		public double convertValueToMetric(String strValue)
		{
			Number value = null;

			NumberFormat numParser = NumberFormat.getInstance();
			try
			{
				value = numParser.parse(strValue);
			} catch (ParseException e)
			{
				throw new IllegalArgumentException(
										   strValue
												   + " is not a valid number");
			}

			if (!Units.isMetric())
				return NumberSensorValue.convertValueToMetric(
									   UnitsCache.getInstance(),
									   _sensor,
									   value.doubleValue());
			else
				return value.doubleValue();
		}

		public int compareTo(Object obj)
		{
			// Compares against any object's toString, so items order alphabetically by sensor-type
			// label.
			return toString().compareTo(obj.toString());
		}

		public String toString()
		{
			return threshold.getSensorType().getLabel();
		}
	}
}
