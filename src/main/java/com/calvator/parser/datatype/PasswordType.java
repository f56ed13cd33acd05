/*
 * Holds a password as a mutable char array and converts it to and from a String and to a
 * password-val XML element whose text sits in a CDATA section. Equality compares the arrays
 * element by element, and a null value gives a null string and an empty element.
 */
package com.calvator.parser.datatype;

import java.util.Arrays;

public class PasswordType extends AbstractDataType 
{
    private char[] value;

    public PasswordType() 
    {
        this( null );
    }

    public PasswordType( char[] value )
    {
        this.value = value;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it change this object.
     */
    public char[] getValue()
    {
        return value;
    }

    public void setValue(char[] val)
    {
        value = val;
    }

    /**
    * Convert this data type to a string.
    */
    public String getStringValue()
    {
        if( value != null ) {
            return new String( value );
        }
        return null;
    }

    public void setStringValue(String text)
    {
        // Null text leaves the current value unchanged rather than clearing it.
        if ( text != null ) {
            value = new char[ text.length() ];
            text.getChars( 0, value.length, value, 0 );
        }
    }

    public String toXml()
    {
        if (value != null && value.length > 0) {
            // Each "]]>" inside the password is split across two CDATA sections so it cannot end
            // the section early; for example "a]]>b" becomes "a]]]]><![CDATA[>b". An empty array
            // gives the empty element.
            return "<password-val><![CDATA[" + new String( value ).replace("]]>", "]]]]><![CDATA[>") + "]]></password-val>";
        } 
        return "<password-val/>";
    }

    public String getType()
    {
        return "password";
    }

    public boolean equals( Object obj ) {
        // Requires the exact same class, so a subclass instance never equals a PasswordType.
        if( obj != null && obj.getClass().equals( getClass() ) ) {
            PasswordType other = ( PasswordType ) obj;
            // Arrays.equals treats two null arrays as equal.
            return Arrays.equals( getValue(), other.getValue() );
        } else {
            return false;
        }
    }
}
