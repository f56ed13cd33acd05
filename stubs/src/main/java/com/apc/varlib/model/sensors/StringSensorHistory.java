// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// StringSensorHistory, the texts a sensor read over a time span.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarString;
import com.calvator.parser.Severity;

/** Readings as texts; null marks a time the sensor was unplugged. */
public class StringSensorHistory extends SensorHistory
{
    private String[] _values;

    public StringSensorHistory(String deviceId, String sensorId, long[] times, String[] values)
    {
        super(deviceId, sensorId, times);
        _values = values;
    }

    public String[] getValues()
    {
        return _values;
    }

    public void setValues(String[] values)
    {
        _values = values;
    }

    public SensorValue getSensorValue(Sensor sensor, int index)
    {
        nbVarString value = new nbVarString(_values[index]);
        if (_values[index] == null)
        {
            value.setToNull();
        }
        return new SensorValue<Sensor>(sensor, (short)Severity.NONE.intValue(), value);
    }
}
