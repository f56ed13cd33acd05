// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a boolean.
 */
public class nbVarBoolean extends nbVarValue
{
    private boolean _value;

    public nbVarBoolean(boolean value)
    {
        _value = value;
    }

    public boolean getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
