// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Location, the location fields of a device.
package com.apc.varlib.model.devices;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarValue;

import java.io.Serializable;

/**
 * The location of a device: a struct of fields under upper-case ids (LOCATION, CONTACT, SYSNAME,
 * CITY, ...), the same as the appliance's location struct.
 */
public class Location implements Serializable, Locatable
{
    private nbVarStruct _struct;

    public Location(nbVarStruct struct)
    {
        _struct = struct;
    }

    /** @return true if no field holds a value */
    public boolean isEmpty()
    {
        for (String id : _struct.keySet())
        {
            if (getDisplayValue(id) != null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @param field a field id, in any letter case
     * @return the field's text, or null when it is absent or empty
     */
    public String getDisplayValue(String field)
    {
        nbVarValue v = _struct.get(field.toUpperCase());
        if (v == null || v.isVarNull() || v.toString().length() == 0)
        {
            return null;
        }
        return v.toString();
    }

    public String getName()
    {
        return getDisplayValue("SYSNAME");
    }

    public String getContact()
    {
        return getDisplayValue("CONTACT");
    }

    public String getGenericLocation()
    {
        return getDisplayValue("LOCATION");
    }
}
