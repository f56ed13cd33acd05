/*
 * Stores a 32-bit unsigned value in a Java long and renders it as decimal text or a u32-val XML
 * element.
 */
package com.calvator.parser.datatype;

public class UInt32Type extends NumberType
{
    private long value;

    public UInt32Type() 
    {
        this( 0 );
    }

    public UInt32Type( long value )
    {
        this.value = value;
    }

    public double doubleValue()
    {
        return ((double)value);
    }
    public int intValue()
    {
        // The cast keeps only the low 32 bits, so 4294967295 becomes -1.
        return ((int)value);
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long val)
    {
        value = val;
    }

    /**
     * The cast truncates toward zero; for example 2.9 stores 2, and NaN stores 0.
     */
    public void setValue(double value) { this.value = (long) value; }

    public Number getNumberValue() {
        return new Long( value );
    }

    /**
    * Convert this data type to a string.
    */
    public String getStringValue()
    {
        return Long.toString( value );
    }

    public void setStringValue(String text)
    {
        // Long.parseLong throws NumberFormatException for null or non-numeric text.
        value = Long.parseLong(text);
    }

    public String toXml()
    {
        return( "<u32-val>" + getStringValue() + "</u32-val>" );
    }

    public String getType()
    {
        return "u32";
    }
}
