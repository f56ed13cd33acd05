/*
 * Holds a byte array and converts it to and from lowercase hex text, two digits per byte, and to
 * an octet-val element; a null array reads back as null text.
 */
package com.calvator.parser.datatype;

import java.util.Arrays;

/**
 * An octet string (masks, schedules, hashes, MAC addresses). Its text form is two hex digits per
 * byte, e.g. {0x0f, 0xa0} is "0fa0".
 */
public class OctetType extends AbstractDataType
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private byte[] value;

    public OctetType()
    {
        this(null);
    }

    public OctetType(byte[] value)
    {
        this.value = value;
    }

    public byte[] getValue()
    {
        return value;
    }

    public void setValue(byte[] val)
    {
        value = val;
    }

    public String getStringValue()
    {
        if (value == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(value.length * 2);
        for (byte b : value) {
            // Masking each nibble with 0x0f keeps sign extension out of the index: byte -96 (0xa0)
            // gives HEX[10] and HEX[0], so "a0".
            buf.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return buf.toString();
    }

    public void setStringValue(String text)
    {
        // A null text leaves the current value unchanged rather than clearing it.
        if (text == null) {
            return;
        }
        String hex = text.trim();
        // An odd length cannot split into byte pairs, so "abc" fails; an empty text gives an empty
        // array.
        if ((hex.length() % 2) != 0) {
            throw new IllegalArgumentException("Unable to parse octet value [" + text + "]");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Unable to parse octet value [" + text + "]");
            }
            // Character.digit also accepts upper case, so "0F" parses to 15 and prints back as
            // "0f".
            bytes[i] = (byte)((hi << 4) | lo);
        }
        value = bytes;
    }

    public String toXml()
    {
        // A null array and a zero-length array both give the empty element.
        if (value != null && value.length > 0) {
            return "<octet-val>" + getStringValue() + "</octet-val>";
        }
        return "<octet-val/>";
    }

    public String getType()
    {
        return "octet";
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass().equals(getClass())) {
            // Arrays.equals compares contents, and two null values count as equal.
            return Arrays.equals(value, ((OctetType)obj).value);
        }
        return false;
    }
}
