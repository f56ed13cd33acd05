/*
 * Wraps a sensor type variable whose value is a struct, and reads the sensor class and version
 * slots from that struct. getStruct creates an empty struct when no value is set, so reads on a
 * fresh instance return null or 0 instead of failing.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.StringType;

/**
 * This class represents a sensor type variable.
 *
 */
public class NbSensorType extends Variable
{
    protected static final String FIELD_CLASS = "class"; // class of the sensor
    protected static final String FIELD_PARMS = "parms";   // sensor type specific info
    protected static final String FIELD_VERSION = "ver";

    protected NbSensorType()
    {
    }

    protected NbSensorType(String id, String classpath)
    {
        super(id, classpath);
    }

    /**
     * Copy constructor.
     */
    protected NbSensorType(Variable var)
    {
    	// Variable's copy constructor carries over only the id, class path and type flags; the
    	// value and metadata slots of the source are not copied.
    	super(var);
    }

    public String getSensorClass()
    {
        StringType cls = (StringType) getStruct().get(FIELD_CLASS);
        return (cls != null ? cls.getStringValue() : null);
    }

    public long getVersion()
    {
        // The cast assumes the ver slot, when present, holds an Int64Type; an absent slot gives 0.
        Int64Type ver = (Int64Type) getStruct().get(FIELD_VERSION);
        return (ver != null ? ver.getValue() : 0);
    }

    public String getSensorLabel()
    {
        return null;
    }
}
