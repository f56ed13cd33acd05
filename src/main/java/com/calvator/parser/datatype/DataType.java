package com.calvator.parser.datatype;

/**
 * A typed value of a variable, a metadata slot, a struct field or a list item, as carried in the
 * variable-set XML (i32-val, string-val, struct-val, ...). Every type has a string form, an XML
 * form and a null flag (isnull="yes").
 */
public interface DataType extends Cloneable
{
    /** Returns the value as text. */
    public String getStringValue();

    /** Sets the value from its text form. */
    public void setStringValue(String text);

    /** Returns the XML element of this value, e.g. <code>&lt;i32-val&gt;5&lt;/i32-val&gt;</code>. */
    public String toXml();

    /** Returns the type id, e.g. <code>i32</code>. */
    public String getType();

    /** True if the value was marked isnull="yes". */
    public boolean isNull();

    /**
     * Only sets the flag. The stored value is left as it was.
     */
    public void setNull(boolean v);

    /**
     * Returns a copy. DataTypeFactory hands out copies of its prototypes this way.
     */
    public Object clone();
}
