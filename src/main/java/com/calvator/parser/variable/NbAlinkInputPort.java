package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

/**
 * Represents an AirLink DIN sensor port.
 *
 */
public class NbAlinkInputPort extends NbPort
{
    /**
     * Public so that callers can read or watch the sensor definition slot directly.
     */
    public static final String SLOT_ALINK_INPUT_DEF = "nbDINSensorDef";

    /* field names for the struct contained in the slot nbDINSensorDef */
    private static final String FIELD_TYPEID = "typeid";

    private static final String SLOT_SUPPORTS_AVG = "nbDINSupportsAverage";
    private static final String SLOT_SUPPORTS_RMS = "nbDINSupportsRMS";
    private static final String SLOT_SUPPORTS_DRY = "nbDINSupportsDryContact";
    private static final String SLOT_SUPPORTS_4TO20 = "nbDINSupports4to20mA";
    private static final String SLOT_SUPPORTS_ALINK4TO20 = "nbDINSupportsAlink4to20mA";


    /**
     * Returns true if this port is of the specified input type.
     *
     * @param type
     * @return
     */
    public boolean isType(NbDINSensorType type)
    {
        // Throws if the given type is null; returns false when no definition is set, because
        // getTypeId() then returns null.
        return type.getId().equals(getTypeId());
    }

    /**
     * Returns the ID of the type of this port. The ID can be passed to the NbDINSensorType
     * to retrieve a full discription of the type.
     *
     * @return the id of the port type
     */
    @Override
    public String getTypeId()
    {
        // Null means no sensor definition has been assigned to this port yet.
        String rc = null;
        StructType struct = (StructType) get(SLOT_ALINK_INPUT_DEF);
        if (struct != null)
        {
            rc = struct.getStringValue(FIELD_TYPEID);
        }
        return rc;
    }

    /**
     * Sets the sensor type property of the port definition
     *
     * @param type
     * @return
     */
    public void setDINSensorType(NbDINSensorType type)
    {
        if (type != null)
        {
            // The type's own struct is changed in place and then stored, so the type object and
            // this port share it afterwards.
            StructType struct = (StructType) type.getValue();
            struct.put(FIELD_TYPEID, new VaridType(type.getId()));
            put(SLOT_ALINK_INPUT_DEF, struct);
        }
        else
        {
            // A null type clears the definition, and getTypeId() then returns null.
            remove(SLOT_ALINK_INPUT_DEF);
        }
    }

    /**
     * Returns the struct that defines the sensor on this port
     *
     * @return struct that defines the sensor on this port
     */
    public StructType getDINSensorDefinition()
    {
        return (StructType) get(SLOT_ALINK_INPUT_DEF);
    }

    /**
     * Returns the sensor class assigned to this port.
     *
     * @return a string that identifies the class of the sensor, such as "temperature"
     */
    public String getSensorClass()
    {
        String rc = null;
        StructType struct = (StructType) get(SLOT_ALINK_INPUT_DEF);
        if (struct != null)
        {
            // The "class" key is read from the same definition struct that holds typeid.
            rc = struct.getStringValue("class");
        }
        return rc;
    }

    /**
     * Returns true if the port supports computing the average of the input values
     * over an interval.
     *
     * @return true if average computations are supported
     */
    public boolean supportsAverage()
    {
        // An absent slot counts as supported, so older devices that lack the slot still allow
        // averaging.
        boolean rc = true;
        BoolType data = (BoolType) get(SLOT_SUPPORTS_AVG);
        if (data != null)
        {
            rc = data.getValue();
        }
        return rc;
    }

    /**
     * Returns true if the port supports computing the RMS of the input values
     * over an interval.
     *
     * @return true if RMS computations are supported
     */
    public boolean supportsRMS()
    {
        boolean rc = true;
        BoolType data = (BoolType) get(SLOT_SUPPORTS_RMS);
        if (data != null)
        {
            rc = data.getValue();
        }
        return rc;
    }

    /**
     * Returns true if the port supports computing the number of edges
     * (rising or falling) of the input values over an interval.
     *
     * @return true if dry contact computations are supported
     */
    public boolean supportsDryContact()
    {
        boolean rc = true;
        BoolType data = (BoolType) get(SLOT_SUPPORTS_DRY);
        if (data != null)
        {
            rc = data.getValue();
        }
        return rc;
    }

    /**
     * Returns true if the port supports the 4 to 20mA mode.
     *
     * @return true if the 4 to 20mA mode is supported
     */
    public boolean supports4to20mA()
    {
        // Unlike the average, RMS and dry-contact checks, an absent slot here means not supported.
        boolean rc = false;
        BoolType data = (BoolType) get(SLOT_SUPPORTS_4TO20);
        if (data != null)
        {
            rc = data.getValue();
        }
        return rc;
    }

    /**
     * Returns true if the port supports the airlink 4 to 20mA mode
     * @return
     */
    public boolean supportsAlink4to20mA()
    {
        // Also false when the slot is absent.
        boolean rc = false;
        BoolType data = (BoolType) get(SLOT_SUPPORTS_ALINK4TO20);
        if (data != null)
        {
            rc = data.getValue();
        }
        return rc;
    }

    @Override
    public int compareTo(Object obj)
    {
        // Throws ClassCastException for any other kind of port; ports sort by their default label,
        // in locale order.
        NbAlinkInputPort port = (NbAlinkInputPort)obj;
        return NLSComparator.getInstance().compare(getDefaultLabel(), port.getDefaultLabel());
    }


}
