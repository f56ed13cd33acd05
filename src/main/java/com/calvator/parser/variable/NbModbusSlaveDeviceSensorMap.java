/*
 * Gives index- and field-based access to a variable whose value is a list of sensor entries, each
 * a struct keyed by the FIELD_ constants, plus one separate integer slot for excluded sensors.
 * Register ids are read and written per list index, and sensor ids are gathered across the whole
 * list. The excluded-sensor value is read through get() rather than from the list.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.List;

public class NbModbusSlaveDeviceSensorMap extends Variable {

    public final static String FIELD_DATA_LENGTH = "nbDataLength";
    public final static String FIELD_SENSOR_ID = "nbSensorID";
    public final static String FIELD_REGISTER_ID = "nbRegisterID";
    public final static String FIELD_METASLOT_ID = "nbMetaSlotID";
    public final static String FIELD_METASLOT_TYPE = "nbMetaSlotType";
    public final static String FIELD_REGISTER_ACCESS = "nbRegisterAccess";

    public final static String META_SLOT_EXCLUDED_SENSORS = "nbExcludedSensors";

    protected static final String CLASSPATH = "/nbModbusSlave/nbModbuSlaveDeviceSensorMap";

    public NbModbusSlaveDeviceSensorMap() {
        super();
    }

    /**
     * Does nothing if the index yields no entry; no setValue call follows, so the change is made
     * only on the entry object the list returned.
     */
    public void setRegisterId(int structIndex, int registerId) {
        final StructListType structList = (StructListType) getValue();
        StructType struct_entry = structList.get(structIndex);
        if (struct_entry != null) {
            struct_entry.setInt32(FIELD_REGISTER_ID, registerId);
        }
    }

    public int getRegisterId(int structIndex) {
        // -1 marks an index that yields no entry.
        int result = -1;
        final StructListType structList = (StructListType) getValue();
        StructType struct_entry = structList.get(structIndex);
        if (struct_entry != null) {
           result = struct_entry.getInt32(FIELD_REGISTER_ID);
        }

        return result;
    }

    /**
     * Skips null entries and entries without nbSensorID, so the result may be shorter than the
     * list.
     */
    public List<String> getSensorIdList() {
         List<String> result_list = new ArrayList<String>();

        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);

            if (struct_entry != null) {
                String sensor_id = struct_entry.getString(FIELD_SENSOR_ID);
                if (sensor_id != null) {
                    result_list.add(sensor_id);
                }
            }
        }

        return result_list;
    }

    public int getExcludedSensors()
    {
    	Int32Type data = (Int32Type) get(META_SLOT_EXCLUDED_SENSORS);
    	if (data != null)
    	{
    		return data.getValue();
    	}
    	// 0 is returned when the slot is absent.
    	return 0;
    }
}
