/*
 * Stores a device group's map layout in one persistent variable with two storage areas: the struct
 * value holds an editable flag and a points struct that maps each device id to its own struct of
 * x, y and an optional sensor id, while display settings, the group id and the sensor type live in
 * separate slots. The value and points structs are created lazily on first write, so every reader
 * handles their absence and falls back to null or false.
 */
package com.calvator.model.map;

import com.apc.botzware.interfaces.nbVarBoolean;
import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.apc.varlib.model.sensors.SensorType;

import java.awt.Point;

// nbCustomMap
// ---------------------------------------
// The CustomMap stores the locations of devices on a graphical
// map for a device group, along with the map's display settings.
public class CustomMap extends PersistentImpl<nbVarStruct> {

    public static final String CLASS_PATH = "/nbCustomMap";

    public static final String SLOT_DEVICE_GROUP_ID = "nbDeviceGroupID";

    // Fields stored inside the struct value.
    private static final String FIELD_EDITABLE              = "editable";
    /**
     * Key of the points struct inside the value; each of its entries is keyed by device id and is
     * itself a struct.
     */
    private static final String FIELD_POINTS                = "points";

    private static final String FIELD_X                     = "x";
    private static final String FIELD_Y                     = "y";
    // Display settings stored as slots; getters fall back to a default.
    private static final String FIELD_ICON_SIZE             = "iconSize";
    private static final String FIELD_ICON_WIDTH            = "iconWidth";
    private static final String FIELD_ICON_HEIGHT           = "iconHeight";
    private static final String FIELD_SHOW_LABELS           = "iconLabels";
    private static final String FIELD_SHOW_SENSOR_LABELS    = "iconSensorLabels";
    private static final String FIELD_LABEL_HORIZONTAL      = "iconLabelHorizontal";
    /**
     * Despite the SLOT prefix, SLOT_SENSORID is a field inside each device's struct in points, not
     * a slot on this object.
     */
    private static final String SLOT_SENSOR_TYPE            = "sensorType";
    private static final String SLOT_SENSORID               = "sensorId";
    
    /**
     * The sensor type slot is always written here, so a new map reports a temperature type until
     * setSensorType changes it.
     */
    public CustomMap() {
        setClassPath("/nbCustomMap");
        setId("nbCustomMap_*");
        // Make the default value type temperature
        setSensorType(SensorType.createTemperatureType());
    }

    public CustomMap(final String deviceGroupId, final boolean editable) {
        this();
        setDeviceGroupId(deviceGroupId);
        setEditable(editable);
    }

    public String getDeviceGroupId() {
        return getString(SLOT_DEVICE_GROUP_ID);
    }

    public void setDeviceGroupId(final String deviceGroupId) {
        // Written as a variable id but read back by getString.
        putVarId(SLOT_DEVICE_GROUP_ID, deviceGroupId);
    }

    /**
     * False when no value struct exists yet, which is the state of a map built with the
     * no-argument constructor.
     */
    public boolean isEditable() {
        nbVarStruct data = getValue();
        boolean result = false;
        if (null != data) {
            result = VarUtils.getStructBoolean(data, FIELD_EDITABLE);
        }
        return result;
    }

    public void setEditable(final boolean editable) {
        nbVarStruct data = getOrCreateValue();
        data.put(FIELD_EDITABLE, VarUtils.makeBoolean(editable));
    }
    
    /**
     * True once add or addSensorPair has created the points struct, even if it holds no devices.
     */
    public boolean hasPoints() {
        return getPoints() != null;
    }
    
    /**
     * Returns null unless the device's struct has both x and y; a device entered only through
     * addSensorPair has no coordinates and so yields null here.
     */
    public Point getPoint(final String deviceId) {
        nbVarStruct points = getPoints();
        
        if (points != null) {
            nbVarStruct device = (nbVarStruct) points.get(deviceId);
            if (device != null &&
                device.containsKey(FIELD_X) &&
                device.containsKey(FIELD_Y))
            {
                return new Point(VarUtils.getStructInt(device, FIELD_X),
                                 VarUtils.getStructInt(device, FIELD_Y));
            }
        }
        return null;
    }

    private nbVarStruct getPoints() {
        nbVarStruct data = getValue();
        if (null != data) {
            return (nbVarStruct) data.get(FIELD_POINTS);
        }
        return null;
    }
    
    /**
     * An existing device struct is reused, so a sensor id stored on it by addSensorPair survives a
     * move.
     */
    public void add(final String deviceId, final Point point) {
        nbVarStruct data = getOrCreateValue();
        
        nbVarStruct points = getPoints();
        if (null == points) {
            points = VarUtils.makeStruct(null);
            data.put(FIELD_POINTS, points);
        }
        
        nbVarStruct device = (nbVarStruct) points.get(deviceId);
        if (null == device) {
            device = VarUtils.makeStruct(null);
        }
        
        // Point keeps integer coordinates, so the cast from getX and getY loses nothing.
        device.put(FIELD_X, VarUtils.makeInt32((int) point.getX()));
        device.put(FIELD_Y, VarUtils.makeInt32((int) point.getY()));
        
        // Needed for a newly made device struct; for an existing one it stores the same object
        // again.
        points.put(deviceId, device);
    }

    /**
     * Creates and stores an empty struct value on first use so writers can put fields into it
     * directly.
     */
    private nbVarStruct getOrCreateValue() {
        nbVarStruct data = getValue();
        if (null == data) {
            data = VarUtils.makeStruct(null);
            setValue(data);
        }
        return data;
    }

