// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding an unsigned 32-bit integer, held in a long.
 */
public class nbVarUInt32 extends nbVarValue
{
    private long _value;

    public nbVarUInt32(long value)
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
