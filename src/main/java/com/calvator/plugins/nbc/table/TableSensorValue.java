package com.calvator.plugins.nbc.table;

import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Location;
import com.apc.varlib.model.devices.NetDevice;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.util.UptimeString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * This sensor value is the root of all values that are
 * treated like sensor values.  So it takes all the fields that we need from
 * the device that need to go on the grid and creates places to plug it in to
 * the bundle.  This keeps the table in line with the rest of the gui
 * that can handle sensors.
 */
class TableSensorValue extends SensorValue<TableSensor> {
	
	private TableRow _row;
	private IPAddress _ip;
	/**
	 * Set once the IP lookup has run; getIpAddress itself only checks whether _ip is null.
	 */
	private boolean _isIpSet;
	private UptimeString _lastPost;

	/**
	 * Return the collection of values for the given row
	 */
	public static Collection<TableSensorValue> getValuesForDevice(TableRow row) {
		Collection<TableSensorValue> list = new ArrayList<TableSensorValue>();
		list.add(new TableSensorValue(row, TableSensor.ALERT));
		list.add(new TableSensorValue(row, TableSensor.BOT));
		list.add(new TableSensorValue(row, TableSensor.CONTACT));
		list.add(new TableSensorValue(row, TableSensor.HOSTNAME));
		list.add(new TableSensorValue(row, TableSensor.IPADDR));
		list.add(new TableSensorValue(row, TableSensor.LAST_POST));
		list.add(new TableSensorValue(row, TableSensor.LOCATION));
		list.add(new TableSensorValue(row, TableSensor.MAC));
		list.add(new TableSensorValue(row, TableSensor.MODEL));
		list.add(new TableSensorValue(row, TableSensor.NAME));
		list.add(new TableSensorValue(row, TableSensor.TYPE));
		list.add(new TableSensorValue(row, TableSensor.SERIAL));
		list.add(new TableSensorValue(row, TableSensor.NMCAOS));
		list.add(new TableSensorValue(row, TableSensor.NMCAPP));
		
		// The enclosure value is added only for pod rows, so other rows have no POD entry and show
		// "--" there.
		if (row.getDevice() instanceof Pod) {
			list.add(new TableSensorValue(row, TableSensor.POD));
		}
		
		return list;
	}
	
	/**
	 * Create a new table value for the given row and sensor.
	 * 
	 * @param row the row this value belongs to
	 * @param sensor the sensor associated with this field
	 */
	private TableSensorValue(TableRow row, TableSensor sensor) {
		super(sensor, (short)Severity.NONE.intValue());
		
		// assign row
		_row = row;
	}
	
	//=================================================================================
	// API TO LOAD VALUES
	//=================================================================================

	/**
	 * Get the {@link IPAddress} associated with this device.
	 * 
	 * @return the ip address
	 */
	private IPAddress getIpAddress() {
		if (_ip == null) {
			IPAddress ip = null;
			
			// pulls brand new IP
			Device device = _row.getDevice();
			if (device instanceof Pod) {
				String str = ((Pod)device).getIpAddress();
				if (str != null) {
					_ip = new IPAddress(str);
				}
			}
			
			// fall back to host IP
			if (_ip == null) {
				// This fallback uses the host of the networked device: the row's device, or its
				// parent for a pod.
				_ip = getNetworkedDevice().getHost().getIpAddress();
			}
			
			// If both sources give null, _ip stays null and the lookup runs again on the next
			// call.
			_isIpSet = true;
		}
		
		return _ip;
	}
	
	/**
	 * Return the UptimeString object associated with the last post of this object.
	 * This value is useful for parsing the value and sorting the results.
	 * 
	 * @return the uptime string
	 */
	private UptimeString getLastPost() {
		if (_lastPost == null) {
			Device device = _row.getDevice();
			Bot bot = null;
			long time = 0;
			
			// pull last post which is found in pods or bots
			if (device instanceof Pod) {
				// use pod data iff it exists
				time = ((Pod)device).getLastScanTime();
				
				// if pod is unscanned, resort to bot
				if (time == 0) {
					// An unscanned pod falls back to the parent bot's last contact, so the parent
					// must be a Bot.
					bot = (Bot)_row.getParentDevice();
					time = bot.getLastContactInMillis();
				}
			}
			else if (device instanceof Bot) {
				bot = (Bot)device;
				time = bot.getLastContactInMillis();
			}
			
			// now if we're still zero after the above code, then we really don't
			// have a value to work with
			if (time > 0) {
				UserPreferences prefs = UserPreferences.getInstance();
				_lastPost = prefs.createDateTime(new Date(time));
			}
		}
		
		return _lastPost;
	}
	
	//=================================================================================
	// GETTERS
	//=================================================================================
	
	public Severity getSeverity() {
		// only alert values have severities
		Sensor sensor = getSensor();
		if (sensor == TableSensor.ALERT) {
			// Only the alert column reports the row's severity; every other column is NONE, so the
			// renderer's error highlight applies only to alert cells.
			return _row.getSeverity();
		}
		
		return Severity.NONE;
	}
	
	public boolean isUnplugged() { return false; }
	
