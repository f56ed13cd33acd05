// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Units, the units of sensor values and their conversion.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarDouble;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.LabeledPersistentImpl;

/**
 * Units of measure, known by their id. Units that are metric, or not, may name alternate units
 * with a scale and an offset (alternate = value * scale + add), used when the user's preference
 * differs.
 */
public class Units extends LabeledPersistentImpl<nbVarValue>
{
    public static final String SLOT_SHORT_LABEL = "shortlabel";
    public static final String SLOT_IS_METRIC = "ismetric";
    public static final String SLOT_ALTERNATE = "alternate";
    public static final String SLOT_ALTERNATE_ADD = "alternate_add";
    public static final String SLOT_ALTERNATE_SCALE = "alternate_scale";

    public String getUid()
    {
        return getId();
    }

    public String getShortLabel()
    {
        return getString(SLOT_SHORT_LABEL);
    }

    public boolean isMetric()
    {
        return getBool(SLOT_IS_METRIC);
    }

    /** @return the id of the alternate units, or null */
    public String getAltUid()
    {
        return getString(SLOT_ALTERNATE);
    }

    /**
     * @return true if values in these units are shown in the alternate units: the units' metric
     *         flag differs from the user's preference and there are alternate units
     */
    public boolean needsConversion()
    {
        return com.apc.isxc.util.Units.isMetric() != isMetric() && getAltUid() != null;
    }

    /** @return the value in the alternate units; a rate of change is only scaled */
    public double convert(double value, boolean rateOfChange)
    {
        if (getAltUid() == null)
        {
            return value;
        }
        value *= getDouble(SLOT_ALTERNATE_SCALE);
        return rateOfChange ? value : value + getDouble(SLOT_ALTERNATE_ADD);
    }

    /** @return the value given in the alternate units back in these units */
    public double convertBack(double value)
    {
        if (getAltUid() == null)
        {
            return value;
        }
        return (value - getDouble(SLOT_ALTERNATE_ADD)) / getDouble(SLOT_ALTERNATE_SCALE);
    }

    private double getDouble(String slot)
    {
        nbVarDouble v = (nbVarDouble)get(slot);
        return v == null ? 0 : v.getValue();
    }
}
