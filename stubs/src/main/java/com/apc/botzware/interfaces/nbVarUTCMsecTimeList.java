// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.List;

/**
 * A list of nbVarUTCMsecTime values.
 */
public class nbVarUTCMsecTimeList extends nbVarList<nbVarUTCMsecTime>
{
    public nbVarUTCMsecTimeList(List<nbVarUTCMsecTime> items)
    {
        super(items);
    }
}
