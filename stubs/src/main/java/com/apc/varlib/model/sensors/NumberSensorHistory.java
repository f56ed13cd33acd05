// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// NumberSensorHistory, the numbers a sensor read over a time span.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarDouble;
import com.calvator.parser.Severity;

/** Readings as numbers in the sensor's own units; NaN marks a time the sensor was unplugged. */
public class NumberSensorHistory extends SensorHistory
{
    private double[] _values;

    public NumberSensorHistory(String deviceId, String sensorId, long[] times, double[] values)
    {
        super(deviceId, sensorId, times);
        _values = values;
    }

    public double[] getValues()
    {
        return _values;
    }

    public void setValues(double[] values)
    {
        _values = values;
    }

    public SensorValue getSensorValue(Sensor sensor, int index)
    {
        nbVarDouble value = new nbVarDouble(_values[index]);
        if (Double.isNaN(_values[index]))
        {
            value.setToNull();
        }
        return new NumberSensorValue((NumberSensor)sensor, (short)Severity.NONE.intValue(), value);
    }
}
