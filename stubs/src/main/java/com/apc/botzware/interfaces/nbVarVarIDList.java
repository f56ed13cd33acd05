// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.List;

/**
 * A list of nbVarVarID values.
 */
public class nbVarVarIDList extends nbVarList<nbVarVarID>
{
    public nbVarVarIDList(List<nbVarVarID> items)
    {
        super(items);
    }
}
