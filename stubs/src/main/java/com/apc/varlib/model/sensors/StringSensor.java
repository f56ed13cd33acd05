// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// StringSensor, a sensor that reads text.
package com.apc.varlib.model.sensors;

public class StringSensor extends Sensor
{
    public SensorValue getSensorValue()
    {
        return new SensorValue<StringSensor>(this, (short)getSeverity().intValue(), getValue());
    }
}
