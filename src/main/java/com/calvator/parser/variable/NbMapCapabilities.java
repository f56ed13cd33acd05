/*
 * Read-only view of map limits held in the variable's struct (pixel limit, size sample, allowed
 * map types and formats), plus a licensing slot on the variable.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StringListType;

/**
 * Variable used to report the map capabilities.
 */
public class NbMapCapabilities extends Variable {

    private static final String FIELD_MAX_PIXELS        = "max_pixels";
    private static final String FIELD_MAX_SIZE_SAMPLE   = "max_dim_sample";
    private static final String FIELD_MAP_TYPES         = "map_types";
    private static final String FIELD_MAP_FORMATS       = "map_fmts";
    /**
     * Same slot name as in NbLicensableFunc, but there an absent slot reads false while here it
     * reads true.
     */
    private static final String SLOT_IS_LICENSED        = "nbIsLicensed";

    public int getMaxPixels() {
        return this.getStruct().getInt(FIELD_MAX_PIXELS);
    }

    public String getMaxSizeSample() {
        return this.getStruct().getStringValue(FIELD_MAX_SIZE_SAMPLE);
    }

    public String[] getMapTypes() {
        // No null guard: an absent field makes the call throw NullPointerException, and
        // getMapFormats behaves the same.
        return ((StringListType)getStruct().get(FIELD_MAP_TYPES)).toStringArray();
    }

    public String[] getMapFormats() {
        return ((StringListType)getStruct().get(FIELD_MAP_FORMATS)).toStringArray();
    }

    public boolean isLicensed() {
        BoolType data = (BoolType) get(SLOT_IS_LICENSED);
        if (data != null) {
            return data.getValue();
        }
        // if no licensing slot is reported, assume the capabilities are licensed
        return true;
    }
}
