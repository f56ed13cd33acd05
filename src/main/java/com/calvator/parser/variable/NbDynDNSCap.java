/*
 * Reads the dynamic DNS choices the appliance offers: a list of service options and a list of IP
 * address options, each with a separate list of display labels. All four getters go through
 * getStringArray, which turns one list slot into a String array.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.ListType;

//-----------------------------------------------------------------------------
// NbDynDNSCap
//-----------------------------------------------------------------------------

/**
 * Dynamic DNS server capabilities.
 */

public class NbDynDNSCap extends Variable
{
    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------
    
    private static final String FIELD_SERVICE = "svc_opts";
    /**
     * Labels sit in their own slot apart from the options; nothing here checks that a label list
     * is as long as its option list.
     */
    private static final String FIELD_SERVICE_LABELS = "svc_opt_lbls";
    private static final String FIELD_IP = "ip_addr_opts";
    private static final String FIELD_IP_LABELS = "ip_addr_opt_lbls";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    public String[] getServiceOptions()
    {
        return getStringArray(FIELD_SERVICE);
    }

    public String[] getServiceOptionLabels()
    {
        return getStringArray(FIELD_SERVICE_LABELS);
    }
    
    public String[] getIpOptions()
    {
        return getStringArray(FIELD_IP);
    }

    public String[] getIpOptionLabels()
    {
        return getStringArray(FIELD_IP_LABELS);
    }
    
    // PRIVATE METHODS /////////////////////////////////////////////////////////
    
    private String[] getStringArray(String field)
    {
    	// Starting from an empty array means a missing slot yields a zero-length array rather than
    	// null.
    	String[] options = new String[0];
    	// A slot holding anything other than a ListType would make this cast throw
    	// ClassCastException.
    	ListType list = (ListType) getStruct().get(field);
    	if (list != null) {
    		options = list.toStringArray();
    	}
        return options;
    }
}
