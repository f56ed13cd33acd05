/*
 * Stand-in for the SOAP client classes of the camera interface (com.meldavik), generated from the
 * camera's WSDL by Axis's WSDL2Java, which are not in the tree: the availability of an
 * analytics behavior (VideoAnalytics service), an unsigned int sent as simple content.
 */
package com.meldavik;

import org.apache.axis.encoding.SimpleType;
import org.apache.axis.types.UnsignedInt;

public class Availability implements java.io.Serializable, SimpleType
{
    private UnsignedInt _value;

    public Availability()
    {
    }

    public Availability(UnsignedInt value)
    {
        _value = value;
    }

    /** Parses the simple content, for the deserializer. */
    public Availability(String value)
    {
        _value = new UnsignedInt(value);
    }

    public String toString()
    {
        return _value == null ? null : _value.toString();
    }

    public UnsignedInt getValue()
    {
        return _value;
    }

    public void setValue(UnsignedInt value)
    {
        _value = value;
    }
}
