// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// ProductData, the product fields (serial number, firmware versions) of a device.
package com.apc.varlib.model.devices;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarValue;

import java.io.Serializable;

public class ProductData implements Serializable
{
    public static final String FIELD_SERIAL_NUMBER = "serial_num";

    private nbVarStruct _struct;

    public ProductData(nbVarStruct struct)
    {
        _struct = struct;
    }

    /** @return the field's text, or null when it is absent */
    public String getValue(String field)
    {
        nbVarValue v = _struct.get(field);
        return (v == null || v.isVarNull()) ? null : v.toString();
    }

    public String getSerialNumber()
    {
        return getValue(FIELD_SERIAL_NUMBER);
    }
}
