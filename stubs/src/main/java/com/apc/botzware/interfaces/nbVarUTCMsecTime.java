// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a time in milliseconds since 1970 (UTC).
 */
public class nbVarUTCMsecTime extends nbVarValue
{
    private long _value;

    public nbVarUTCMsecTime(long value)
    {
        _value = value;
    }

    public long getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
