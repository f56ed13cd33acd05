/*
 * Wraps a boolean as a data type that renders as a bool-val element with a val attribute. The
 * shared TRUE and FALSE instances returned by valueOf refuse setStringValue and setNull, while
 * instances built with a constructor can be changed freely.
 */
package com.calvator.parser.datatype;

public class BoolType extends AbstractDataType
{
    public static final BoolType TRUE = new BoolType(true);
    public static final BoolType FALSE = new BoolType(false);

    /** Returns the singleton BoolType for the given value */
    public static BoolType valueOf(boolean b)
    {
        return b ? TRUE : FALSE;
    }

    /** Returns the singleton BoolType for the string value */
    public static BoolType valueOf(String s)
    {
        // Boolean.valueOf yields true only for "true" in any letter case, so null, "yes" or "1"
        // all give FALSE.
        return Boolean.valueOf(s) ? TRUE : FALSE;
    }

    private boolean value;

    public BoolType()
    {
        this(false);
    }

    public BoolType(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public String getStringValue()
    {
        return value ? "true" : "false";
    }

    public void setStringValue(String str)
    {
        // These are identity checks, so only the two shared instances are guarded; a separately
        // constructed BoolType(true) still accepts updates.
        if ((this == TRUE) || (this == FALSE)) {
            throw new UnsupportedOperationException(
                "Cannot update value of BoolType singleton");
        } else {
            value = Boolean.valueOf(str);
        }
    }

    public String toXml()
    {
        return "<bool-val val=\"" + getStringValue() + "\"/>";
    }

    public String getType()
    {
        return "bool";
    }
    public void setNull(boolean v)
    {
        if ((this == TRUE) || (this == FALSE)) {
            throw new UnsupportedOperationException(
                "Cannot update value of BoolType singleton");
        } else {
            super.setNull(v);
        }
    }

    /** Compares for equals, assuming equality if matching type and if
     *  contained value is equal */
    public boolean equals(Object obj)
    {
        // The exact same class is required, so a subclass instance never equals a BoolType even
        // when the value matches.
        if ((obj != null) && (obj.getClass().equals(getClass()))) {
            BoolType other = (BoolType)obj;
            return (getValue() == other.getValue());
        }
        return false;
    }
}
