// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// DeviceImageSet, a named set of device icons.
package com.apc.varlib.model.devices;

import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.LabeledPersistentImpl;

public class DeviceImageSet extends LabeledPersistentImpl<nbVarValue>
{
    public static final String SLOT_NBC_ICON = "nbcIcon";

    /** @return the name of the set's icon on the central server */
    public String getNBCIcon()
    {
        return getString(SLOT_NBC_ICON);
    }
}
