// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// NumberSensorValue, a number a sensor read.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarValue;

import java.util.Map;

/**
 * A number read by a sensor, as stored: in the sensor's own units, which are the metric ones for
 * sensors that have both. The user sees it in the alternate units when his preference asks for
 * them.
 */
public class NumberSensorValue extends SensorValue<NumberSensor>
{
    public NumberSensorValue(NumberSensor sensor, short severity, nbVarValue value)
    {
        super(sensor, severity, value);
    }

    /** @return the number as stored, NaN when unplugged */
    public double doubleValueInMetric()
    {
        return isUnplugged() ? Double.NaN : toNumber(getVarValue()).doubleValue();
    }

    /** @return the number in the units the user sees */
    public double doubleValue(Map<String, Units> units)
    {
        return toDisplay(units, getSensor(), doubleValueInMetric());
    }

    public String getValue(Map<String, Units> units)
    {
        return isUnplugged() ? "" : getSensor().getFormat().format(doubleValue(units));
    }

    public String getDisplayValue(Map<String, Units> units)
    {
        return isUnplugged() ? "" : format(getSensor(), doubleValueInMetric(), units, true);
    }

    /**
     * @param value a number in the sensor's own units, or null
     * @param convert true to show it in the units the user sees, false to show it as it is
     * @return the number as the sensor formats it, with the short label of its units; "" for null
     */
    public static String getValue(Map<String, Units> units, Sensor sensor, Double value, boolean convert)
    {
        return value == null ? "" : format(sensor, value.doubleValue(), units, convert);
    }

    private static String format(Sensor sensor, double value, Map<String, Units> units, boolean convert)
    {
        Units u = convert ? sensor.getDisplayUnits(units) : sensor.getUnits(units);
        String text = sensor.getFormat().format(convert ? toDisplay(units, sensor, value) : value);
        return (u == null || u.getShortLabel() == null) ? text : text + ' ' + u.getShortLabel();
    }

    /** @return the number given in the units the user sees back in the sensor's own units */
    public static double convertValueToMetric(Map<String, Units> units, Sensor sensor, double value)
    {
        Units u = sensor.getUnits(units);
        return (u != null && u.needsConversion()) ? u.convertBack(value) : value;
    }

    private static double toDisplay(Map<String, Units> units, Sensor sensor, double value)
    {
        Units u = sensor.getUnits(units);
        return (u != null && u.needsConversion()) ? u.convert(value, false) : value;
    }
}
