/*
 * Base for numeric data types; it gives each thread its own number format and orders values by
 * their double value.
 */
package com.calvator.parser.datatype;

import com.calvator.parser.utils.NumberFormatChooser;

public abstract class NumberType
    extends AbstractDataType
    implements Comparable
{
    /**
     * Each thread has one chooser, created on its first get, so setToDefaultLocale changes
     * formatting only in the calling thread.
     */
    protected static final ThreadLocal<NumberFormatChooser> NUMBER_FORMAT_CHOOSER =
        new ThreadLocal<NumberFormatChooser>() {
            protected synchronized NumberFormatChooser initialValue() {
                return new NumberFormatChooser();
            }
        };

    public static void setToDefaultLocale(boolean flag)
    {
        NUMBER_FORMAT_CHOOSER.get().setDefaultLocale(flag);
    }


    public NumberType()
    {
    }

    public abstract Number getNumberValue();
    public abstract double doubleValue();

    public abstract int intValue();

    public abstract void setValue(double value);

    public int compareTo(Object o)
    {
        double d1 = doubleValue();
        double d2 = ((NumberType)o).doubleValue();
        // Double.compare treats NaN as equal to itself and greater than every other value, and
        // places -0.0 below 0.0.
        return Double.compare(d1, d2);
    }

    /** Compares for equals, assuming equality if matching type and if
     *  compareTo()==0 */
    public boolean equals(Object obj)
    {
        // An exact class match is needed, so Int32Type(1) never equals DoubleType(1.0) even though
        // compareTo returns 0 for them.
        if ((obj != null) && (obj.getClass().equals(getClass()))) {
            return (compareTo(obj) == 0);
        }
        return false;
    }
}
