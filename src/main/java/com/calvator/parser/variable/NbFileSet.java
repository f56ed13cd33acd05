package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.UtcType;

import java.util.Date;

import printf.FormatStringBuffer;

//-----------------------------------------------------------------------------
// NbFileSet
//-----------------------------------------------------------------------------

/**
 * A set of files which were created for some trigger.
 */

public class NbFileSet extends Variable
{
	//-------------------------------------------------------------------------
	// Slot Ids
	//-------------------------------------------------------------------------

	private static final String FIELD_CREATETIME = "createtime";
	/**
	 * The enclosure and error ids are read as plain slots of this variable, not as struct fields.
	 */
	private static final String FIELD_NUMFILES = "numfiles";
	private static final String FIELD_FILENAMEFMT = "filenamefmt";
	private static final String FIELD_TOTALSIZE = "totalsize";
	private static final String FIELD_XRES = "xres";
	private static final String FIELD_YRES = "yres";
	private static final String SLOT_ENC_ID = "nbEncID";
	private static final String SLOT_ERROR_ID = "nbErrorCondID";
	
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	
	private Date _createDate;
	
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the id of the associated error condition.
     * 
     * @return The id of the associated error condition.
     */
    public String getErrorId()
    {
        // Returns the id string of the error condition linked to this file set.
        return getStringValue(SLOT_ERROR_ID);
    }
    
    /**
     * Returns the id of the associated enclosure.
     * 
     * @return The id of the associated enclosure.
     */
    public String getEnclosureId()
    {
        return getStringValue(SLOT_ENC_ID);
    }
    
    /**
     * Returns the time when this file set was created.
     * 
     * @return The time when this file set was created.
     */
    public long getCreateTimeInMillis()
    {
    	long ms = 0;
    	// The stored time is in whole seconds; multiplying by 1000L in long arithmetic avoids int
    	// overflow. Example: 1000 s becomes 1000000 ms.
    	UtcType utc = (UtcType) getStruct().get(FIELD_CREATETIME);
    	if (utc != null) {
    		ms = utc.getValue() * 1000L;
    	}

    	// Returns 0 when no create time is stored, which reads as the epoch.
    	return ms;
    }

    /**
     * Returns the create time as a Java <code>Date</code> object.
     * 
     * @return The create time as a Java <code>Date</code> object.
     */
    public Date getCreateTimeDate()
    {
    	// The Date is cached on first success. A Date built before a later struct change stays
    	// stale, and a missing time is looked up again on every call.
    	if (_createDate == null) {
        	UtcType utc = (UtcType) getStruct().get(FIELD_CREATETIME);
        	if (utc != null) {
        		_createDate = utc.getDateValue();
        	}
    	}
    	
    	// The cached Date is handed out directly, so a caller that changes it changes the value
    	// seen by everyone.
    	return _createDate;
    }

    /**
     * Returns the number of files in this file set.
     * 
     * @return The number of files in this file set.
     */
    public int getNumFiles()
    {
    	return getStruct().getInt(FIELD_NUMFILES);
    }
    
    /**
     * The filename format.
     *  
     * @return The filename format.
     */
    public String getFileNameFormat()
    {
    	return getStruct().getStringValue(FIELD_FILENAMEFMT);
    }
    
    /**
     * The total size of this file set.
     * 
     * @return The total size of this file set.
     */
    public long getTotalSize()
    {
    	long size = 0;
    	// 64-bit size, so sets over 2 GB fit; returns 0 when the slot is missing.
    	Int64Type data = (Int64Type) getStruct().get(FIELD_TOTALSIZE);
    	if (data != null) {
    		size = data.getValue();
    	}

    	return size;
    }

    /**
     * The appliance path of a file of this set: the file name format with the file's index, e.g.
     * "/capture/img%03d.jpg" gives "/capture/img002.jpg" for index 2.
     *
     * @param index The index of the file, from 0 to getNumFiles() - 1.
     * @return The path of the file.
     */
    public String getURL(int index)
    {
    	return new FormatStringBuffer(getFileNameFormat()).format(index).toString();
    }

    /**
     * The width in pixels of the images of this set.
     *
     * @return The width in pixels.
     */
    public int getXResolution()
    {
    	return getStruct().getInt(FIELD_XRES);
    }

    /**
     * The height in pixels of the images of this set.
     *
     * @return The height in pixels.
     */
    public int getYResolution()
    {
    	return getStruct().getInt(FIELD_YRES);
    }
}
