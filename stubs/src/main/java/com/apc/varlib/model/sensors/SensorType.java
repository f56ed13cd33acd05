// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorType, a kind of sensor (temperature, humidity, ...).
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.VarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A kind of sensor, kept in a struct: its class path and label. A sensor is of the type when its
 * class path is the type's or a sub-class of it. Types are equal when their class paths are.
 */
public class SensorType implements Serializable
{
    public static final String FIELD_CLASS_PATH = "classpath";
    public static final String FIELD_LABEL = "label";

    /** the class path under which the table view's own columns (device, enclosure, alert) live */
    public static final String TABLE_CLASS_PATH = "/nbc";

    private nbVarStruct _struct;

    public SensorType(nbVarStruct struct)
    {
        _struct = struct;
    }

    public SensorType(Sensor sensor)
    {
        this(sensor.getClassPath(), sensor.getTypeLabel());
    }

    private SensorType(String classPath, String label)
    {
        _struct = VarUtils.makeStruct(null);
        _struct.put(FIELD_CLASS_PATH, VarUtils.makeString(classPath));
        _struct.put(FIELD_LABEL, VarUtils.makeString(label));
    }

    public static SensorType createTemperatureType()
    {
        return new SensorType("/nbSensor/nbNumSensor/nbTempSensor", "Temperature");
    }

    /** @return the types the table view shows when the user has chosen none */
    public static List<SensorType> createDefaultTableViewTypes()
    {
        List<SensorType> types = new ArrayList<SensorType>();
        types.add(createTemperatureType());
        types.add(new SensorType("/nbSensor/nbNumSensor/nbHumidSensor", "Humidity"));
        return types;
    }

    public nbVarStruct getStruct()
    {
        return _struct;
    }

    private String getField(String name)
    {
        if (_struct == null)
        {
            return null;
        }
        nbVarValue v = _struct.get(name);
        return (v == null || v.isVarNull()) ? null : v.toString();
    }

    public String getClassPath()
    {
        return getField(FIELD_CLASS_PATH);
    }

    public String getLabel()
    {
        return getField(FIELD_LABEL);
    }

    public boolean isType(Sensor sensor)
    {
        String cp = getClassPath();
        String sensorCp = sensor.getClassPath();
        return cp != null && sensorCp != null && (sensorCp.equals(cp) || sensorCp.startsWith(cp + "/"));
    }

    /** @return true for a column type of the table view itself, not a kind of sensor */
    public boolean isTableSensor()
    {
        String cp = getClassPath();
        return cp != null && cp.startsWith(TABLE_CLASS_PATH + "/");
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof SensorType))
        {
            return false;
        }
        String cp = getClassPath();
        String other = ((SensorType)obj).getClassPath();
        return cp == null ? other == null : cp.equals(other);
    }

    public int hashCode()
    {
        String cp = getClassPath();
        return cp == null ? 0 : cp.hashCode();
    }

    public String toString()
    {
        return getLabel();
    }
}
