// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a string.
 */
public class nbVarString extends nbVarValue
{
    private String _value;

    public nbVarString(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
