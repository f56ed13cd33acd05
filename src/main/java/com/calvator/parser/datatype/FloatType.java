/*
 * Holds a float that prints and parses through the per-thread number format from NumberType, and
 * writes itself as a float-val element; doubles passed in are narrowed to float.
 */
package com.calvator.parser.datatype;

import java.text.ParseException;

public class FloatType extends NumberType
{
    private float value;

    public FloatType()
    {
        setValue(0.0f);
    }

    public FloatType(float value)
    {
        setValue(value);
    }

    public double doubleValue()
    {
        return value;
    }

    public int intValue()
    {
        return (int)value;
    }

    public float getValue()
    {
        return value;
    }

    public void setValue(float val)
    {
        this.value = val;
    }

    public void setValue(double value)
    {
        // Narrowing rounds to the nearest float, so 0.1 read back through doubleValue gives about
        // 0.10000000149, and values beyond float range become infinity.
        this.value = (float)value;
    }

    public Number getNumberValue()
    {
        return new Float(value);
    }

    public String getStringValue()
    {
        return NUMBER_FORMAT_CHOOSER.get().getNumberFormat().format(value);
    }

    public void setStringValue(String str)
    {
        try {
            // Only the number format is tried, with no Double.parseDouble step as in DoubleType.
            // NumberFormat.parse reads a leading number and ignores trailing text.
            value = NUMBER_FORMAT_CHOOSER.get().
                getNumberFormat().parse(str).floatValue();
        } catch (ParseException ex) {
            throw new IllegalArgumentException(
                "Unable to parse float value [" + str + "]");
        }
    }

    public String toXml()
    {
        return "<float-val>" + getStringValue() + "</float-val>";
    }

    public String getType()
    {
        return "float";
    }
}
