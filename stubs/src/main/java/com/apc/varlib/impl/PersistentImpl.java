// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// PersistentImpl, a persistent object holding its value and named slots.
package com.apc.varlib.impl;

import com.apc.botzware.interfaces.nbVarBoolean;
import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarString;
import com.apc.botzware.interfaces.nbVarUInt32;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.varlib.Persistent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A persistent object: id, class path, a value of type T and named slots holding typed values.
 * The typed getters return the default of their type (null, false, 0) for an absent or null slot.
 */
public class PersistentImpl<T extends nbVarValue> implements Persistent, Serializable, Cloneable
{
    private String _id;
    private String _classPath;
    private T _value;
    private LinkedHashMap<String, nbVarValue> _slots = new LinkedHashMap<String, nbVarValue>();

    public String getId()
    {
        return _id;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public String getClassPath()
    {
        return _classPath;
    }

    public void setClassPath(String classPath)
    {
        _classPath = classPath;
    }

    public T getValue()
    {
        return _value;
    }

    public void setValue(T value)
    {
        _value = value;
    }

    public nbVarValue get(String slot)
    {
        return _slots.get(slot);
    }

    public void put(String slot, nbVarValue value)
    {
        _slots.put(slot, value);
    }

    private nbVarValue getSet(String slot)
    {
        nbVarValue v = _slots.get(slot);
        return (v == null || v.isVarNull()) ? null : v;
    }

    public String getString(String slot)
    {
        nbVarValue v = getSet(slot);
        return v == null ? null : v.toString();
    }

    public void putString(String slot, String value)
    {
        put(slot, new nbVarString(value));
    }

    public void putVarId(String slot, String varId)
    {
        put(slot, new nbVarVarID(varId));
    }

    public boolean getBool(String slot)
    {
        nbVarValue v = getSet(slot);
        return v != null && ((nbVarBoolean)v).getValue();
    }

    public void putBool(String slot, boolean value)
    {
        put(slot, new nbVarBoolean(value));
    }

    public int getInt(String slot)
    {
        nbVarValue v = getSet(slot);
        return v == null ? 0 : v instanceof nbVarUInt32 ? (int)((nbVarUInt32)v).getValue() : ((nbVarInt32)v).getValue();
    }

    public void putInt32(String slot, int value)
    {
        put(slot, new nbVarInt32(value));
    }

    public long getUInt32(String slot)
    {
        nbVarValue v = getSet(slot);
        return v == null ? 0 : ((nbVarUInt32)v).getValue();
    }

    public void putUInt32(String slot, long value)
    {
        put(slot, new nbVarUInt32(value & 0xFFFFFFFFL));
    }

    /**
     * @return a deep copy: the copy's value and slots can be changed without touching this object
     */
    @SuppressWarnings("unchecked")
    public PersistentImpl<T> clone()
    {
        try
        {
            PersistentImpl<T> copy = (PersistentImpl<T>)super.clone();
            copy._value = _value == null ? null : (T)_value.copy();
            copy._slots = new LinkedHashMap<String, nbVarValue>();
            for (Map.Entry<String, nbVarValue> e : _slots.entrySet())
            {
                copy._slots.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
