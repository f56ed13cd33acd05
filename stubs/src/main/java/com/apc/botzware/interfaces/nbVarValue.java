// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the base of the typed variable values.
package com.apc.botzware.interfaces;

import java.io.Serializable;

/**
 * Base of all typed variable values. A value can be flagged null while keeping its type.
 */
public abstract class nbVarValue implements Serializable, Cloneable
{
    private boolean _isNull;

    public void setToNull()
    {
        _isNull = true;
    }

    public boolean isVarNull()
    {
        return _isNull;
    }

    /**
     * @return a deep copy of this value
     */
    public nbVarValue copy()
    {
        try
        {
            return (nbVarValue)clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain value, the empty string for a null value
     */
    protected abstract Object value();

    public String toString()
    {
        return _isNull ? "" : String.valueOf(value());
    }

    public boolean equals(Object obj)
    {
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        nbVarValue other = (nbVarValue)obj;
        if (_isNull || other._isNull)
        {
            return _isNull == other._isNull;
        }
        Object v = value();
        Object o = other.value();
        if (v instanceof short[])
        {
            return java.util.Arrays.equals((short[])v, (short[])o);
        }
        return v == null ? o == null : v.equals(o);
    }

    public int hashCode()
    {
        Object v = value();
        if (_isNull || v == null)
        {
            return 0;
        }
        return v instanceof short[] ? java.util.Arrays.hashCode((short[])v) : v.hashCode();
    }
}
