package com.calvator.parser.variable;

import com.calvator.parser.variable.sensor.NbSensor;

/**
 * The ordering is by sensor display label, while equality uses time and value, so compareTo and
 * equals do not agree.
 */
public class SensorHistoryValueEntry implements Comparable<SensorHistoryValueEntry>{

    private double _value;
    private NbSensor _sensor;
    /**
     * Set only through the setter; it stays null until then.
     */
    private String _enclosureLabel;
    private long _time;
    /**
     * Guards against converting the value twice.
     */
    private boolean _isLocalized;

    /**
     * Create a SensorHistoryValueEntry instance
     * @param value sensor sample value
     * @param sensor sensor instance
     * @param time time of sample
     */
    public SensorHistoryValueEntry(double value, NbSensor sensor, long time) {
	_value = value;
	_sensor = sensor;
	_time = time;
	_isLocalized = false;
    }

    /**
     * Set the enclosure label
     * @param label the label to set
     */
    public void setEnclosureLabel(String label) {
	_enclosureLabel = label;
    }

    /**
     * Get the time of the sample
     * @return the time of the sample
     */
    public long getTime() {
	return _time;
    }

    /**
     * Get the value of the sample
     * @return the value of the sample
     */
  public double getValue() {
      return _value;
  }

  /**
   * Get the sensor corresponding to the sample
   * @return the sensor corresponding to the sample
   */
  public NbSensor getNbSensor() {
      return _sensor;
  }

  /**
   * Get the label of the sensor corresponding to the sample
   * @return the label of the sensor corresponding to the sample
   */
  public String getLabel() {
      return _sensor.getDisplayLabel();
  }


    /**
     * Get the label of the enclosure
     * @return enclosure label
     */
    public String getEncLabel() {
	return _enclosureLabel;
    }

  public String toString() {
      return _sensor.getDisplayLabel()+";"+_time+";"+_value;
  }


  /**
    * Two instances are equal if they have the same time and the same value.
    */
    public boolean equals(Object o) {

	if(o instanceof SensorHistoryValueEntry) {
	    SensorHistoryValueEntry e = (SensorHistoryValueEntry)o;
	    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode is
	    // not overridden.
	    return (this.getTime() == e.getTime()
		    && Double.compare(this.getValue(), e.getValue()) == 0);
	}
	else return false;

    }

  public int compareTo(SensorHistoryValueEntry o) {
      // Entries with the same label compare as 0 even when their times differ.
      return _sensor.getDisplayLabel().compareTo(o.getLabel());
  }


  /**
   * Convert the sample value (if needed) to the localized unit.
   * After calling this method, getValue() returns a value which is localized.
   */
  public void convertLocalizedValue() {
      if (!_isLocalized) {
	  // The flag is set even when there is no unit or no conversion is needed, so later calls
	  // never convert.
	  NbUnits unit = _sensor.getUnits(NbUnits.getCache());
	  if(unit != null && unit.needsConversion())
	      _value = unit.convert(_value);
	  _isLocalized = true;
      }
  }


} // class SensorHistoryValueEntry
