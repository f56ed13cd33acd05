package com.calvator.parser.datatype;

import java.util.Map;

/**
 * Map of value names to typed data values, which can be written out as XML.
 */
public interface DataTypeMap extends Map<String, DataType>
{
    /**
     * Returns the XML form of the whole map.
     */
    public String toXml();

    /** Retrieves DataType with key name, returning the i32 value */
    public int getInt(String name);
    /** Retrieves DataType with key name, returning the u32 value */
    public long getUInt32(String name);
    /** Puts a new DataType value (an Int32Type) with key name */
    public void putInt32(String name, int value);
    /** Puts a new DataType value (an UInt32Type) with key name */
    public void putUInt32(String name, long value);

    /** Retrieves DataType with key name, returning the boolean value */
    public boolean getBool(String name);
    /** Puts a new DataType value (a BoolType) with key name */
    public void putBool(String name, boolean value);

    /** Retrieves DataType with key name, returning the string value or null */
    public String getString(String name);
    /** Puts a new DataType value (a StringType) with key name */
    public void putString(String name, String value);

    /** Puts a new DataType value (a VaridType) with key name */
    public void putVarId(String name, String varid);
}