    // Set methods take primitive values; get methods return the given
    // default when the slot has not been set.
    public void setUseLargeIcons(final boolean useLargeIcons) {
        putBool(FIELD_ICON_SIZE, useLargeIcons);
    }
    
    public boolean useLargeIcons() {
        return useLargeIcons(true);
    }
    
    /**
     * The cast assumes the slot holds a boolean; an unset slot returns defaultValue, and the
     * no-argument form uses true.
     */
    public boolean useLargeIcons(final boolean defaultValue) {
        nbVarBoolean resultVar = (nbVarBoolean) get(FIELD_ICON_SIZE);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    public void setIconWidth(final int iconWidth) {
        // Stored as a signed 32-bit value
        putInt32(FIELD_ICON_WIDTH, iconWidth);
    }
    
    public int getIconWidth() {
        return getIconWidth(125);
    }
    
    /**
     * Unset width falls back to defaultValue, 125 in the no-argument form; height works the same
     * way with 100.
     */
    public int getIconWidth(final int defaultValue) {
        nbVarInt32 resultVar = (nbVarInt32) get(FIELD_ICON_WIDTH);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    public void setIconHeight(final int iconHeight) {
        putInt32(FIELD_ICON_HEIGHT, iconHeight);
    }
    
    public int getIconHeight() {
        return getIconHeight(100);
    }
    
    public int getIconHeight(final int defaultValue) {
        nbVarInt32 resultVar = (nbVarInt32) get(FIELD_ICON_HEIGHT);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    public void setShowLabels(final boolean showLabels) {
        putBool(FIELD_SHOW_LABELS, showLabels);
    }
    
    public boolean getShowLabels() {
        return getShowLabels(true);
    }
    
    public boolean getShowLabels(final boolean defaultValue) {
        nbVarBoolean resultVar = (nbVarBoolean) get(FIELD_SHOW_LABELS);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    public void setShowSensorLabels(final boolean showSensorLabels) {
        putBool(FIELD_SHOW_SENSOR_LABELS, showSensorLabels);
    }
    
    public boolean getShowSensorLabels() {
        return getShowSensorLabels(true);
    }
    
    public boolean getShowSensorLabels(final boolean defaultValue) {
        nbVarBoolean resultVar = (nbVarBoolean) get(FIELD_SHOW_SENSOR_LABELS);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    public void setLabelHorizontal(final boolean labelHorizontal) {
        putBool(FIELD_LABEL_HORIZONTAL, labelHorizontal);
    }
    
    public boolean isLabelHorizontal() {
        return isLabelHorizontal(true);
    }
    
    public boolean isLabelHorizontal(final boolean defaultValue) {
        nbVarBoolean resultVar = (nbVarBoolean) get(FIELD_LABEL_HORIZONTAL);
        
        return (resultVar != null) ? (resultVar.getValue()) : (defaultValue);
    }

    /**
     * A null type is stored as a null-valued struct rather than by removing the slot, so the slot
     * stays present.
     */
    public void setSensorType(SensorType type) {
        if (type == null) {
            // If sensor type is null, we want to set it so its "null"
            nbVarStruct value = VarUtils.makeStruct(null);
            value.setToNull();
            put(SLOT_SENSOR_TYPE, value);
            return;
        }
        
        put(SLOT_SENSOR_TYPE, type.getStruct());
    }
    
    /**
     * Returns null only when the slot lookup itself returns null; otherwise the stored struct is
     * wrapped in a new SensorType.
     */
    public SensorType getSensorType() {
        SensorType sensorType = null;
        nbVarStruct value = (nbVarStruct)get(SLOT_SENSOR_TYPE);
        
        if(value != null) {
            sensorType = new SensorType(value);
        }
        return sensorType;
    }
    
    /**
     * Saves the relation between a given deviceId and a sensorId within the nbCustomMap variable 
     * in order to populate the layout tool on the frontend. 
     *    
     * @param deviceId - The id of the device we want to save the sensor to
     * @param sensorId - The id of the sensor we want to save. If null is passed as an argument the key
     * is removed from storage
     */
    public void addSensorPair(final String deviceId, final String sensorId) {
        nbVarStruct data = getOrCreateValue();
        nbVarStruct points = getPoints();
        
        if (null == points) {
            points = VarUtils.makeStruct(null);
            data.put(FIELD_POINTS, points);
        }
        
        // If we have already created points with the same deviceId, update the entry
        if (points.get(deviceId) != null) {
            if (sensorId != null) {
                ((nbVarStruct)points.get(deviceId)).put(SLOT_SENSORID, VarUtils.makeString(sensorId));
            } else {
                ((nbVarStruct)points.get(deviceId)).remove(SLOT_SENSORID);
            }
        } else {
            nbVarStruct device = VarUtils.makeStruct(null);
            // Removing from a fresh struct does nothing, so a null sensor id still adds an empty
            // device entry that getPoint and getSensorId both report as null.
            if (sensorId == null) {
                device.remove(SLOT_SENSORID);
            } else {
                device.put(SLOT_SENSORID, VarUtils.makeString(sensorId));
            }
            points.put(deviceId, device);
        }
    }
    
    /**
     * Returns the stored variable's toString form, or null when points, the device or its sensor
     * id is absent.
     */
    public String getSensorId(final String deviceId) {
        nbVarStruct points = getPoints();
        if (points != null) {
            nbVarStruct device = (nbVarStruct) points.get(deviceId);
            if (device != null && device.containsKey(SLOT_SENSORID)) {
                return device.get(SLOT_SENSORID).toString();
            }
        }
        return null;
    }
}
