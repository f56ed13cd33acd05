// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.List;

/**
 * A list of nbVarString values.
 */
public class nbVarStringList extends nbVarList<nbVarString>
{
    public nbVarStringList(List<nbVarString> items)
    {
        super(items);
    }
}
