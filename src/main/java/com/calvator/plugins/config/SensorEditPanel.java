/*
 * Builds the form for editing sensor settings, either for one sensor (label, history period,
 * unplugged detection, prompt and user access list, relay schedule) or for several sensors at
 * once, where only the history period is shared. The single-sensor constructor adds only the
 * controls the sensor supports, and later steps check those fields for null to decide what to load
 * and save. The usual order is: construct, load through getLoadRequester and handleSetRequest,
 * then save through getWriteRequester. The user list captured while loading is needed again when
 * saving, to turn the selected labels back into user ids.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.SensorHistory;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.LocaleRequester;
import com.calvator.request.SensorRequester;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.RelayOutputSchedulePanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

public class SensorEditPanel extends VariableEditPanel		
{
	
	
	/**
	 * Set only by the single-sensor constructor; _sensors is set only by the multi-sensor one, and
	 * getWriteRequester picks its path by which of the two is non-null.
	 */
	private NbSensor _sensor;
	private NbSensor [] _sensors;
	/**
	 * Null in multi-sensor mode; getWriteRequester writes the label only when this exists.
	 */
	private NBTextField _label;
	private JComboBox _history;
	/**
	 * Number of sensors the edit applies to; the label can be edited only when it is 0 or 1, and
	 * the write requester is told whether it is exactly 1.
	 */
	private int _numTargets;
	/**
	 * Created only for sensors that support unplugged detection; stays null otherwise.
	 */
	private JCheckBox _unplugged;
	/**
	 * Created only for relay-output sensors that show a user list; handleSetRequest fills it and
	 * getWriteRequester reads it, both only when it is non-null.
	 */
	private DualListPanel _aclList;
	/**
	 * Users from the last load, kept so that selected labels can be turned back into ids when
	 * saving.
	 */
	private List _userList;
	private JCheckBox _promptVal;
	/**
	 * Created only when the schedule tab is shown; null means no schedule is loaded or saved.
	 */
	private RelayOutputSchedulePanel _relaySchedule;
	private boolean _isHawk;
	private NbEncFolder _folder;
	private NbUnits _units;
	/**
	 * Filled by requestLocaleInfo before the schedule panel is built; stays false if the locale
	 * request fails.
	 */
	private boolean _is12HourFormat;

	/**
	 * Maximum number of characters the label field accepts.
	 */
	private static int MAX_LABEL_SIZE = 64;
	private StructType presetMap;
	
    public SensorEditPanel(Host host, NbEnclosure enc, String icon, NbSensor sensor, boolean isHawk, boolean massConfig, int numTargets)
    {
        super(
            host, 
            NLS.tr("config.sensor.edit.title"),
            NLS.tr("config.sensor.edit.help"),
            icon);

		_numTargets = numTargets;
		_isHawk = isHawk;
		_sensor = sensor;
		_label = NBTextField.createMaxLengthTextField(MAX_LABEL_SIZE);
		_history = new JComboBox(SensorHistory.getValues(_sensor.getMaxHistoryTime(), true));		
		// With more than one target, all of them would get the same label, so the label is
		// read-only in that case.
		_label.setEditable(_numTargets <= 1);		
		_label.setText(_sensor.getLabel());	
		_units = sensor.getUnits(NbUnits.getCache());
		// Widens short labels to 32 columns so the field does not come out too narrow; longer
		// labels keep the field's own width.
		if (_label.getText().length() < 32) _label.setColumns(32);
		_history.setSelectedItem(SensorHistory.getValue(_sensor.getHistoryTime()));
		// A sensor that cannot store any history gets a disabled selector, but getWriteRequester
		// still writes back its current value.
		if (_sensor.getMaxHistoryTime() == 0) _history.setEnabled(false);
		FormPanel pane = new FormPanel();
		pane.addRow(NLS.tr("config.sensor.label"), _label, true);
		
		// String sensors get no history row, although _history is still created and its initial
		// selection is still written on save.
		if (_sensor.getClassPath().indexOf("nbStringSensor")== -1) { 
			pane.addRow(NLS.tr("config.sensor.history"), _history);
		}
		if (_sensor.supportsUnpluggedDetection())
		{
			_unplugged = new JCheckBox(NLS.tr("config.sensor.unplugged"));
			_unplugged.setSelected(_sensor.isUnpluggedDetection());			
			pane.addRow("", _unplugged);
		}
		if (_sensor.getClassPath().indexOf("nbAlinkTempSensor") != -1 || 
				_sensor.getClassPath().indexOf("nbAlinkHumidSensor") != -1 ||
				_sensor.getClassPath().indexOf("nbArgusHumidSensor") != -1 ||
				_sensor.getClassPath().indexOf("nbArgusTempSensor") != -1) {
			boolean include_sensor = true;
			// special case for AP9520 temp / humidity sensors:
			// they are excluded from the default calibration properties
			if(enc != null) {
				StructType s = enc.getProductData();
				if(s != null) {
					String str = s.getStringValue("model");
					if(str != null && str.indexOf("AP9520") != -1)
						include_sensor = false;
				}
			}
			
			if(include_sensor) {
				NumberType value = null;
				DataType v = _sensor.getAdjust();
				if(v != null && v instanceof DoubleType)
					value = (DoubleType)v;
				else
					value = new DoubleType(0.0);
				
				// default range +/- 3
				NumberType min = new DoubleType(-3.0);
				NumberType max = new DoubleType(3.0);
				NumberType inc = new DoubleType(0.1);

				if (_units != null && _units.needsConversion()) {
					max = convert(max, true);
					min = convert(min, true);
					value = convert(value, true);
					_units = _units.getAlternateUnits(NbUnits.getCache());
				}
				// Humidity range +/- 5%, stepping by 1%
				else if (_units != null && !_units.needsConversion() && _units.getId().equals("nbUnits_PctRH"))
				{
					min = new DoubleType(-5.0);
					max = new DoubleType(5.0);
					inc = new DoubleType(1.0);
				}
					
				if(value.doubleValue() < min.doubleValue())
					value = min;
				if(value.doubleValue() > max.doubleValue())
					value = max;
			}
		}
		//add controls for sensors written to by actions/rules
		if (_sensor.isRelayOutSensor() && !_sensor.suppressUserList()){	
			_promptVal = new JCheckBox(NLS.tr("config.sensor.promptUser"));
			_promptVal.setSelected(_sensor.isPromptOnValSet());
			pane.addRow("", _promptVal);
			//second panel for set permissions
			_aclList = new DualListPanel(NLS.tr("config.sensor.availusers"),
						NLS.tr("config.sensor.selectedusers"),
						NLS.tr("config.sensor.userlist"));

			pane.addRow("", _aclList);
		}
		
		// relay outputs get a second tab with the schedule
		if (_sensor.isRelayOutSensor()&& !_sensor.suppressSchedule())
		{
			// Runs a blocking locale request here, because the 12/24-hour flag must be known
			// before the schedule panel is created.
			requestLocaleInfo();
			JTabbedPane tab = new JTabbedPane();
			boolean isOutlet = false;
			if (_sensor.getClassPath().indexOf("Outlet")!= -1) isOutlet=true;
			_relaySchedule = new RelayOutputSchedulePanel(_sensor.isRelayOutSwitch(), _is12HourFormat, isOutlet);
			// A non-empty group name makes the schedule read-only; it is still loaded and, on
			// save, read back from the panel.
			if (_sensor.getGroup() != null && _sensor.getGroup().length() != 0)
			{
				// set schedule panel as read only for a sensor that belongs to a group.
				_relaySchedule.setEnabled(false);
			}
			pane.setBorder(Borders.DIALOG_BORDER);
			_relaySchedule.setBorder(Borders.DIALOG_BORDER);
				
			tab.add(NLS.tr("config.sensor.tabprop"), pane);
			tab.add(NLS.tr("config.sensor.tabsched"), _relaySchedule);
                    
			add(tab);
		}else{
			add(pane);
		}
	}
    
    /**
     * constructor to handle multiple sensors
     * 
     * @param host
     * @param icon
     * @param sensors  NbSensor[] array of sensors that can set the history value
     */
    public SensorEditPanel(Host host, String icon, NbSensor [] sensors, boolean isHawk) {
		super(
	            host, 
	            NLS.tr("config.sensor.edit.title"),
	            NLS.tr("config.sensor.edit.help"),
	            icon);
		_isHawk = isHawk;
		_sensors = sensors;
		// find the min of the sensors' max history values.
		// only add the history elements less than or equal to that value.
		// if any sensor can only store 5 mins of history then only allow
		// the user to set 5 mins of history on all the sensors
		int minMaxHistoryTime = Integer.MAX_VALUE;
		int minHistoryTime = Integer.MAX_VALUE;
		for(int i = 0; i < sensors.length; i++)
		{
			minMaxHistoryTime = Math.min(minMaxHistoryTime,_sensors[i].getMaxHistoryTime());
			minHistoryTime = Math.min(minHistoryTime,_sensors[i].getHistoryTime());
		}
		// Example: maximums of 300 and 3600 seconds limit the list to values up to 300; current
		// periods of 600 and 60 preselect 60.
		_history = new JComboBox(SensorHistory.getValues(minMaxHistoryTime, true));
		_history.setSelectedItem(SensorHistory.getValue(minHistoryTime));
		if (minMaxHistoryTime == 0) _history.setEnabled(false);
		
		FormPanel pane = new FormPanel();
		pane.addRow(NLS.tr("config.sensor.history"), _history);

		add(pane);
    }

	public NbSensor getSensor()
	{
		return _sensor;
	}
	
	public NbSensor[] getSensors( )
	{
		return _sensors;
	}
	
	public void setEncFolder(NbEncFolder folder)
	{
		_folder = folder;
	}

    /**
     * Shows the help topic for the enclosure folder when one was set, otherwise a topic that
     * depends on the hardware flag.
     */
    public void help()
    {
    	if (_folder != null)
    	{
	   		HelpLauncher.showHelp(
				getClass().getName() + '.' + _folder.getId());
    	}
    	else
    	{
			String helpItem = getClass().getName();
			if (_isHawk) {
				HelpLauncher.showHelp(helpItem + ".hawk");
			} else {
				HelpLauncher.showHelp(helpItem + ".owl");
			}
    	}
    }
	
    /**
     * @return VariableSetRequester for the single sensor, or null when editing multiple sensors
     */
    public VariableSetRequester getLoadRequester()
    {
    	// Multi-sensor editing loads nothing, so null is returned.
    	return _sensor == null ? null : new SensorRequester(getHost(), _sensor.getId());
    }
    
    public VariableWriteRequester getWriteRequester()
    {
		return (_sensor != null) ? getWriteRequester(getHost(), _sensor) : getWriteRequester(getHost(),_sensors);
    	
    }
	
	/**
	 * Copies every control that exists into the sensor and wraps the sensor in a write requester;
	 * the user access list needs _userList from an earlier handleSetRequest.
	 */
	public SensorWriteRequester getWriteRequester(Host host, NbSensor sensor)
	{
		SensorHistory item = (SensorHistory)_history.getSelectedItem();
		if (_label != null)
		{
			sensor.setLabel(_label.getText());
			/**
			 * Normally, the display label tracks the port label, but we're going to take it
			 * off autopilot.
			 */
			sensor.setDisplayLabel(sensor.getPortLabel());
		}
		sensor.setHistoryTime(item.getSeconds());
		if (_unplugged != null)
		{
			sensor.setUnpluggedDetection(_unplugged.isSelected());
		}
		if (_aclList != null)
		{		
			sensor.setPromptOnValSet(_promptVal.isSelected());
			//grab selected values from acl user GUI
			Collection applied = _aclList.getSelected();
			// An empty selection writes an empty access list, which clears any users assigned
			// before.
			if (applied.isEmpty()) {
			    sensor.setAccessControlList(new VaridListType());
			}
			else {
			    //now match up applied values to get id's and create new set to pass on
			    VaridListType userList = new VaridListType(); 
			    // Goes through the loaded users in order and keeps the id of each one whose label
			    // was selected; if two users share a label, selecting it adds both ids.
			    for(int i = 0; i < _userList.size(); i ++)
			    {
			    	//resolve to a user id in map list
			    	if(applied.contains(((NbUser)_userList.get(i)).getLabel()))
			    		userList.add(new VaridType(((NbUser)_userList.get(i)).getId()));
			    }
			    sensor.setAccessControlList(userList);
			}
		}
		if (_relaySchedule != null)
		{
			// Switch-type relays have separate on and off schedules; other relays have a single
			// button schedule. A null schedule from the panel leaves that sensor value as it was.
			if (sensor.isRelayOutSwitch())
			{
				byte[] schedule;
				schedule = _relaySchedule.getSchedule(true);
				if ( schedule != null) sensor.setSchedule("nbSwitchOnSched",schedule);
				schedule = _relaySchedule.getSchedule(false);
				if ( schedule != null) sensor.setSchedule("nbSwitchOffSched",schedule);
			}else{
				byte[] schedule = _relaySchedule.getSchedule(true);
				if ( schedule != null) sensor.setSchedule("nbButtonSched",schedule);
			}
		}
		return new SensorWriteRequester(host, sensor, _numTargets == 1);
	}
	
	/**
	 * Converts the number's double value through the current _units and wraps the result in a new
	 * DoubleType; the boolean is passed on to NbUnits.convert as is.
	 */
	private NumberType convert(NumberType num, boolean type)
	{
		double value = _units.convert(num.doubleValue(), type);
		return new DoubleType(value);
	}
	
	/**
	 * Applies the one selected history period to every sensor and sends them all in a single write
	 * requester.
	 */
	public SensorWriteRequester getWriteRequester(Host host, NbSensor [] sensors)
	{
		SensorHistory item = (SensorHistory)_history.getSelectedItem();
		// set the history time for all the sensors
		for(int i = 0; i < sensors.length; i++)
		{
			sensors[i].setHistoryTime(item.getSeconds());
		}
		return new SensorWriteRequester(host, sensors);
	}

    /**
     * Accepts only a SensorRequester; the cast fails for any other requester type.
     */
    protected void handleSetRequest(VariableSetRequester setReq)
    {
    	//this class is used for single or multiple sensor editing
    	SensorRequester req = (SensorRequester)setReq;
		handleSetRequest(req.getSensor(), req.getVariableList(NbUser.class));
		fireLoadEvent(true);
    }

    /**
     * Fills the available and selected user lists and the schedule panel from loaded data; either
     * step is skipped when its control was not created.
     */
    public void handleSetRequest(NbSensor sensor, List userList)
    {		
		// update users dual form	
		if(_aclList != null) {
			_userList = userList;	
			ArrayList<String> avail = new ArrayList<String>();
			ArrayList<String> applied = new ArrayList<String>();	
			if (_userList != null)
			{
				for(int i =0; i < _userList.size(); i++)
				{	
					// filter out any admin users from the list
					NbUser temp = (NbUser)_userList.get(i);	
					boolean userok = true;
					// Users with the admin privilege set are never offered as available, though an
					// admin already in the access list still appears as selected.
					if ((temp.getPrivSetId() != null) && (temp.getPrivSetId().equals("nbPrivSet_admin")))
						userok = false;
					
					if (userok)	
						avail.add(((NbUser)_userList.get(i)).getLabel());	
				}
			}
            String [] assigned = sensor.getAccessControlList();
            if (assigned != null && assigned.length > 0)
            {			
				// Each assigned id is matched to the first user with that id; ids with no matching
				// user are dropped.
				for(int i =0; i < assigned.length; i++)
				{	
					for(int j =0; j < _userList.size(); j++)
					{
						if(((NbUser)_userList.get(j)).getId().equals(assigned[i]))
						{
							applied.add(((NbUser)_userList.get(j)).getLabel());
							break;
						}
					}
				}
			}

			// Removes selected users from the available side so that no user is on both. Example:
			// users A (admin), B and C with access list [C] give available [B] and selected [C].
			avail.removeAll(applied);		
			_aclList.setAvailable(avail);
			_aclList.setSelected(applied);
		}
		if (_relaySchedule != null)
		{
			// The schedules come from _sensor, not from the sensor passed in, which only matters
			// in single-sensor mode, the only mode with a schedule panel.
			if (_sensor.isRelayOutSwitch())
			{
				byte[] schedule = _sensor.getSchedule("nbSwitchOnSched");
				if (schedule != null) _relaySchedule.setSchedule(schedule,true);
				schedule = _sensor.getSchedule("nbSwitchOffSched");
				if (schedule != null) _relaySchedule.setSchedule(schedule,false);
			}else{
				byte[] schedule = _sensor.getSchedule("nbButtonSched");
				if (schedule != null) _relaySchedule.setSchedule(schedule,true);
			}
		}
     }
    
    //get 12hr/24hr information from System config
    private void requestLocaleInfo()
    {
    	    	
        // run() is called directly, so the request finishes on the calling thread before the
        // constructor continues.
        LocaleRequester locale_req = new LocaleRequester(getHost());
        locale_req.run();
        if(locale_req.isSuccess())
        {
            VariableSet set;
    		set = locale_req.getVariableSet();
            // If more than one locale settings entry is present, the last one decides the
            // 12/24-hour flag.
            for(int i = 0; i < set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);
                if(var instanceof NbLocaleSettings)
                {
                    NbLocaleSettings nbLocaleSettings = null;
                	nbLocaleSettings = (NbLocaleSettings)var;
                	_is12HourFormat = nbLocaleSettings.is12HourMode();               	
                }
            }           
        }
    }

}
