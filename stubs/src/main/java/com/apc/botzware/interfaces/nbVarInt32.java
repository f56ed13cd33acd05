// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a signed 32-bit integer.
 */
public class nbVarInt32 extends nbVarValue
{
    private int _value;

    public nbVarInt32(int value)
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
