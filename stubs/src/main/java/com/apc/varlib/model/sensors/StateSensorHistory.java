// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// StateSensorHistory, the states a sensor read over a time span.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarInt32;
import com.calvator.parser.Severity;

/** Readings as state indexes; a negative index marks a time the sensor was unplugged. */
public class StateSensorHistory extends SensorHistory
{
    private int[] _values;

    public StateSensorHistory(String deviceId, String sensorId, long[] times, int[] values)
    {
        super(deviceId, sensorId, times);
        _values = values;
    }

    public int[] getValues()
    {
        return _values;
    }

    public void setValues(int[] values)
    {
        _values = values;
    }

    public SensorValue getSensorValue(Sensor sensor, int index)
    {
        nbVarInt32 value = new nbVarInt32(_values[index]);
        if (_values[index] < 0)
        {
            value.setToNull();
        }
        return new StateSensorValue((StateSensor)sensor, (short)Severity.NONE.intValue(), value);
    }
}
