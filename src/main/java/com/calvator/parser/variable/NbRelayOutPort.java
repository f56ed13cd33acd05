package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

/**
 * Class to handle CalvaTor relay output port object
 */
public class NbRelayOutPort extends NbPort {


	/**
     * Struct fields name for port def
     */
    public static final String SLOT_RELAY_SENSOR_DEF   = "nbRelayOutDef";

	private static final String FIELD_TYPEID = "typeid";


    /**
	 * Is this of the give sensor type.
	 *
	 * @param   type  Sensor type
	 * @return  true if this port has the given type.
	 */
	public boolean isType(NbRelayOutType type) {
		// Throws if type or its id is null; a port without a definition gives null from getTypeId
		// and never matches.
		return type.getId().equals(getTypeId());
	}


	/**
	 * Get the sensor type ID.
	 *
	 * @return  Type ID, or null if no relay output definition is set
	 */
	public String getTypeId() {
		StructType struct = (StructType)get(SLOT_RELAY_SENSOR_DEF);
		if (struct != null) {
			return struct.getStringValue(FIELD_TYPEID);
		}
		return null;
	}

	/**
	 * Set the relay output type, or remove it when null.
	 *
	 */
    public void setRelayOutType(NbRelayOutType type) {
    	if(type != null) {
	    	// The type's own struct is changed and stored by reference, so the type id field is
	    	// also written into that type's value.
	    	StructType struct = (StructType)type.getValue();
	    	// The id is written as a varid; getTypeId reads it back as its string value.
	    	struct.put(FIELD_TYPEID, new VaridType(type.getId()));
	    	put(SLOT_RELAY_SENSOR_DEF, struct);
		}
		else {
			remove(SLOT_RELAY_SENSOR_DEF);
		}
    }

    public String getSensorClass() {
        StructType struct = (StructType)get(SLOT_RELAY_SENSOR_DEF);
        if(struct != null) {
            return struct.getStringValue("class");
        }
        return null;
    }

    /**
     * @return StructType This returns the struct that holds relayout definition information.
     */
    public StructType getRelayOutDefinition () {
    	return (StructType) get(SLOT_RELAY_SENSOR_DEF);
    }

	/**
	 * Compare the default labels of the ports
	 *
	 * @return  -1, 0 and 1 of the comparison
	 */
	 public int compareTo(Object obj) {
		// Casting means comparing with a different class throws ClassCastException rather than
		// returning a value.
		NbRelayOutPort port = (NbRelayOutPort)obj;
		return NLSComparator.getInstance().compare(getDefaultLabel(), port.getDefaultLabel());
	 }

}
