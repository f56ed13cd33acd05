// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a signed 64-bit integer.
 */
public class nbVarInt64 extends nbVarValue
{
    private long _value;

    public nbVarInt64(long value)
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
