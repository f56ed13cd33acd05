package com.calvator.parser.datatype;

/**
 * Raw XML carried in an xml-val element; the parser collects the nested markup as text and
 * toXml writes it back unescaped.
 */
public class XmlType extends AbstractDataType
{
    private String value;

    public XmlType()
    {
        // Defaults to null, unlike StringType, which defaults to the empty string.
        this(null);
    }

    public XmlType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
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
        // Null and empty both write the empty element.
        if (value != null && value.length() > 0) {
            return "<xml-val>" + value + "</xml-val>";
        }
        return "<xml-val/>";
    }

    public String getType()
    {
        return "xml";
    }

    public boolean equals(Object obj)
    {
        // The classes must match exactly, and two null values count as equal.
        if (obj != null && obj.getClass().equals(getClass())) {
            XmlType other = (XmlType)obj;
            return (value == null) ? other.value == null : value.equals(other.value);
        }
        return false;
    }
}
