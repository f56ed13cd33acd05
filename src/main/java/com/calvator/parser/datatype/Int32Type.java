/*
 * Holds a 32-bit int, written as an i32-val element with plain Integer.toString text that does not
 * depend on locale.
 */
package com.calvator.parser.datatype;

public class Int32Type extends NumberType
{
    private int value;

    public Int32Type()
    {
        this(0);
    }

    public Int32Type(int value)
    {
        this.value = value;
    }

    public double doubleValue()
    {
        return value;
    }

    public int intValue()
    {
        return value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int val)
    {
        this.value = val;
    }

    public void setValue(double value)
    {
        // Truncates toward zero and saturates, e.g. 3.7 gives 3 and 3e10 gives Integer.MAX_VALUE.
        this.value = (int)value;
    }

    public Number getNumberValue()
    {
        return new Integer(value);
    }

    public String getStringValue()
    {
        return Integer.toString(value);
    }

    public void setStringValue(String str)
    {
        // Throws NumberFormatException for text such as "1.0" or for any number outside the int
        // range.
        value = Integer.parseInt(str);
    }

    public String toXml()
    {
        return "<i32-val>" + getStringValue() + "</i32-val>";
    }

    public String getType()
    {
        return "i32";
    }
}
