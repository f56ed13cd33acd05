// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a float.
 */
public class nbVarFloat extends nbVarValue
{
    private float _value;

    public nbVarFloat(float value)
    {
        _value = value;
    }

    public float getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
