// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

/**
 * A value holding a string of octets, one per short.
 */
public class nbVarOctetString extends nbVarValue
{
    private short[] _value;

    public nbVarOctetString(short[] value)
    {
        _value = value;
    }

    public short[] getValue()
    {
        return _value;
    }

    protected Object value()
    {
        return _value;
    }

    public String toString()
    {
        return isVarNull() ? "" : java.util.Arrays.toString(_value);
    }

    protected Object clone() throws CloneNotSupportedException
    {
        nbVarOctetString copy = (nbVarOctetString)super.clone();
        copy._value = _value == null ? null : _value.clone();
        return copy;
    }
}
