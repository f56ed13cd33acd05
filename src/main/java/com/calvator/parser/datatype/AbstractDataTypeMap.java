package com.calvator.parser.datatype;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map of names to DataType values with typed get and put helpers. Each typed getter returns a
 * zero, false or null default when the key is absent, and throws ClassCastException when the
 * stored value is of another type.
 */
public abstract class AbstractDataTypeMap implements com.calvator.parser.datatype.DataTypeMap, Cloneable
{
    private Map<String, DataType> _map = new HashMap<String, DataType>();

    /** Retrieves DataType with key name, returning the i32 value */
    public int getInt(String name)
    {
        // Any NumberType is accepted here, so a stored double or i64 is narrowed to int by that
        // type's intValue().
        NumberType slot = (NumberType)get(name);
        if (slot != null) {
            return slot.intValue();
        }
        return 0;
    }

    /** Retrieves DataType with key name, returning the u32 value */
    public long getUInt32(String name)
    {
        // Only a UInt32Type is accepted; an Int32Type stored under the same name makes this cast
        // throw.
        UInt32Type slot = (UInt32Type)get(name);
        if (slot != null) {
            return slot.getValue();
        }
        return 0;
    }

    /** Puts a new DataType value (an Int32Type) with key name */
    public void putInt32(String name, int value)
    {
        put(name, new Int32Type(value));
    }

    /** Puts a new DataType value (an UInt32Type) with key name */
    public void putUInt32(String name, long value)
    {
        put(name, new UInt32Type(value));
    }

    /** Puts a new DataType value (an Int64Type) with key name */
    public void putInt64(String name, long value)
    {
        put(name, new Int64Type(value));
    }

    /** Retrieves DataType with key name, returning the i64 value */
    public long getInt64(String name)
    {
        Int64Type slot = (Int64Type)get(name);
        if (slot != null) {
            return slot.getValue();
        }
        return 0;
    }

    /** Retrieves DataType with key name, returning the float value */
    public float getFloat(String name)
    {
        FloatType slot = (FloatType)get(name);
        if (slot != null) {
            return slot.getValue();
        } else {
            return 0.0f;
        }
    }

    /** Puts a new DataType value (a FloatType) with key name */
    public void putFloat(String name, float value)
    {
        put(name, new FloatType(value));
    }

    /** Retrieves DataType with key name, returning the double value */
    public double getDouble(String name)
    {
        DoubleType slot = (DoubleType)get(name);
        if (slot != null) {
            return slot.getValue();
        } else {
            return 0.0;
        }
    }

    /** Puts a new DataType value (a DoubleType) with key name */
    public void putDouble(String name, double value)
    {
        put(name, new DoubleType(value));
    }



    /** Retrieves DataType with key name, returning the boolean value */
    public boolean getBool(String name)
    {
        BoolType slot = (BoolType)get(name);
        if (slot != null) {
            return slot.getValue();
        }
        return false;
    }

    /** Puts a new DataType value (a BoolType) with key name */
    public void putBool(String name, boolean value)
    {
        // Stores the shared TRUE or FALSE instance, so the stored value cannot be changed
        // afterwards through setStringValue or setNull.
        put(name, BoolType.valueOf(value));
    }

    /** Retrieves DataType with key name, returning the string value or null */
    public String getString(String name)
    {
        return getString(name, null);
    }

    /** Retrieves DataType with key name, returning the string value or the given default */
    public String getString(String name, String defaultValue)
    {
        // Works for any stored type, because every DataType supplies a string form.
        com.calvator.parser.datatype.DataType slot = get(name);
        if (slot != null) {
            return slot.getStringValue();
        }
        return defaultValue;
    }

    /** Puts a new DataType value (a StringType) with key name */
    public void putString(String name, String value)
    {
        put(name, new StringType(value));
    }

    /** Retrieves DataType with key name, returning the string value or null */
    public String getNlsString(String name)
    {
        return getNlsString(name, null);
    }

    /** Retrieves DataType with key name, returning the string value or the
     *  given default */
    public String getNlsString(String name, String defaultValue)
    {
        // Reads the same way as getString; the stored value does not have to be an NlsStringType.
        com.calvator.parser.datatype.DataType slot = get(name);
        if (slot != null) {
            return slot.getStringValue();
        }
        return defaultValue;
    }

    /** Puts a new DataType value (a NlsStringType) with key name */
    public void putNlsString(String name, String value)
    {
        put(name, new com.calvator.parser.datatype.NlsStringType(value));
    }

    /** Puts a new DataType value (a VaridType) with key name */
    public void putVarId(String name, String varid)
    {
        put(name, new com.calvator.parser.datatype.VaridType(varid));
    }

    /** {@inheritDoc} */
    public int size()
    {
        return _map.size();
    }

    /** {@inheritDoc} */
    public boolean isEmpty()
    {
        return _map.isEmpty();
    }

    /** {@inheritDoc} */
    public boolean containsKey(Object key)
    {
        return _map.containsKey(key);
    }

    /** {@inheritDoc} */
    public boolean containsValue(Object value)
    {
        return _map.containsValue(value);
    }

    /** {@inheritDoc} */
    public com.calvator.parser.datatype.DataType get(Object key)
    {
        return _map.get(key);
    }

    /** {@inheritDoc} */
    public DataType put(String key, DataType value)
    {
        return _map.put(key, value);
    }

    /** {@inheritDoc} */
    public DataType remove(Object key)
    {
        return _map.remove(key);
    }

    /** {@inheritDoc} */
    public void putAll(Map<? extends String, ? extends DataType> map)
    {
        _map.putAll(map);
    }

    /** {@inheritDoc} */
    public void clear()
    {
        _map.clear();
    }

    /** {@inheritDoc} */
    public Set<String> keySet()
    {
        // Returns the live key set of the map, so removing a key through it removes the entry from
        // this map.
        return _map.keySet();
    }

    /** {@inheritDoc} */
    public Collection<DataType> values()
    {
        return _map.values();
    }

    /** {@inheritDoc} */
    public Set<Map.Entry<String, DataType>> entrySet()
    {
        return _map.entrySet();
    }

    /** Compares for equals, assuming equality if reference identity or
     *  both are AbstractDataTypeMaps and the map contents are equal */
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractDataTypeMap) {
            // Compares only the backing maps, so two different subclasses holding equal entries
            // are equal. Keep hashCode in line with this.
            return _map.equals(((AbstractDataTypeMap)obj)._map);
        }
        return false;
    }

    public int hashCode()
    {
        return _map.hashCode();
    }

    public Object clone()
    {
        try {
            // The shallow copy would share _map with this object, so a new map is needed below.
            AbstractDataTypeMap result = (AbstractDataTypeMap)super.clone();
            result._map = new HashMap<String, DataType>(size());
            if (!isEmpty()) {
                for (Map.Entry<String, DataType> entry : entrySet()) {
                    // Only the map is new; the DataType values are shared, so changing a value in
                    // one map also changes it in the clone.
                    result._map.put(entry.getKey(), entry.getValue());
                }
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new Error();
        }
    }
}
