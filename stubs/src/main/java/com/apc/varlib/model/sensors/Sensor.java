// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Sensor, a sensor of a device as the central server keeps it.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.LabeledPersistentImpl;
import com.calvator.parser.Severity;

import java.util.Map;

/**
 * A sensor: its present reading is the value, its other data are slots. The id is the sensor's
 * global id; the class path is the appliance's sensor class path (as
 * /nbSensor/nbNumSensor/nbTempSensor).
 */
public abstract class Sensor extends LabeledPersistentImpl<nbVarValue>
{
    public static final String SLOT_POD_ID = "podId";
    public static final String SLOT_SEVERITY = "severity";
    public static final String SLOT_EXTERNAL = "isExternal";
    public static final String SLOT_STATUS = "isStatus";
    public static final String SLOT_LOGON_ERROR = "isLogonError";
    public static final String SLOT_NO_SMOOTH = "noSmooth";
    public static final String SLOT_TYPE_LABEL = "typeLabel";
    public static final String SLOT_UNITS_ID = "unitsId";
    public static final String SLOT_PRINTF_FORMAT = "printfFormat";

    /**
     * @return the sensor's own label, or the label of its kind when it has none
     */
    public static String getLabel(Sensor sensor)
    {
        String label = sensor.getLabel();
        return (label != null && label.length() > 0) ? label : sensor.getTypeLabel();
    }

    /** @return the present value, as it was read */
    public abstract SensorValue getSensorValue();

    /** @return the id of the enclosure the sensor belongs to */
    public String getPodId()
    {
        return getString(SLOT_POD_ID);
    }

    public Severity getSeverity()
    {
        return get(SLOT_SEVERITY) == null ? Severity.NONE : Severity.getInstance(getInt(SLOT_SEVERITY));
    }

    /** @return true for a sensor plugged into the appliance from outside */
    public boolean isExternal()
    {
        return getBool(SLOT_EXTERNAL);
    }

    /** @return true for the status sensor of a post-only appliance */
    public boolean isStatus()
    {
        return getBool(SLOT_STATUS);
    }

    public boolean isLogonErrorSensor()
    {
        return getBool(SLOT_LOGON_ERROR);
    }

    /** @return true if the sensor's graph must be drawn in steps */
    public boolean isNoSmooth()
    {
        return getBool(SLOT_NO_SMOOTH);
    }

    /** @return the label of the sensor's kind (as "Temperature"), or its own label */
    public String getTypeLabel()
    {
        String label = getString(SLOT_TYPE_LABEL);
        return label != null ? label : getLabel();
    }

    public SensorFormat getFormat()
    {
        return new SensorFormat(getString(SLOT_UNITS_ID), getString(SLOT_PRINTF_FORMAT));
    }

    /** @return the sensor's units, or null */
    public Units getUnits(Map<String, Units> units)
    {
        String id = getString(SLOT_UNITS_ID);
        return id == null ? null : units.get(id);
    }

    /**
     * @return the units the user sees the values in: the alternate ones when they apply, or null
     */
    public Units getDisplayUnits(Map<String, Units> units)
    {
        Units u = getUnits(units);
        return (u != null && u.needsConversion()) ? units.get(u.getAltUid()) : u;
    }

    /** @return the short label of the units the user sees the values in, "" when there are none */
    public String getUnitsShortLabel(Map<String, Units> units)
    {
        Units u = getDisplayUnits(units);
        return (u == null || u.getShortLabel() == null) ? "" : u.getShortLabel();
    }
}