	public String getDisplayValue(Map units) {
		switch (getSensor().getIndex()) {
			case TableSensor.ALERT_INDEX        : return getSeverityAsString();
			case TableSensor.BOT_INDEX          : return getDeviceLabel(getDevice());
			case TableSensor.POD_INDEX          : return getDeviceLabel(getDevice());
			case TableSensor.HOSTNAME_INDEX     : 
				if (getNetworkedDevice() != null) {
					// A networked device shows its host name; only when there is none does this
					// fall through to show the IP address.
					return getNetworkedDevice().getHost().getHostName();
				}
				// fall through to the ip address
			case TableSensor.IPADDR_INDEX       : 
				IPAddress ip = getIpAddress();
				return (ip != null) ? ip.toString() : "--";
			case TableSensor.LAST_POST_INDEX    : return (getLastPost() != null) ? getLastPost().toString() : null;
			case TableSensor.LOCATION_INDEX     : return getLocation("LOCATION");
			case TableSensor.MAC_INDEX          : 
				if (getNetworkedDevice() != null) {
					// Without a networked device this falls through and shows the model instead of
					// a MAC address.
					return getNetworkedDevice().getMacAddress();
				}
				// fall through to the model
			case TableSensor.MODEL_INDEX        : return _row.getDevice().getModel();
			case TableSensor.TYPE_INDEX         : return _row.getDevice().getType();
			case TableSensor.CONTACT_INDEX      : return getLocation("CONTACT");
			case TableSensor.NAME_INDEX         : return getLocation("SYSNAME");
			case TableSensor.SERIAL_INDEX       : return _row.getDevice().getProductData().getSerialNumber();
			case TableSensor.NMCAOS_INDEX       : return _row.getDevice().getProductData().getValue("apcaosversion");
			case TableSensor.NMCAPP_INDEX       : return _row.getDevice().getProductData().getValue("apcappversion");
		}
		
		return null;
	}
	
	private String getLocation(String field) {
		Location location = _row.getDevice().getLocation();
		if (location.isEmpty()) {
			// An empty location on a pod or device is replaced wholesale by the parent's location.
			location = _row.getParentDevice().getLocation();
		}
		
		return location.getDisplayValue(field);
	}
	
	private String getSeverityAsString() { return getSeverity().toString(); }
	
	/**
	 * Return the device associated with this entry
	 * @return null if this is the enclosure column and the row is not a pod
	 */
	public Device getDevice() {
		Device device = null;
		
		// get device depending on this sensor
		Sensor sensor = getSensor();
		if (sensor == TableSensor.BOT) {
			device = _row.getDevice();
			if (device instanceof Pod) {
				// In the device column a pod row shows its parent, so pods sort and display under
				// their bot.
				device = _row.getParentDevice();
			}
		}
		else if (sensor == TableSensor.POD) {
			device = _row.getDevice();
			if (!(device instanceof Pod)) {
				device = null;
			}
		}
		
		return device;
	}
	
	public boolean isPodAlerting() {
		boolean rc = false;
		
		Device device = _row.getDevice();
		if (device instanceof Pod) {
			rc = device.getSeverity().isAlert();
		}
		
		return rc;
	}
	
	//=============================================================
	// COMPARABLE METHODS
	//=============================================================

	public int compareTo(Object obj) {
		if (obj instanceof TableSensorValue) {
			TableSensorValue other = (TableSensorValue) obj;
			
			// if checking ip addresses use the other system to sort
			if (isIpAddressColumn()) {
				IPAddress ip1 = getIpAddress();
				IPAddress ip2 = other.getIpAddress();
				if (ip1 == null) {
					return (ip2 == null) ? 0 : 1;
				}
				else if (ip2 == null) {
					return -1;
				}
				return ip1.compareTo(ip2);
			}
			else if (isDeviceColumn()) {
				// if we have a device, sort as normal
				if (getDevice() != null) {
					return compare(getDevice(), other.getDevice());
				}
				else if (other.getDevice() != null) {
					// A value with no device sorts after one that has a device; two values without
					// devices fall back to the row devices.
					return 1;
				}
					
				// use the main row device as the sorting device
				return compare(_row.getDevice(), other._row.getDevice());
			}
			else if (isAlertColumn() && other.isAlertColumn()) {
				return _row.getSeverity().compareTo(other._row.getSeverity());
			}
			else if (isLastContactColumn()) {
				// devices without a last post sort last
				if (getLastPost() == null) {
					// A null last post always sorts after a non-null one, whichever side it is on.
					return (other.getLastPost() == null) ? 0 : 1;
				}
				else if (other.getLastPost() == null) {
					return -1;
				}
				
				// compare objects using their local last scan times
				return getLastPost().compareTo(other.getLastPost());
			}
			else {
				String s1 = getDisplayValue(null);
				String s2 = other.getDisplayValue(null);
				
				// Null display text sorts last, as it does for last post.
				if(s1 == null) {
					return (s2 == null) ? 0 : 1;
				}
				else if(s2 == null) {
					return -1;
				}

				return s1.compareTo(s2);
			}
		} 
		else {
			return super.compareTo(obj);
		}
	}
	
	/**
	 * Normal compare methods for just devices
	 */
	private int compare(Device d1, Device d2) {
		return RendererHelper.getDeviceSorter().compare(d1, d2);
	}
	
	//=========================================================================
	// HELPER METHODS
	//=========================================================================
	
	private String getDeviceLabel(Device device) {
		return (device != null) ? RendererHelper.getDeviceLabel(device) : null;
	}
	
	private boolean isAlertColumn() { return getSensor() == TableSensor.ALERT; }

	private boolean isIpAddressColumn() { return getSensor() == TableSensor.IPADDR; }

	private boolean isLastContactColumn() { return getSensor() == TableSensor.LAST_POST; }

	/**
	 * If the current value belongs to a pod or bot column.
	 * @return true if so, false otherwise
	 */
	private boolean isDeviceColumn() {
		Sensor sensor = getSensor();
		return (sensor == TableSensor.BOT || sensor == TableSensor.POD);
	}

	/**
	 * Retrieve the networked device: the row's device, or its parent if it is a pod.
	 */
	private NetDevice getNetworkedDevice() {
		Device device = _row.getDevice();
		return (NetDevice)((device instanceof Pod) ? _row.getParentDevice() : device);
	}
	
	
}
