/*
 * Holds NTP settings: an enable flag and three server strings in the variable's struct, each with
 * a getter and a setter. A separate pool slot holds three more server strings that can only be
 * read. The pool values come from a nested struct fetched with get, so they are independent of the
 * ntp1–ntp3 fields even though they use the same keys.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

public class NbNTPSettings extends Variable {

    private static final String FIELD_ENABLE = "enable";
    private static final String FIELD_NTP1 = "ntp1";
    private static final String FIELD_NTP2 = "ntp2";
    private static final String FIELD_NTP3 = "ntp3";
    
    private static final String SLOT_POOL = "nbNTPServerPool";

    public NbNTPSettings() {
        // Passes two fixed strings to the parent constructor, so every instance starts with the
        // same values for them.
        super("nbNTP", "/nbNTPSettings");
    }

    public boolean isEnabled() {
        return getStruct().getBoolean(FIELD_ENABLE);
    }
    public void setEnabled(boolean v) {
        getStruct().putBool(FIELD_ENABLE, v);
    }

    public String getNtp1() {
        return getStruct().getStringValue(FIELD_NTP1);
    }
    public void setNtp1(String ntp) {
        getStruct().setString(FIELD_NTP1, ntp);
    }

    public String getNtp2() {
        return getStruct().getStringValue(FIELD_NTP2);
    }
    public void setNtp2(String ntp) {
        getStruct().setString(FIELD_NTP2, ntp);
    }

    public String getNtp3() {
        return getStruct().getStringValue(FIELD_NTP3);
    }
    public void setNtp3(String ntp) {
        getStruct().setString(FIELD_NTP3, ntp);
    }

    public String getPoolNtp1() {
        return getPoolValue(FIELD_NTP1);
    }
    public String getPoolNtp2() {
        return getPoolValue(FIELD_NTP2);
    }
    public String getPoolNtp3() {
        return getPoolValue(FIELD_NTP3);
    }
    
    /**
     * Returns null when the pool slot is absent, so callers must handle null as well as whatever
     * getStringValue returns for a missing key.
     */
    private String getPoolValue(String field) {
        StructType struct = (StructType)get(SLOT_POOL);
        if (struct != null) {
            return struct.getStringValue(field);
        }
        
        return null;        
    }
}
