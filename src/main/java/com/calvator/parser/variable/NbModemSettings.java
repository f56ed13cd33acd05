/*
 * Exposes a modem settings variable's struct value through typed getters. PPP and SMS settings sit
 * in their own nested structs, and each has its own init string. The SMS struct also holds the
 * PDU-mode flag and the character-set values. Lookups into a missing nested struct return null,
 * false or 0 instead of failing, and a missing country list becomes an empty array.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

public class NbModemSettings extends Variable
{
    private static final String FIELD_COUNTRIES = 
        "SupportedCountries";
    /**
     * The same key is looked up inside both the PPP and the SMS nested struct, so one constant
     * serves both init-string getters.
     */
    private static final String FIELD_INITSTRING = "initstring";
    private static final String FIELD_PPP = "nbPPP_Settings";
    private static final String FIELD_CHAR_SET = "char_set";
    private static final String FIELD_MAX_CHAR_SET_LEN = "max_char_set_len";
    private static final String FIELD_HAS_SIM = "has_SIM";
    private static final String FIELD_SMS = "nbSMS_Settings";
    private static final String FIELD_USE_PDU_MODE = "use_pdu_mode";
    
    public String getPPPInitString()
    {
        return getStringValue(FIELD_PPP, FIELD_INITSTRING);
    }
    
    public String getSMSInitString()
    {
        return getStringValue(FIELD_SMS, FIELD_INITSTRING);
    }
    
    public boolean isPDU()
    {
        boolean rc = false;
        // The cast assumes the SMS field, when present, is a StructType. A missing SMS struct
        // leaves the result false.
        StructType struct = (StructType)getStruct().get(FIELD_SMS);
        if (struct != null)
        {
            rc = struct.getBoolean(FIELD_USE_PDU_MODE);
        }
        return rc;
    }
    
    public int getCharacterSet()
    {
        int rc = 0;
        StructType struct = (StructType)getStruct().get(FIELD_SMS);
        if (struct != null)
        {
            // A missing SMS struct yields 0, the same as any value the struct itself maps to 0, so
            // callers cannot tell the two apart.
            rc = struct.getInt(FIELD_CHAR_SET);
        }
        return rc;
    }
    
    public int getMaxCharacterSetLen()
    {
        int rc = 0;
        StructType struct = (StructType)getStruct().get(FIELD_SMS);
        if (struct != null)
        {
            rc = struct.getInt(FIELD_MAX_CHAR_SET_LEN);
        }
        return rc;
    }
    
    public boolean hasSIM()
    {
        // Unlike the SMS values, this flag is read from the top-level struct, not from a nested
        // one.
        return getStruct().getBoolean(FIELD_HAS_SIM);
    }
    
    public String[] getSupportedCountries()
    {
        StringListType list = 
            (StringListType)getStruct().get(FIELD_COUNTRIES);
        // An empty array rather than null lets callers loop over the result without a null check.
        return (list == null) ? new String[0] : list.toStringArray();
    }
    
    /**
     * Resolves a two-level path: the first id names a nested struct in the top-level struct, and
     * the second names a field inside it. For example, (FIELD_SMS, FIELD_INITSTRING) reads the SMS
     * init string. It returns null only when the nested struct is missing.
     */
    private String getStringValue(String structFieldId,
                                  String fieldId)
    {
        String rc = null;
        StructType struct = 
            (StructType)getStruct().get(structFieldId);
        if (struct != null)
        {
            rc = struct.get(fieldId).getStringValue();
        }
        return rc;
    }
    
}
