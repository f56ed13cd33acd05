// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorFormat, how the values of a sensor are shown.
package com.apc.varlib.model.sensors;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * The units of a sensor's values and the printf format (as "%.1f") its numbers are shown with.
 */
public class SensorFormat implements Serializable
{
    private String _unitsId;
    private String _printfFormat;

    public SensorFormat(String unitsId, String printfFormat)
    {
        _unitsId = unitsId;
        _printfFormat = printfFormat;
    }

    /** @return the id of the units, or null for values without units */
    public String getUnitsId()
    {
        return _unitsId;
    }

    /** @return the number as the printf format gives it, or in the locale's number format */
    public String format(double value)
    {
        return _printfFormat != null ? String.format(_printfFormat, value)
                                     : NumberFormat.getInstance().format(value);
    }
}
