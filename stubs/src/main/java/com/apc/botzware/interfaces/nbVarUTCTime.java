// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a time in seconds since 1970 (UTC).
 */
public class nbVarUTCTime extends nbVarValue
{
    private int _value;

    public nbVarUTCTime(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
