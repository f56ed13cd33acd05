/*
 * Gives typed get and set access to the fields of a struct, a map from field id to DataType held
 * by the base class. Getters cast the stored value and return 0, false or null when the field is
 * absent; setters update an existing holder in place or create and put a new one. toXml writes
 * every field as a struct-element carrying its id, wrapping the field's own XML. A struct has no
 * string or time value of its own.
 */
package com.calvator.parser.datatype;

public class StructType extends AbstractDataTypeMap implements DataType
{
    /**
    * Returns the string value of the field with the given fieldId,
    * or null if the field is not present.
    */
    public String getStringValue( String fieldId )
    {
        DataType data = get( fieldId );
        if ( data != null ) {
            return data.getStringValue();
        }
        return null;
    }

    public void setString( String fieldId, String value )
    {
        // The cast throws ClassCastException if the field holds a different type; an existing
        // holder is changed in place, so any other reference to it sees the new value.
        StringType data = ( StringType ) get( fieldId );
        if ( data == null ) {
            data = new StringType();
            put( fieldId, data );
        }
        data.setValue( value );
    }

    public void setNlsString( String fieldId, String value )
    {
        NlsStringType data = ( NlsStringType ) get( fieldId );
        if ( data == null ) {
            data = new NlsStringType();
            put( fieldId, data );
        }
        data.setValue( value );
    }

    /**
     * Gives the same result as getBool.
     */
    public boolean getBoolean( String fieldId )
    {
        BoolType data = ( BoolType ) get( fieldId );
        if ( data != null ) {
            return data.getValue();
        }
        return false;
    }

    public double getDouble( String fieldId )
    {
        // Needs a DoubleType; a field stored as some other numeric type fails the cast.
        DoubleType data = ( DoubleType ) get( fieldId );
        if ( data != null ) {
            return data.getValue();
        }
        return 0.0;
    }

    public int getInt( String fieldID )
    {
        // Accepts any NumberType and truncates through intValue; for example a UInt32Type holding
        // 4294967295 comes back as -1.
        NumberType num = (NumberType) get( fieldID );
        if ( num != null ) return num.intValue();
        else return 0;
    }

    public int getInt32( String fieldId )
    {
        Int32Type data = ( Int32Type ) get( fieldId );
        if ( data != null ) {
            return data.getValue();
        }
        return 0;
    }

    public void setInt32( String fieldId, int value )
    {
        Int32Type data = ( Int32Type ) get( fieldId );
        if ( data == null ) {
            data = new Int32Type();
            put( fieldId, data );
        }
        data.setValue( value );
    }

    public boolean getBool( String fieldId )
    {
        boolean result = false;
        BoolType bool = ( BoolType ) get( fieldId );
        if ( bool != null ) {
            result = bool.getValue();
        }
        return result;
    }

    public void setBool( String fieldId, boolean value )
    {
        // The parsers hand out the shared BoolType.TRUE and FALSE, which must not be changed.
        put( fieldId, BoolType.valueOf( value ) );
    }

    /**
    * Returns values as a Java <code>long</code> data type.
    */
    public long getUInt32( String fieldId )
    {
        // Returns a long, so values above Integer.MAX_VALUE keep their size, unlike getInt.
        UInt32Type data = ( UInt32Type ) get( fieldId );
        if ( data != null ) {
            return data.getValue();
        }
        return 0;
    }

    public void setUInt32( String fieldId, long value )
    {
        UInt32Type data = ( UInt32Type ) get( fieldId );
        if ( data == null ) {
            data = new UInt32Type();
            put( fieldId, data );
        }
        data.setValue( value );
    }

    public Number getNumber( String fieldId )
    {
        // Returns the boxed number from the holder, or null when the field is absent.
        NumberType data = ( NumberType ) get( fieldId );
        if ( data != null ) {
            return data.getNumberValue();
        }
        return null;
    }

    /**
    * Returns null, Structs do not have string values.
    */
    public String getStringValue()
    {
        return null;
    }

    /**
    * Sets the fields of this structure from the given string... not supported.
    */
    public void setStringValue( String text )
    {
    }

    public String toXml()
    {
        StringBuffer buf = new StringBuffer();

        buf.append( "<struct-val>" );
        // Field order follows the map's keySet iteration order.
        for( String name : keySet() ) {
            buf.append( "<struct-element fieldid=\"" );
            buf.append( name );
            buf.append( "\">" );
            buf.append(get(name).toXml());
            buf.append( "</struct-element>" );
        }
        buf.append( "</struct-val>" );
        return buf.toString();
    }

    public String getType()
    {
        return ("struct");
    }
    /**
     * Structs carry no time or null state: both times are zero, isNull is always false and setNull
     * does nothing.
     */
    public long getMilliSecondsAgo() { return (0); }
    public long getMilliSeconds() { return (0); }
    public boolean isNull() { return (false); }
    public void setNull(boolean v) { }
}
