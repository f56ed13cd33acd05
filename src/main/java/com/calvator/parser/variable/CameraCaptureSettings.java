package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

/**
 * CameraCaptureSettings contains the parameters that control how pictures are captured by a Candid Camera.
 */
public class CameraCaptureSettings {
    /**
     * These names are the keys in the underlying struct, so renaming one changes which stored
     * field is read or written.
     */
    private static final String FIELD_MODE = "mode";
    private static final String FIELD_PAN_X = "pan_x";
    private static final String FIELD_PAN_Y = "pan_y";
    private static final String FIELD_NUM_PIX = "num_pix";
    private static final String FIELD_INTERVAL = "interval";
    private static final String FIELD_DELAY = "delay";
    private static final String FIELD_NUM_PRE_PIX = "num_pre_pix";
    private static final String FIELD_DURATION = "duration";
    private static final String FIELD_PRE_EVENT_DURATION = "pre_event_duration";

    /**
     * The settings object is only a view over this struct. Every setter writes straight into it,
     * and getStruct hands back the same object.
     */
    private StructType _struct;

    /**
     * Construct empty settings.
     */
    public CameraCaptureSettings() {
        // Starts with an empty struct, so no field has a value until a setter writes it.
        this(new StructType());
    }

    /**
     * Construct from the given struct.
     */
    CameraCaptureSettings(StructType struct) {
        _struct = struct;
    }

    /**
     * Get the capture mode.
     */
    public int getMode() {
        return _struct.getInt(FIELD_MODE);
    }

    /**
     * Set the capture mode.
     */
    public void setMode(int value) {
        _struct.setUInt32(FIELD_MODE, value);
    }

    /**
     * Get the pan horizontal angle.
     */
    public int getPanX() {
        return _struct.getInt(FIELD_PAN_X);
    }

    /**
     * Set the pan horizontal angle.
     */
    public void setPanX(int value) {
        // The pan angles are written as signed 32-bit values so negative angles are kept. Every
        // other field here is written as unsigned.
        _struct.setInt32(FIELD_PAN_X, value);
    }

    /**
     * Get the pan verticle angle.
     */
    public int getPanY() {
        return _struct.getInt(FIELD_PAN_Y);
    }

    /**
     * Set the pan verticle angle.
     */
    public void setPanY(int value) {
        _struct.setInt32(FIELD_PAN_Y, value);
    }

    /**
     * Get the total number of pictures to capture.
     */
    public int getTotalNumPictures() {
        return _struct.getInt(FIELD_NUM_PIX);
    }

    /**
     * Set the total number of pictures to capture.
     */
    public void setTotalNumPictures(int value) {
        _struct.setUInt32(FIELD_NUM_PIX, value);
    }

    /**
     * Get the interval between pictures.
     */
    public int getInterval() {
        return _struct.getInt(FIELD_INTERVAL);
    }

    /**
     * Set the interval between pictures.
     */
    public void setInterval(int value) {
        _struct.setUInt32(FIELD_INTERVAL, value);
    }

    /**
     * Get the delay before starting the capture.
     */
    public int getDelay() {
        return _struct.getInt(FIELD_DELAY);
    }

    /**
     * Set the delay before starting the capture.
     */
    public void setDelay(int value) {
        _struct.setUInt32(FIELD_DELAY, value);
    }

    /**
     * Get the number of pictures to fetch before a trigger of the event.
     */
    public int getNumPrePictures() {
        return _struct.getInt(FIELD_NUM_PRE_PIX);
    }

    /**
     * Set the number of pictures to fetch before a trigger of the event.
     */
    public void setNumPrePictures(int value) {
        _struct.setUInt32(FIELD_NUM_PRE_PIX, value);
    }

    /**
     * Get the total duration - same as total num pictures times the interval.
     */
    public int getTotalDuration() {
        // The duration is a separate stored field. Changing the picture count or the interval does
        // not update it, so the caller keeps it in step: 10 pictures at an interval of 5 gives 50.
        return _struct.getInt(FIELD_DURATION);
    }
    /**
     * Writes the duration as an unsigned 32-bit value, independently of the picture count and
     * interval.
     */
    public void setTotalDuration(int v) {
        _struct.setUInt32(FIELD_DURATION, v);
    }
    
    /**
     * Get the pre event duration - used for motion detection events
     */
    public int getPreDuration() {
        return _struct.getInt(FIELD_PRE_EVENT_DURATION);
    }

    /**
     * Set the pre event duration - used for motion detection events
     */
    public void setPreDuration(int v) {
        _struct.setUInt32(FIELD_PRE_EVENT_DURATION, v);
    }

    /**
     * Get the struct used by these camera capture settings.
     */
    public StructType getStruct() {
        // Returns the live struct, so changes made through it show up in these settings.
        return _struct;
    }
}
