/*
 * Holds a UTC time as whole seconds in a long and scales by 1000 when converting to and from
 * java.util.Date. It also renders the seconds as decimal text or a utc-val XML element.
 */
package com.calvator.parser.datatype;

import java.util.Date;

public class UtcType extends NumberType
{
    private long value;

    public UtcType() {}

    public UtcType( long value ) { this.value = value; }

    public double doubleValue() { return( (double)value ); }
    public int intValue() { return( (int) value  ); }
    public Number getNumberValue() { return( new Long( value )  ); }

    /**
    * Setting and getting for this  data type.
    */
    public long getValue() { return value; }
    public Date getDateValue() {
        // Date takes milliseconds, so the seconds are multiplied by 1000; for example 1500 gives a
        // Date at 1500000 ms.
        return( new Date( value * 1000 ) );
    }
    public void setValue( long val )  {
        value = val;
    }
    public void setValue( double val )  {
        value = (long) val;
    }
    public void setValue( Date date )
    {
        // Integer division drops any part of a second, so 1999 ms stores 1; a null date leaves the
        // value unchanged.
        if( date != null ) value = date.getTime() / 1000;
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
        return( "<utc-val>" + getStringValue() + "</utc-val>" );
    }

    public String getType() { return( "utc" ); }
}
