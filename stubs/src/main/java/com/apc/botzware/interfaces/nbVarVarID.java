// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding the id of another variable.
 */
public class nbVarVarID extends nbVarValue
{
    private String _value;

    public nbVarVarID(String value)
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
