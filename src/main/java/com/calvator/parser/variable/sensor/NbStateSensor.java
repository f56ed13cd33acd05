package com.calvator.parser.variable.sensor;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.UInt32Type;

import org.apache.log4j.Logger;

/**
 * State sensor whose raw value is an index into the "nbEnum" string list; the string value is the
 * list entry at that index.
 */
public class NbStateSensor extends NbSensor
{
	private static final Logger LOG = Logger.getLogger(NbStateSensor.class);
	
	/**
	 * Returns the string value associated with this state sensor
	 */
	@Override
	public String getStringValue()
	{			
		// Returns null when the sensor carries no "nbEnum" list, so callers must handle a null
		// string value.
		NlsStringListType enumArr = (NlsStringListType)get("nbEnum");
		if(enumArr != null)
		{			
			// Make sure the data object we got is of the right type, if not
			// something is wrong...
			Object o = getValue();
			if(o instanceof UInt32Type)
			{
				UInt32Type data = (UInt32Type)getValue();
				// The unsigned 32-bit value is narrowed to int, so values above Integer.MAX_VALUE
				// become negative indices.
				return enumArr.getStringValue((int)data.getValue());
			}		
			else if(o != null)
			{
				LOG.warn("Sensor named " + getDisplayLabel() + " problem");
				LOG.warn("Sensor " + getId() + " encountered incorrect data types for value");
				// A null value, e.g. not yet read, skips this branch and the method returns null.
				LOG.warn("Sensor " + getId() + " type should be uint32 but is instead " + o.getClass().getName());
				
				System.out.println("Sensor named " + getDisplayLabel() + " problem");
				System.out.println("Sensor " + getId() + " encountered incorrect data types for value");
				System.out.println("Sensor " + getId() + " type should be uint32 but is instead " + o.getClass().getName());
			}
		}
		
		return null;
	}
}
