package com.calvator.parser.variable;

import com.calvator.parser.datatype.OctetType;

//-----------------------------------------------------------------------------
// NbFileObj
//-----------------------------------------------------------------------------

/**
 * Base class for file objects.
 */

public class NbFileObj extends Variable
{
	//-------------------------------------------------------------------------
	// Slot Ids
	//-------------------------------------------------------------------------

	private static final String FIELD_MAX_SIZE = "maxsize";
	/**
	 * The md5 slot holds the raw hash bytes, which getFileHash returns.
	 */
	private static final String FIELD_MD5 = "md5";
	private static final String FIELD_SIZE = "size";
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
    
    protected NbFileObj()
    {
        super();
    }

    protected NbFileObj(String id, String cp)
    {
    	super(id, cp);
    }
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------
    
    /**
     * Returns the maximum file size in bytes.
     * 
     * @return The maximum file size in bytes.
     */
    public int getMaxSize() 
    {
    	// Read as a signed int although written as UInt32, so values of 2^31 or more come back
    	// negative.
    	return getStruct().getInt(FIELD_MAX_SIZE);
    }
    
    /**
     * Sets the maximum file size in bytes.
     * 
     * @param maxSize The maximum file size in bytes.
     */
    public void setMaxSize(int maxSize) 
    {
    	// A negative argument is written as an unsigned 32-bit value. Example: -1 is stored as
    	// 4294967295.
    	getStruct().setUInt32(FIELD_MAX_SIZE, maxSize);
    }
    
    /**
     * Returns the size of the stored file.
     * 
     * @return The size of the stored file.
     */
    public int getSize() 
    {
    	// Set by the appliance; this class has no setter for it.
    	return getStruct().getInt(FIELD_SIZE);
    }

    /**
     * Returns the hash of the stored file.
     * 
     * @return The hash of the stored file.
     */
    public byte[] getFileHash() 
    {
    	// Returns null when no hash is stored; the returned array is whatever OctetType.getValue
    	// hands back.
    	byte[] hash = null;
    	OctetType field = (OctetType) getStruct().get(FIELD_MD5);
    	if (field != null) {
    		hash = field.getValue();
    	}
    	
    	return hash;
    }    
}
