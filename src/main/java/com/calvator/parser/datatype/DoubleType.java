/*
 * Holds a double that prints and parses through the per-thread number format from NumberType, and
 * writes itself as a double-val element.
 */
package com.calvator.parser.datatype;

public class DoubleType
    extends NumberType
{
    private double value;

    public DoubleType()
    {
        this(0.0);
    }

    public DoubleType(double value)
    {
        this.value = value;
    }

    public double doubleValue()
    {
        return value;
    }

    public int intValue()
    {
        // The cast truncates toward zero and saturates, e.g. 2.9 gives 2, -2.9 gives -2, 1e12
        // gives Integer.MAX_VALUE and NaN gives 0.
        return (int)value;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double val)
    {
        this.value = val;
    }

    public Number getNumberValue()
    {
        return new Double(value);
    }

    public String getStringValue()
    {
        return NUMBER_FORMAT_CHOOSER.get().getNumberFormat().format(value);
    }

    public void setStringValue(String str)
    {
        try {
            try {
                // Plain Java syntax such as "1.5" or "1e3" is tried first, then the thread's
                // number format. If both fail, null input included, the result is an
                // IllegalArgumentException.
                value = Double.parseDouble(str);
            } catch (Exception ex) {
                value = NUMBER_FORMAT_CHOOSER.get().
                    getNumberFormat().parse(str).doubleValue();
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(
                "Unable to parse double value [" + str + "]");
        }
    }

    public String toXml()
    {
        return "<double-val>" + getStringValue() + "</double-val>";
    }

    public String getType()
    {
        return "double";
    }
}
