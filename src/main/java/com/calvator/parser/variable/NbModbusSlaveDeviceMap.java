/*
 * Wraps a variable whose value is a list of structs, each tying an enclosure id (nbEncID) to a
 * slave address (nbSlaveAddr) and a sensor map id (nbSensorMapID). Every method casts getValue()
 * to StructListType and walks the entries in list order. Lookups by enclosure id stop at the first
 * matching entry, so with duplicate ids only the first is read or written. Readers fall back to 0,
 * an empty string or an empty list when nothing matches, and the one writer updates the matching
 * entry and then stores the list back through setValue.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

import java.util.ArrayList;
import java.util.List;

public class NbModbusSlaveDeviceMap extends Variable {

    private static final String FIELD_SENSOR_MAP_ID = "nbSensorMapID";
    private static final String FIELD_SLAVE_ADDR_ID = "nbSlaveAddr";
    private static final String FIELD_ENC_ID = "nbEncID";

    protected static final String CLASSPATH = "/nbModbusSlave/nbModbuSlaveDeviceMap";

    public NbModbusSlaveDeviceMap() {
        super();
    }

    /**
     * Collects the enclosure id of each entry in list order and skips entries without nbEncID, so
     * the result can be shorter than the struct list; an empty struct list gives an empty result.
     */
    public List getEnclosureGuiIdList() {
        List<String> enclosure_list = new ArrayList<String>();
        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);
            final VaridType varid = (VaridType) struct_entry.get(FIELD_ENC_ID);
            if (varid != null) {
                enclosure_list.add(varid.getValue());
            }
        }

        return enclosure_list;
    }

    /**
     * Starts from 0 and keeps it unless the first entry whose nbEncID equals encId carries a slave
     * address; for entries A→5 and B→7, asking for B returns 7.
     */
    public int getSlaveAddrByEnclosureId(String encId) {
        int id = 0;
        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);
            final String nbEncID = ((VaridType) struct_entry.get(FIELD_ENC_ID)).getValue();
            if (nbEncID.equals(encId)) {
                final Int32Type int32 = (Int32Type) struct_entry.get(FIELD_SLAVE_ADDR_ID);
                if (int32 != null) {
                    id = int32.getValue();
                }
                // Stops at the first match even when that entry had no address, so later entries
                // with the same id are never consulted.
                break;
            }
        }

        return id;
    }

    /**
     * Keeps list order and duplicates, so two entries with address 3 give [3, 3]; entries without
     * nbSlaveAddr add nothing.
     */
    public List<Integer> getSlaveIdsInUse() {
        List<Integer> idsInUse = new ArrayList<Integer>();
        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);
            final Int32Type int32 = (Int32Type) struct_entry.get(FIELD_SLAVE_ADDR_ID);
            if (int32 != null) {
                idsInUse.add(new Integer(int32.getValue()));
            }
        }

        return idsInUse;
    }

    /**
     * Follows the same first-match search as getSlaveAddrByEnclosureId, but reads nbSensorMapID
     * and falls back to an empty string instead of 0.
     */
    public String getSensorMapIdByEnclosureId(String encId) {
        String sensorMap = "";
        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);
            final String nbEncID = ((VaridType) struct_entry.get(FIELD_ENC_ID)).getValue();
            if (nbEncID.equals(encId)) {
                final VaridType varid = (VaridType) struct_entry.get(FIELD_SENSOR_MAP_ID);
                if (varid != null) {
                    sensorMap = varid.getValue();
                }
                break;
            }
        }

        return sensorMap;
    }

    /**
     * Changes only the first entry whose nbEncID equals encId; entries without an enclosure id are
     * skipped, and when nothing matches nothing is written.
     */
    public void setSlaveAddrByEnclosureId(String encId, int addr) {
        final StructListType structList = (StructListType) getValue();
        for (int i = 0; i < structList.size(); i++) {
            StructType struct_entry = structList.get(i);
            final VaridType varid = (VaridType) struct_entry.get(FIELD_ENC_ID);
            if (varid != null) {
                final String nbEncID = varid.getValue();
                if (nbEncID.equals(encId)) {
                    struct_entry.setInt32(FIELD_SLAVE_ADDR_ID, addr);
                    // Sets the entry back into the list and then sets the list as the variable's
                    // value again, so the new address is part of what getValue returns.
                    structList.set(i, struct_entry);
                    setValue(structList);
                    break;
                }
            }
        }
    }
}
