// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// LabeledPersistentImpl, a persistent object with a display label.
package com.apc.varlib.impl;

import com.apc.botzware.interfaces.nbVarValue;

/**
 * A persistent object whose label is kept in the nbLabel slot.
 */
public class LabeledPersistentImpl<T extends nbVarValue> extends PersistentImpl<T>
{
    public static final String SLOT_LABEL = "nbLabel";

    public String getLabel()
    {
        return getString(SLOT_LABEL);
    }

    public void setLabel(String label)
    {
        putString(SLOT_LABEL, label);
    }
}
