// Stand-in for the maker's com.apc.botzware.interfaces value types, which no registry serves:
// the typed variable values.
package com.apc.botzware.interfaces;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A value holding named fields, each a value of its own; fields keep the order they were put in.
 */
public class nbVarStruct extends nbVarValue
{
    private LinkedHashMap<String, nbVarValue> _fields = new LinkedHashMap<String, nbVarValue>();

    public nbVarStruct(Map<String, ? extends nbVarValue> fields)
    {
        if (fields != null)
        {
            _fields.putAll(fields);
        }
    }

    public nbVarValue get(String name)
    {
        return _fields.get(name);
    }

    public nbVarValue put(String name, nbVarValue value)
    {
        return _fields.put(name, value);
    }

    public nbVarValue remove(String name)
    {
        return _fields.remove(name);
    }

    public boolean containsKey(String name)
    {
        return _fields.containsKey(name);
    }

    public Set<String> keySet()
    {
        return _fields.keySet();
    }

    protected Object value()
    {
        return _fields;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        nbVarStruct copy = (nbVarStruct)super.clone();
        copy._fields = new LinkedHashMap<String, nbVarValue>();
        for (Map.Entry<String, nbVarValue> e : _fields.entrySet())
        {
            copy._fields.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
        }
        return copy;
    }
}
