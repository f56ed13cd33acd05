// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a double.
 */
public class nbVarDouble extends nbVarValue
{
    private double _value;

    public nbVarDouble(double value)
    {
        _value = value;
    }

    public double getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }
}
