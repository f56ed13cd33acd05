// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.List;

/**
 * A list of nbVarNLSString values.
 */
public class nbVarNLSStringList extends nbVarList<nbVarNLSString>
{
    public nbVarNLSStringList(List<nbVarNLSString> items)
    {
        super(items);
    }
}
