// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorHistory, the values a sensor read over a time span.
package com.apc.varlib.model.sensors;

import java.io.Serializable;

/**
 * The readings of one sensor: their times, ascending, and (in the subclasses) their values, one
 * per time. Readings of the history carry no severity.
 */
public abstract class SensorHistory implements Serializable
{
    private String _deviceId;
    private String _sensorId;
    private long[] _times;

    protected SensorHistory(String deviceId, String sensorId, long[] times)
    {
        _deviceId = deviceId;
        _sensorId = sensorId;
        _times = times;
    }

    public String getDeviceId()
    {
        return _deviceId;
    }

    public String getSensorId()
    {
        return _sensorId;
    }

    public long[] getTimes()
    {
        return _times;
    }

    public void setTimes(long[] times)
    {
        _times = times;
    }

    public int size()
    {
        return _times == null ? 0 : _times.length;
    }

    public long getTime(int index)
    {
        return _times[index];
    }

    /** @return the reading at the index, as a value of the given sensor */
    public abstract SensorValue getSensorValue(Sensor sensor, int index);
}
