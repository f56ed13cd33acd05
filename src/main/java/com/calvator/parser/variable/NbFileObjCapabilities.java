package com.calvator.parser.variable;

//-----------------------------------------------------------------------------
// NbFileObjCapabilities
//-----------------------------------------------------------------------------

/**
 * Represents file object capabilities for an appliance.
 */

public class NbFileObjCapabilities extends Variable
{
    //--------------------------------------------------------------------------
    // Slot Ids
    //--------------------------------------------------------------------------
    
    private static final String FIELD_MAX_TOTAL_SIZE = "maxtotalsize";
    /**
     * All four values are read-only reports from the appliance; the class has no setters.
     */
    private static final String FIELD_CURRENT_TOTAL_SIZE = "curtotalsize";
    private static final String FIELD_MAX_COUNT = "maxcount";
    private static final String FIELD_CURRENT_COUNT = "curcount";
    
	//-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------
	
	/**
	 * The maximum total size of all files.
	 * @return The maximum total size of all files.
	 */
    public int getMaxTotalSize()
    {
    	// Read through getInt, so a total past the int range comes back wrong or negative.
    	return getStruct().getInt(FIELD_MAX_TOTAL_SIZE);	
    }

    /**
     * The current total size of all file objects.
     * @return The current total size of all file objects.
     */
    public int getCurrentTotalSize()
    {
    	// Subtract this from getMaxTotalSize to get the free space. Example: 1000 and 400 leave
    	// 600.
    	return getStruct().getInt(FIELD_CURRENT_TOTAL_SIZE);
    }

    /**
     * The maximum number of files.
     * @return The maximum number of files.
     */
    public int getMaxCount()
    {
    	return getStruct().getInt(FIELD_MAX_COUNT);
    }

    /**
     * The current number of files.
     * @return The current number of files.
     */
    public int getCurrentCount()
    {
    	// Compare with getMaxCount to see whether another file object still fits.
    	return getStruct().getInt(FIELD_CURRENT_COUNT);
    }
}
