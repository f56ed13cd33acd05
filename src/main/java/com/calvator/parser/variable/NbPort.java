package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;

/**
 * Base type common to all CalvaTor ports.
 */
public class NbPort extends Variable
{
    public static final String SLOT_DEF_LABEL = "nbDefLabel";
    private static final String SLOT_ENUM = "nbEnum";
    private static final String SLOT_ENC_ID = "nbEncID";
    
    //------------------------------------------------------------------------
    
    // Enumeration values
    private static final int DISCONNECTED = 0;
    /**
     * State codes held in the variable's unsigned value; getStringValue also uses them as indexes
     * into the nbEnum list.
     */
    private static final int ERROR = 1;
    private static final int NORMAL = 2;
    
    //------------------------------------------------------------------------
    
    public boolean isDisconnected()
    {
        return (getState() == DISCONNECTED);
    }
    
    public boolean isError()
    {
        return (getState() == ERROR);
    }
    
    public boolean isNormal()
    {
        return (getState() == NORMAL);
    }
    
    //------------------------------------------------------------------------
    
    public String getTypeId()
    {
        return null;
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Returns true if this port belongs to the given type.
     * 
     * @param type the type to check against
     * @return true if this port equals the given type
     */
    public boolean isType(NbSensorType type)
    {
        // Calls type.getId().equals, so a subclass id is compared with equals and a null type id
        // simply gives false.
        return type.getId().equals(getTypeId());
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Returns true if this is the port for the given variable.
     * 
     * @param var the variable to check
     * @return true if the variable's port id is this port's id
     */
    public boolean contains(Variable var)
    {
        // A variable belongs to a port only through its nbPortID slot; without that slot it
        // belongs to none.
        VaridType varid = (VaridType)var.get("nbPortID");
        if (varid != null)
        {
            return getId().equals(varid.getValue());
        }
        
        return false;
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Returns the default label.
     * 
     * @return the default non-NLS label for this port.
     */
    public String getDefaultLabel()
    {
        return getStringValue(SLOT_DEF_LABEL);
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Sets the default label for this port.  Will remove any existing 
     * non-NLS label.
     * 
     * @param newDefault the new default label.
     */
    public void setDefaultLabel(String newDefault)
    {
        // Removes first so the new label replaces the old one rather than adding a second slot.
        remove(SLOT_DEF_LABEL);
        put(SLOT_DEF_LABEL, new StringType(newDefault));
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Returns the enclosure id for this port.
     * 
     * @return the enclosure id.
     */
    public String getEnclosureId()
    {
        return getStringValue(SLOT_ENC_ID);
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Sets the enclosure for this port.  Removes any previous enclosure id.
     * 
     * @param encId the new enclosure id
     */
    public void setEnclosureId(String encId)
    {
        StringType oldEncId = (StringType)get(SLOT_ENC_ID);
        if (oldEncId != null)
        {
            remove(SLOT_ENC_ID);
        }
        
        // Removing only when present is needed because the slot is replaced, not updated in place.
        put(SLOT_ENC_ID, new StringType(encId));
    }
    
    //------------------------------------------------------------------------
    
    @Override
    public String getStringValue()
    {
        NlsStringListType list = (NlsStringListType)get(SLOT_ENUM);
        // Looks up the label for the current state code; gives null when no enumeration slot is
        // present.
        return (list != null) ? list.getStringValue(getState()) : null;
    }
    
    //------------------------------------------------------------------------
    //
    //  PRIVATE METHODS
    //
    //------------------------------------------------------------------------
    
    private int getState()
    {
        // Assumes the value is a UInt32Type; any other value throws ClassCastException, and the
        // cast to int truncates values above Integer.MAX_VALUE.
        return (int)((UInt32Type)getValue()).getValue();
    }
    
    @Override
    public String toString()
    {
        return getId();
    }
}
