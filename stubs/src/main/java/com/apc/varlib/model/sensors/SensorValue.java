// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorValue, a value a sensor read, with its severity.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarDouble;
import com.apc.botzware.interfaces.nbVarFloat;
import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarUInt32;
import com.apc.botzware.interfaces.nbVarValue;
import com.calvator.parser.Severity;

import java.io.Serializable;
import java.util.Map;

/**
 * A reading of a sensor and the severity it had. A reading without a value (none, or flagged
 * null) means the sensor was unplugged. Readings sort by value, numbers as numbers and others by
 * their text, unplugged ones last.
 */
public class SensorValue<T extends Sensor> implements Serializable, Comparable
{
    private T _sensor;
    private short _severity;
    private nbVarValue _value;

    public SensorValue(T sensor, short severity)
    {
        this(sensor, severity, null);
    }

    public SensorValue(T sensor, short severity, nbVarValue value)
    {
        _sensor = sensor;
        _severity = severity;
        _value = value;
    }

    public T getSensor()
    {
        return _sensor;
    }

    public Severity getSeverity()
    {
        return Severity.getInstance(_severity);
    }

    protected nbVarValue getVarValue()
    {
        return _value;
    }

    public boolean isUnplugged()
    {
        return _value == null || _value.isVarNull();
    }

    /** @return the value as the user sees it, "" when unplugged */
    public String getDisplayValue(Map<String, Units> units)
    {
        return isUnplugged() ? "" : _value.toString();
    }

    /** @return the value without units */
    public String getValue(Map<String, Units> units)
    {
        return getDisplayValue(units);
    }

    public int compareTo(Object obj)
    {
        SensorValue<?> other = (SensorValue<?>)obj;
        if (isUnplugged() || other.isUnplugged())
        {
            return Boolean.compare(isUnplugged(), other.isUnplugged());
        }
        Double a = toNumber(_value);
        Double b = toNumber(other._value);
        if (a != null && b != null)
        {
            return a.compareTo(b);
        }
        return _value.toString().compareTo(other._value.toString());
    }

    /** @return the number a numeric value holds, or null for a value of another type */
    static Double toNumber(nbVarValue v)
    {
        if (v instanceof nbVarDouble)
        {
            return ((nbVarDouble)v).getValue();
        }
        else if (v instanceof nbVarFloat)
        {
            return (double)((nbVarFloat)v).getValue();
        }
        else if (v instanceof nbVarInt32)
        {
            return (double)((nbVarInt32)v).getValue();
        }
        else if (v instanceof nbVarUInt32)
        {
            return (double)((nbVarUInt32)v).getValue();
        }
        else if (v instanceof nbVarInt64)
        {
            return (double)((nbVarInt64)v).getValue();
        }
        return null;
    }
}
