package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

/**
 * Represents an AirLink output port
 *
 */
public class NbAlinkOutputPort extends NbPort
{
    /**
     * Public so that callers can refer to the relay output definition slot.
     */
    public static final String SLOT_RELAY_SENSOR_DEF = "nbRelayOutDef";

    /* field names for the struct contained in the slot nbRelayOutDef */
    private static final String FIELD_TYPEID= "typeid";

    /**
     * Returns true if this port is of the specified output type.
     *
     * @param type
     * @return
     */
    public boolean isType(NbRelayOutType type)
    {
        // Throws on a null type and returns false when no definition is set.
        return type.getId().equals(getTypeId());
    }

    /**
     * Returns the ID of the output type of this port. The ID can be passed to the NbRelayOutType
     * to retrieve a full discription of the type.
     *
     * @return the id of the output type of the port
     */
    @Override
    public String getTypeId()
    {
        String rc = null;
        StructType struct = (StructType) get(SLOT_RELAY_SENSOR_DEF);
        if (struct != null)
        {
            rc = struct.getStringValue(FIELD_TYPEID);
        }
        return rc;
    }

    /**
     * Sets the output type property of the port definition
     *
     * @param type
     * @return
     */
    public void setRelayOutType(NbRelayOutType type)
    {
        if (type != null)
        {
            // Adds typeid to the type's struct in place, then shares that struct with this port.
            StructType struct = (StructType) type.getValue();
            struct.put(FIELD_TYPEID, new VaridType(type.getId()));
            put(SLOT_RELAY_SENSOR_DEF, struct);
        }
        else
        {
            // A null type removes the definition slot.
            remove(SLOT_RELAY_SENSOR_DEF);
        }
    }

    /**
     * Returns the sensor class assigned to this port.
     *
     * @return a string that identifies the class of the sensor, such as "temperature"
     */
    public String getSensorClass()
    {
        String rc = null;
        StructType struct = (StructType) get(SLOT_RELAY_SENSOR_DEF);
        if (struct != null)
        {
            rc = struct.getStringValue("class");
        }
        return rc;
    }

    /**
     * Returns the struct that defines the sensor on this port
     *
     * @return struct that defines the sensor on this port
     */
    public StructType getRelayOutDefinition()
    {
        return (StructType) get(SLOT_RELAY_SENSOR_DEF);
    }

    @Override
    public int compareTo(Object obj)
    {
        // Compares only with other output ports, by their locale-aware default label.
        NbAlinkOutputPort port = (NbAlinkOutputPort)obj;
        return NLSComparator.getInstance().compare(getDefaultLabel(), port.getDefaultLabel());
    }

}
