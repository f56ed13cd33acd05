/*
 * Holds a display string plus an optional raw form, written as an nls-string-val element whose raw
 * attribute and CDATA body both pass through XmlUtils encoding. The raw form comes from the
 * two-argument constructor, from setRaw, or from DataTypeFactory reading the raw attribute, and
 * setValue may discard it.
 */
package com.calvator.parser.datatype;

import com.apc.isxc.util.XmlUtils;
import com.calvator.util.Pair;

public class NlsStringType extends AbstractDataType
{
    private String value;
    private String raw = null;

    public NlsStringType()
    {
        this("");
    }

    public NlsStringType(String value)
    {
        this.value = value;
    }

    public NlsStringType(String value, String raw)
    {
        this.value = value;
        this.raw = raw;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String val)
    {
        // raw is dropped only when the current value is non-empty, so setting a value on a fresh
        // instance, whose value is "", keeps any raw set earlier.
        if (!"".equals(value)) {
            raw = null;
        }
        value = val;
    }

    public String getRaw()
    {
        return raw;
    }

    public void setRaw(String raw)
    {
        this.raw = raw;
    }

    public String getStringValue()
    {
        return getValue();
    }

    public void setStringValue(String str)
    {
        setValue(str);
    }

    @Override
    public String toXml()
    {
        String strVal = getStringValue();
        // An empty or null value writes an empty element and omits raw even when raw is set;
        // otherwise the raw attribute falls back to the value itself when raw is null or empty.
        if ((strVal == null) || (strVal.length() <= 0)) {
            return "<nls-string-val/>";
        } else if (raw == null || raw.length() <= 0) {
            return "<nls-string-val raw=\"" + XmlUtils.encodeToXml(strVal) +
                   "\"><![CDATA[" + XmlUtils.encodeToXml(strVal) +
                   "]]></nls-string-val>";
        } else {
            return "<nls-string-val raw=\"" + XmlUtils.encodeToXml(raw) +
                   "\"><![CDATA[" + XmlUtils.encodeToXml(strVal) +
                   "]]></nls-string-val>";
        }
    }

    /**
     * Produces the same three shapes as toXml(), but both parts go through
     * XmlUtils.encodeToXmlUTF8.
     */
    public String toXml(boolean utf8)
    {
        String strVal = getStringValue();
        if ((strVal == null) || (strVal.length() <= 0)) {
            return "<nls-string-val/>";
        } else if (raw == null || raw.length() <= 0) {
            return "<nls-string-val raw=\"" +
                   XmlUtils.encodeToXmlUTF8(strVal) +
                   "\"><![CDATA[" + XmlUtils.encodeToXmlUTF8(strVal) +
                   "]]></nls-string-val>";
        } else {
            return "<nls-string-val raw=\"" + XmlUtils.encodeToXmlUTF8(raw) +
                   "\"><![CDATA[" + XmlUtils.encodeToXmlUTF8(strVal) +
                   "]]></nls-string-val>";
        }
    }

    @Override
    public String getType()
    {
        return "nls-string";
    }

    /** Compares for equals, assuming equality if matching type and if
     *  contained value and raw values are equal */
    public boolean equals(Object obj)
    {
        // The exact class must match, and value and raw are each compared with Pair.equals, so two
        // instances that differ only in raw are not equal.
        if ((obj != null) && (obj.getClass().equals(getClass()))) {
            NlsStringType other = (NlsStringType)obj;
            return (Pair.equals(getValue(), other.getValue()) &&
                    Pair.equals(getRaw(), other.getRaw()));
        }
        return false;
    }
}
