package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;

/**
 * DryContactParms are parameters about a dry contact sensor input.
 */
public class DryContactParms {
    /**
     * These names are the keys in the underlying struct.
     */
    private static final String FIELD_CLOSE_LABEL = "close_label";
    private static final String FIELD_CLOSE_OPEN_MSEC = "close_open_msec";
    private static final String FIELD_IS_NC = "is_nc";
    private static final String FIELD_OPEN_CLOSE_MSEC = "open_close_msec";
    private static final String FIELD_OPEN_LABEL = "open_label";
    private static final String FIELD_RESPONSE = "response";
    private static final String FIELD_SENSOR_LABEL = "sensor_label";

    private StructType _struct;

    /**
     * Construct from the given struct.
     */
    DryContactParms(StructType struct) {
        // Wraps an existing struct without adding defaults, so the response stays whatever the
        // struct already holds.
        _struct = struct;
    }

    /**
     * Construct empty parameters.
     */
    public DryContactParms() {
        // New parameters start with only the response set to "ALERT". Labels, times and the
        // normally-closed flag stay unset until their setters run.
        _struct = new StructType();
        _struct.setString(FIELD_RESPONSE, "ALERT");
    }

    /**
     * Set the sensor label.
     */
    public void setSensorLabel(String v) {
        // Labels are stored as NLS strings and read back through their plain string value.
        _struct.put(FIELD_SENSOR_LABEL, new NlsStringType(v));
    }

    /**
     * Set the label to use for an open event.
     */
    public void setOpenLabel(String v) {
        _struct.put(FIELD_OPEN_LABEL, new NlsStringType(v));
    }

    /**
     * Set the label to use for a close event.
     */
    public void setCloseLabel(String v) {
        _struct.put(FIELD_CLOSE_LABEL, new NlsStringType(v));
    }

    /**
     * Set the time for open before close event is generated.
     */
    public void setOpenCloseTime(int v) {
        // The times are milliseconds, as the key names say, and are stored as signed 32-bit
        // values.
        _struct.setInt32(FIELD_OPEN_CLOSE_MSEC, v);
    }

    /**
     * Set the time for close before open event is generated.
     */
    public void setCloseOpenTime(int v) {
        _struct.setInt32(FIELD_CLOSE_OPEN_MSEC, v);
    }

    /**
     * Set whether the dry contact is normally closed.
     */
    public void setNormallyClosed(boolean v) {
        _struct.putBool(FIELD_IS_NC, v);
    }

    /**
     * Get the sensor label.
     */
    public String getSensorLabel() {
        return _struct.getStringValue(FIELD_SENSOR_LABEL);
    }

    /**
     * Get the label to use for an open event.
     */
    public String getOpenLabel() {
        return _struct.getStringValue(FIELD_OPEN_LABEL);
    }

    /**
     * Get the label to use for a close event.
     */
    public String getCloseLabel() {
        return _struct.getStringValue(FIELD_CLOSE_LABEL);
    }

    /**
     * Get the time for open before close event is generated.
     */
    public int getOpenCloseTime() {
        return _struct.getInt32(FIELD_OPEN_CLOSE_MSEC);
    }

    /**
     * Get the time for close before open event is generated.
     */
    public int getCloseOpenTime() {
        return _struct.getInt32(FIELD_CLOSE_OPEN_MSEC);
    }

    /**
     * Return true if the dry contact is normally closed.
     */
    public boolean isNormallyClosed() {
        return _struct.getBoolean(FIELD_IS_NC);
    }

    /**
     * Return the struct used to keep these parameters.
     */
    protected StructType getStruct() {
        // Returns the live struct, not a copy.
        return _struct;
    }

}
