// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// StateSensor, a sensor that reads one of a list of states.
package com.apc.varlib.model.sensors;

import com.apc.botzware.interfaces.nbVarString;
import com.apc.botzware.interfaces.nbVarStringList;

/**
 * A sensor whose value is the index of its state in the list of state names (the enum slot).
 */
public class StateSensor extends Sensor
{
    public static final String SLOT_ENUM = "enum";

    public SensorValue getSensorValue()
    {
        return new StateSensorValue(this, (short)getSeverity().intValue(), getValue());
    }

    /** @return the names of the states, in index order */
    public String[] getEnum()
    {
        nbVarStringList list = (nbVarStringList)get(SLOT_ENUM);
        if (list == null)
        {
            return new String[0];
        }
        String[] names = new String[list.size()];
        int i = 0;
        for (nbVarString name : list)
        {
            names[i++] = name.getValue();
        }
        return names;
    }

    /** @return the name of the state, or the index itself when the list has no such state */
    public String getEnumValue(int index)
    {
        String[] names = getEnum();
        return (index >= 0 && index < names.length) ? names[index] : String.valueOf(index);
    }
}
