package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorValue;
import com.calvator.nls.NLS;

/**
 * A basic table sensor
 */
class TableSensor extends Sensor {

	// Index values
	public static final int ALERT_INDEX         = 0;
	/**
	 * Each index selects a case in TableSensorValue.getDisplayValue, so the numbers must stay
	 * unique.
	 */
	public static final int BOT_INDEX           = 1;
	public static final int CRAWLER_ALERT_INDEX = 2;
	public static final int POD_INDEX           = 3;
	public static final int HOSTNAME_INDEX      = 4;
	public static final int IPADDR_INDEX        = 5;
	public static final int LAST_POST_INDEX     = 6;
	public static final int LOCATION_INDEX      = 7;
	public static final int MAC_INDEX           = 8;
	public static final int MODEL_INDEX         = 9;
	public static final int TYPE_INDEX          = 10;
	public static final int CONTACT_INDEX       = 11;
	public static final int NAME_INDEX          = 12;
	public static final int SERIAL_INDEX        = 13;
	public static final int NMCAOS_INDEX        = 14;
	public static final int NMCAPP_INDEX        = 15;
	
	// device sensors
	public static final TableSensor ALERT         = new TableSensor("alert", ALERT_INDEX);
	/**
	 * The "device" id belongs to the BOT constant; getDevice on a BOT value gives the parent when
	 * the row holds a pod.
	 */
	public static final TableSensor BOT           = new TableSensor("device", BOT_INDEX);
	public static final TableSensor CONTACT       = new TableSensor("contact", CONTACT_INDEX);
	public static final TableSensor CRAWLER_ALERT = new TableSensor("crawler", CRAWLER_ALERT_INDEX);
	public static final TableSensor POD           = new TableSensor("enclosure", POD_INDEX);
	
	// bot			
	public static final TableSensor HOSTNAME      = new TableSensor("hostname", HOSTNAME_INDEX);
	public static final TableSensor IPADDR        = new TableSensor("ip", IPADDR_INDEX);
	public static final TableSensor LAST_POST     = new TableSensor("lastPost", LAST_POST_INDEX);
	public static final TableSensor LOCATION      = new TableSensor("location", LOCATION_INDEX);
	public static final TableSensor MAC           = new TableSensor("mac", MAC_INDEX);
	public static final TableSensor MODEL         = new TableSensor("model", MODEL_INDEX);
	public static final TableSensor NAME          = new TableSensor("name", NAME_INDEX);
	public static final TableSensor TYPE          = new TableSensor("type", TYPE_INDEX);
	public static final TableSensor SERIAL        = new TableSensor("serial", SERIAL_INDEX);
	public static final TableSensor NMCAOS        = new TableSensor("nmcaos", NMCAOS_INDEX);
	public static final TableSensor NMCAPP        = new TableSensor("nmcapp", NMCAPP_INDEX);
	
	// internal values
	private int _index;
	
	/**
	 * Create a new table sensor with the new ID
	 * 
	 * @param id the id of the sensor in the sensor library
	 * @param index the column index associated with this column
	 */
	private TableSensor(String id, int index) {
		// For example, id "ip" gives sensor id "table.ip", class path "/nbc/ip" and label key
		// "plugin.table.sensor.ip".
		setId("table." + id);
		setClassPath("/nbc/" + id);
		setLabel(NLS.tr("plugin.table.sensor." + id));
		
		// save column index
		_index = index;
	}

	/**
	 * Give table access to the internal column offset.
	 * 
	 * @return a column index
	 */
	public int getIndex() { return _index; }
	
	/**
	 * Is this sensor for a bot or pod?
	 * 
	 * @return if this is a bot or pod sensor
	 */
	public boolean isDevice() { return this == BOT || this == POD; }
	
	/**
	 * Return null since table sensors don't really have a sensor value object
	 * for it.
	 * 
	 * @return a sensor value or null
	 */
	public SensorValue getSensorValue() { return null; }
	
}
