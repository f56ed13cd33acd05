/*
 * Wraps a string whose text form is the value itself, written inside a CDATA section of a
 * string-val element.
 */
package com.calvator.parser.datatype;

public class StringType extends AbstractDataType
{
    private String value;

    public StringType()
    {
        // The no-argument form starts as empty text, not null.
        this("");
    }

    public StringType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String val)
    {
        value = val;
    }

    public String getStringValue()
    {
        return value;
    }

    public void setStringValue(String text)
    {
        value = text;
    }

    public String toXml()
    {
        // A null or empty value gives the empty element, which the parsers read back as "".
        if (value != null && value.length() > 0) {
            // A "]]>" inside the value would end the CDATA early, so it is split across two
            // sections: "a]]>b" becomes "a]]]]><![CDATA[>b" inside the wrapper.
            return "<string-val><![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]></string-val>";
        }
        return "<string-val/>";
    }

    public String getType()
    {
        return "string";
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass().equals(getClass())) {
            StringType other = (StringType)obj;
            // Two null values count as equal.
            return (value == null) ? other.value == null : value.equals(other.value);
        }
        return false;
    }

    public String toString()
    {
        return value;
    }
}
