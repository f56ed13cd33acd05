/*
 * An edit panel for a group of sensors that exposes only a relay-output schedule tab. Data is
 * loaded through a SensorRequester for the first sensor, and handleSetRequest copies that sensor's
 * schedules into the schedule panel. A group write copies the panel's on and off schedules onto
 * every sensor and returns one SensorWriteRequester limited to those two schedule names. The
 * single-sensor write variant also sets the label and display label and chooses schedule names by
 * switch kind.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.LocaleRequester;
import com.calvator.request.SensorRequester;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.RelayOutputSchedulePanel;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

public class GroupEditPanel extends VariableEditPanel
{
	private NbSensor _sensor;
	
	private NbSensor[] _sensors;                  // sensors in this sensor group
	private NbSensorSet_Group _group; 
	
	private NBTextField _label;
	private int _numTargets;
	private JCheckBox _unplugged;
	private JCheckBox _promptVal;
	private RelayOutputSchedulePanel _relaySchedule;
	private boolean _is12HourFormat;

	/**
	 * Maximum number of characters accepted by the label field.
	 */
	private static int MAX_LABEL_SIZE = 64;
	
	public GroupEditPanel(Host host, String icon, NbSensorSet_Group group, NbSensor[] sensors)
	{
		super(host, NLS.tr("config.sensor.edit.title"), NLS.tr("config.sensor.edit.help"), icon);
		// sensors must be non-empty; the first element supplies the label, the switch kind and the
		// id used for loading.
		_sensor = sensors[0];
		_sensors = sensors;
		_group = group;
		
		_label = NBTextField.createMaxLengthTextField(MAX_LABEL_SIZE);
		_label.setText(_sensor.getLabel());
		// Labels shorter than 32 characters still get a 32-column field.
		if (_label.getText().length() < 32)
			_label.setColumns(32);
		
		FormPanel pane = new FormPanel();
		pane.addRow(NLS.tr("config.sensor.label"), _label, true);
		boolean isOutlet = false;
		
		// An outlet is detected by the substring "Outlet" in the sensor's class path and is passed
		// on to the schedule panel.
		if (_sensor.getClassPath().indexOf("Outlet") != -1)
			isOutlet = true;
		
		JTabbedPane tab = new JTabbedPane();
		// _is12HourFormat still holds its default false here, since nothing in the constructor
		// sets it.
		_relaySchedule = new RelayOutputSchedulePanel(_sensor.isRelayOutSwitch(), _is12HourFormat, isOutlet);

		pane.setBorder(Borders.DIALOG_BORDER);
		_relaySchedule.setBorder(Borders.DIALOG_BORDER);
		tab.add(NLS.tr("config.sensor.tabsched"), _relaySchedule);

		add(tab);
	}
	
	public NbSensor getSensor() {
		return _sensor;
	}
	
	public NbSensor[] getSensors() {
		return _sensors;
	}

	/**
	 * Returns the request that loads the data for this component.
	 */
	public VariableSetRequester getLoadRequester()
	{
		// Loads the first sensor's data, or returns no requester when there is no sensor.
		return (_sensor == null? null : new SensorRequester(getHost(), _sensor.getId()));
	}

	/**
	 * @see com.calvator.gui.VariableEditPanel#getWriteRequester()
	 */
	public VariableWriteRequester getWriteRequester()
	{
		// Group writes go through the array overload, which writes only the switch schedules.
		return getWriteRequester(getHost(), _sensors);
	}

	/**
	 * Writes the label, display label and schedule of the specified sensor.
	 */
	public SensorWriteRequester getWriteRequester(Host host, NbSensor sensor)
	{
		byte[] schedule;
		
		if (_label != null)
		{
			sensor.setLabel(_label.getText());
			sensor.setDisplayLabel(sensor.getPortLabel());
		}
		
		// Relay switches carry separate on and off schedules, while other sensors carry a single
		// button schedule.
		if (sensor.isRelayOutSwitch())	{
			schedule = _relaySchedule.getSchedule(true);
			if(schedule != null)
				sensor.setSchedule("nbSwitchOnSched", schedule);
		
			schedule = _relaySchedule.getSchedule(false);
			if(schedule != null)
				sensor.setSchedule("nbSwitchOffSched", schedule);
		} else {
			schedule = _relaySchedule.getSchedule(true);
			if(schedule != null)
				sensor.setSchedule("nbButtonSched", schedule);
		}
		
		// _numTargets is not assigned in this class, so the flag passed here is false.
		return new SensorWriteRequester(host, sensor, (_numTargets == 1));
	}
	
	public SensorWriteRequester getWriteRequester(Host host, NbSensor[] sensors)
	{
		byte[] schedule;
		
		// Every sensor receives the same schedules; a null schedule from the panel leaves that
		// sensor's existing value in place.
		for (int i = 0; i < sensors.length; i++) {
			schedule = _relaySchedule.getSchedule(true);
			if(schedule != null)
				sensors[i].setSchedule("nbSwitchOnSched", schedule);
		
			schedule = _relaySchedule.getSchedule(false);
			if(schedule != null)
				sensors[i].setSchedule("nbSwitchOffSched", schedule);
		}

		// The write is restricted to the two switch schedule names.
		return new SensorWriteRequester(host, sensors, new String[]{"nbSwitchOnSched", "nbSwitchOffSched"});
	}
	
	/**
	 * @see com.calvator.gui.VariableEditPanel#handleSetRequest(com.calvator.request.VariableSetRequester)
	 */
	protected void handleSetRequest(VariableSetRequester setReq)
	{
		SensorRequester req = (SensorRequester)setReq;
		// The load event fires only after the schedules have been copied into the panel.
		handleSetRequest(req.getSensor(), req.getVariableList(NbUser.class));
		this.fireLoadEvent(true);
	}

	public void handleSetRequest(NbSensor sensor, List userList)
	{
		byte[] schedule;
		
		// Schedules are read from the group's first sensor held in _sensor, and only the non-null
		// ones are copied into the panel.
		if (_sensor.isRelayOutSwitch()) {
			schedule = _sensor.getSchedule("nbSwitchOnSched");
			if (schedule != null)
				_relaySchedule.setSchedule(schedule, true);
			schedule = _sensor.getSchedule("nbSwitchOffSched");
			if (schedule != null)
				_relaySchedule.setSchedule(schedule, false);
		} else {
			schedule = _sensor.getSchedule("nbButtonSched");
			if (schedule != null)
				_relaySchedule.setSchedule(schedule, true);
		}
	}
	
	/**
	 * Runs the locale request on the calling thread. If several NbLocaleSettings appear, the last
	 * one found decides the flag, and a failed request leaves the flag unchanged.
	 */
	private void requestLocaleInfo()
	{
		LocaleRequester locale_req = new LocaleRequester(getHost());
		NbLocaleSettings nbLocaleSettings;
		VariableSet set;
		
		locale_req.run();
		if (locale_req.isSuccess())
		{
			set = locale_req.getVariableSet();
			for (int i=0;  i<set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
				if (var instanceof NbLocaleSettings)
				{
					nbLocaleSettings = null;
					nbLocaleSettings = (NbLocaleSettings)var;
					_is12HourFormat = nbLocaleSettings.is12HourMode();
				}
			}
		}
	}	
}
