// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorValue, a value a sensor read, with its severity.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarValue;
import com.calvator.parser.Severity;

import java.io.Serializable;
import java.util.Map;

/**
 * A reading of a sensor and the severity it had. A reading without a value (none, or flagged
 * null) means the sensor was unplugged.
 */
public class SensorValue<T extends Sensor> implements Serializable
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
}
