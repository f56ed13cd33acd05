/*
 * Holds a UTC time as milliseconds in a long, converting directly to and from java.util.Date. It
 * also renders the time as decimal text or a utc-msec-val XML element.
 */
package com.calvator.parser.datatype;

import java.util.Date;

public class UtcMsecType extends NumberType
{
    private long value;
    /**
     * The value starts at 0, which getDateValue turns into the Date for the epoch.
     */
    public UtcMsecType() {}

    public UtcMsecType( long v ) { value = v; }

    public double doubleValue() { return( (double)value ); }
    /**
     * The cast keeps only the low 32 bits, so millisecond counts from real dates usually come back
     * changed.
     */
    public int intValue() { return( (int) value  ); }
    public Number getNumberValue() { return( new Long( value )  ); }

    /**
    * Setting and getting for this  data type.
    */
    public long getValue() { return value; }
    public Date getDateValue() {
        return( new Date( value ) );
    }
    public void setValue( long val )  {
        value = val;
    }
    public void setValue( double val )  {
        value = (long) val;
    }
    public void setValue( Date date )
    {
        // A null date leaves the stored value unchanged.
        if( date != null ) value = date.getTime();
    }
    /**
     * Convert this data type from and to string.
     */
    public String getStringValue() { return( Long.toString(value) ); }
    /**
     * Throws NumberFormatException for null or non-numeric text.
     */
    public void setStringValue( String text ) { value = Long.parseLong( text ); }

    public String toXml()
    {
        return( "<utc-msec-val>" + getStringValue() + "</utc-msec-val>" );
    }

    public String getType() { return( "utc-msec" ); }
}
