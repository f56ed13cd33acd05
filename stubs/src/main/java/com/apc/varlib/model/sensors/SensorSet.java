// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SensorSet, a named set of sensors of an appliance.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.botzware.interfaces.nbVarVarIDList;
import com.apc.varlib.impl.LabeledPersistentImpl;

/**
 * A set of sensors, its value the list of their ids. Sets sort by sort priority, then by label.
 */
public class SensorSet extends LabeledPersistentImpl<nbVarVarIDList> implements Comparable<SensorSet>
{
    public static final String SLOT_SORT_PRIO = "sortPrio";

    public boolean contains(Sensor sensor)
    {
        if (getValue() != null)
        {
            for (nbVarVarID id : getValue())
            {
                if (id.getValue().equals(sensor.getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSortPrio()
    {
        return getInt(SLOT_SORT_PRIO);
    }

    public void setSortPrio(int prio)
    {
        putInt32(SLOT_SORT_PRIO, prio);
    }

    public int compareTo(SensorSet other)
    {
        int rc = Integer.compare(getSortPrio(), other.getSortPrio());
        if (rc == 0)
        {
            String a = getLabel() == null ? "" : getLabel();
            String b = other.getLabel() == null ? "" : other.getLabel();
            rc = a.compareToIgnoreCase(b);
        }
        return rc;
    }

    public String toString()
    {
        return getLabel();
    }
}
