package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

/**
 * A sensor type for DIN input ports: a dry contact (class "DRY") or an analog input (class
 * "ANALOG", "0TO5V", "4TO20MA", ...), with the class's parameters in the "parms" field.
 */
public class NbDINSensorType extends NbSensorType
{
    private static final String NEW_VARID = "nbDINSensorType_*";
    private static final String CLASSPATH = "/nbSensorType/nbDINSensorType";
    private static final String CLASS_DRY = "DRY";

    /**
     * Unlike the other constructors, this one sets no id, class path, class or parms.
     */
    public NbDINSensorType()
    {
    }

    /** A new dry contact type. */
    public NbDINSensorType(DryContactParms parms)
    {
        super(NEW_VARID, CLASSPATH);
        setParms(CLASS_DRY, parms.getStruct());
    }

    /** A new analog type of the given sensor class. */
    public NbDINSensorType(AnalogParms parms, String sensorClass)
    {
        super(NEW_VARID, CLASSPATH);
        setParms(sensorClass, parms.getStruct());
    }

    /** The edited dry contact type (same id, class path and flags) with new parameters. */
    public NbDINSensorType(NbDINSensorType type, DryContactParms parms)
    {
        super(type);
        // The copy keeps the source type's id, but the class is forced to DRY even when the source
        // was analog.
        setParms(CLASS_DRY, parms.getStruct());
    }

    /** The edited analog type (same id, class path and flags) with new parameters. */
    public NbDINSensorType(NbDINSensorType type, AnalogParms parms, String sensorClass)
    {
        super(type);
        setParms(sensorClass, parms.getStruct());
    }

    private void setParms(String sensorClass, StructType parms)
    {
        // Every constructor except the no-arg one goes through here, so a type built that way
        // always has both the class and parms fields set.
        getStruct().setString(FIELD_CLASS, sensorClass);
        getStruct().put(FIELD_PARMS, parms);
    }

    /** The parameters of a dry contact type; empty ones when the type has none. */
    public DryContactParms getDryContactParms()
    {
        StructType parms = (StructType) getStruct().get(FIELD_PARMS);
        // Reads the same parms field as getAnalogParms; which wrapper fits depends on the class
        // field.
        return (parms != null ? new DryContactParms(parms) : new DryContactParms());
    }

    /** The parameters of an analog type; empty ones when the type has none. */
    public AnalogParms getAnalogParms()
    {
        StructType parms = (StructType) getStruct().get(FIELD_PARMS);
        return (parms != null ? new AnalogParms(parms) : new AnalogParms());
    }
}
