package com.calvator.gui;

import com.calvator.parser.Severity;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.Map;

/**
 * This class represents a generic sensor. It encapsulates an NbSensor along
 * with its severity and display value.
 *
 */
public class Sensor implements Comparable
{
	/** The NbSensor variable containing sensor information. */
	private NbSensor _nbSensor;
	/**
	 * The severity of the sensor. This is included here to simplify the lookup
	 * process. However, this is usually from the NbSensor.
	 */
	private Severity _severity;
	/** The value of the sensor */
	private String _value;

	public Sensor(Map units, NbSensor nbSensor)
	{
		_nbSensor = nbSensor;
		_severity = nbSensor.getSeverity();
		_value = nbSensor.getDisplayValue(units);
	}

	/**
	 * No display units are given, so the value stays null.
	 */
	public Sensor(NbSensor nbSensor)
	{
		_nbSensor = nbSensor;
		_severity = nbSensor.getSeverity();
	}

	public String getId() { return (_nbSensor.getId()); }

	/**
	 * This method returns the label of the sensor. This label is the name of the
	 * sensor.
	 *
	 * @return the label of the sensor.
	 */
	public String getLabel() { return (_nbSensor.toString()); }

	public String getEnclosureId() { return (_nbSensor.getEnclosureId()); }

	/**
	 * This method returns the NbSensor that contains all of the sensor
	 * information.
	 *
	 * @return the generic sensor.
	 */
	public NbSensor getNbSensor() { return (_nbSensor); }

	/**
	 * This method returns the value of the sensor. This may be a textual string,
	 * or a numeric value.
	 *
	 * @return the value.
	 */
	public String getValue() { return (_value); }

	/**
	 * This method returns the severity of the sensor. This is usually the same as
	 * the severity in the NbSensor -- the NbSensor severity should be considered
	 * the authority.
	 *
	 * @return the severity.
	 */
	public Severity getSeverity() { return (_severity); }

	public String toString() { return (_nbSensor.toString()); }

	/**
	 * Ordering follows the wrapped sensors, while equality below uses only the id, so two sensors
	 * can be equal yet not compare as zero, or the reverse.
	 */
	public int compareTo(Object obj)
	{
		Sensor sensor = (Sensor) obj;

		return (_nbSensor.compareTo(sensor.getNbSensor()));
	}

	public boolean equals(Object obj)
	{
		// Exact class match keeps subclasses from ever equalling a plain Sensor.
		if ((obj != null) && obj.getClass().equals(this.getClass()))
		{
			Sensor sensor = (Sensor) obj;

			// Equal ids mean equal sensors; hashCode is derived from the id to match.
			return (getId().equals(sensor.getId()));
		}

		return (false);
	}

	public int hashCode()
	{
		return (getId().hashCode());
	}
}
