// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// NumberSensor, a sensor that reads numbers.
package com.apc.varlib.model.sensors;

public class NumberSensor extends Sensor
{
    public SensorValue getSensorValue()
    {
        return new NumberSensorValue(this, (short)getSeverity().intValue(), getValue());
    }
}
