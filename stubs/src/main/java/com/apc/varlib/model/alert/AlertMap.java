// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// AlertMap, a map image that shows where an alert happened.
package com.apc.varlib.model.alert;

import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.LabeledPersistentImpl;

/** A labelled image; maps sort by label and are equal when their ids are. */
public class AlertMap extends LabeledPersistentImpl<nbVarValue> implements Comparable<AlertMap>
{
    private byte[] _map;

    /** @return the image file's bytes */
    public byte[] getMap()
    {
        return _map;
    }

    public void setMap(byte[] map)
    {
        _map = map;
    }

    public int compareTo(AlertMap other)
    {
        String a = getLabel() == null ? "" : getLabel();
        String b = other.getLabel() == null ? "" : other.getLabel();
        return a.compareToIgnoreCase(b);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AlertMap))
        {
            return false;
        }
        String id = ((AlertMap)obj).getId();
        return getId() == null ? id == null : getId().equals(id);
    }

    public int hashCode()
    {
        return getId() == null ? 0 : getId().hashCode();
    }

    public String toString()
    {
        return getLabel();
    }
}
