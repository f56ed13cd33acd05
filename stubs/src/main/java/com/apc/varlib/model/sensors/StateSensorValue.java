// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// StateSensorValue, a state a sensor read.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarValue;

import java.util.Map;

public class StateSensorValue extends SensorValue<StateSensor>
{
    public StateSensorValue(StateSensor sensor, short severity, nbVarValue value)
    {
        super(sensor, severity, value);
    }

    /** @return the index of the state */
    public int intValue()
    {
        return ((nbVarInt32)getVarValue()).getValue();
    }

    /** @return the name of the state, "" when unplugged */
    public String getDisplayValue(Map<String, Units> units)
    {
        return isUnplugged() ? "" : getSensor().getEnumValue(intValue());
    }
}
