/*
 * Holds a 64-bit long, written as an i64-val element with Long.toString text that does not depend
 * on locale.
 */
package com.calvator.parser.datatype;

public class Int64Type extends NumberType
{
    private long value;

    public Int64Type()
    {
        this(0L);
    }

    public Int64Type(long value)
    {
        this.value = value;
    }

    @Override
    public double doubleValue()
    {
        // Widening to double rounds longs beyond 2^53, e.g. 9007199254740993 becomes
        // 9007199254740992.0.
        return value;
    }

    @Override
    public int intValue()
    {
        // Keeps only the low 32 bits, e.g. 4294967297 gives 1 and 2147483648 gives -2147483648.
        return (int)value;
    }

    @Override
    public Number getNumberValue()
    {
        return new Long(value);
    }

    public long getValue()
    {
        return value;
    }

    public void setValue(long val)
    {
        this.value = val;
    }

    public void setValue(double value)
    {
        this.value = (long)value;
    }

    public String getStringValue()
    {
        return Long.toString(value);
    }

    public void setStringValue(String str)
    {
        value = Long.parseLong(str);
    }

    public String toXml()
    {
        return "<i64-val>" + getStringValue() + "</i64-val>";
    }

    public String getType()
    {
        return "i64";
    }
}
