package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;

public class NbCaptureStoreConfig extends Variable
{
	/* constants for the type of storage to use */
    public static final String CIFS_MOUNT = "cifs";
    public static final String NFS_MOUNT  = "nfs";

   	private static final String FIELD_DRIVE = "drive";
	private static final String FIELD_DO_SWAP = "do_swap";
	private static final String FIELD_DO_INIT = "do_init";
	private static final String FIELD_DO_CLAIM = "do_claim";
	private static final String FIELD_DO_STATUS_UPDATE = "do_status_update";
	private static final String FIELD_NET_FS = "net_fs";
	private static final String FIELD_USERID = "userid";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_DIRECTORY = "subdir";
	private static final String FIELD_DOMAIN = "domain";
	private static final String FIELD_MAX_SPACE = "maxspace";
	private static final String FIELD_ALLOCATION_UNIT = "allocunit";
	private static final String FIELD_UID = "uid";
	
	private static final String SLOT_IS_LICENSED = "nbIsLicensed";
	
	public NbCaptureStoreConfig()
	{
	}

	/**
	 * Copies only the id and class path, then sets up a one-shot command: swap on, and init, claim
	 * and status update off.
	 */
	public NbCaptureStoreConfig(NbCaptureStoreConfig config)
	{
		super(config.getId(), config.getClassPath());

		StructType s = getStruct();
		// An empty drive is part of the starting values sent with this command.
		s.setString(FIELD_DRIVE, "");
		s.putBool(FIELD_DO_SWAP, true);
		s.putBool(FIELD_DO_INIT, false);
		s.putBool(FIELD_DO_CLAIM, false);
		s.putBool(FIELD_DO_STATUS_UPDATE, false);
	}
	
	/**
	 * Returns the mount point of the network file system (requires NbCaptureStoreConfig.setNetFS(networkType) with
	 * network file type set).
	 * 
	 * @return the string type
	 */
	public String getDrive()
	{
		return this.getStruct().getStringValue(FIELD_DRIVE);
	}
	
	/**
	 * Sets the mount point of the network file system as a remote resource.
	 * 
	 * @param v
	 */
	public void setDrive(String v)
	{
		this.getStruct().setString(FIELD_DRIVE, v);
	}
	
	/**
	 * Choose to initialize the storage when sent.
	 */
	public void doInit()
	{
		// Only sets the flag; the action runs when the variable is sent.
		this.getStruct().putBool(FIELD_DO_INIT, true);
	}

	/**
	 * Choose to claim the storage when sent.
	 */
	public void doClaim()
	{
		this.getStruct().putBool(FIELD_DO_CLAIM, true);
	}

	/**
	 * Determines if active mount point is updated with files in StoreConfig mount point.
	 * 
	 * @return true if status update occurred
	 */
	public boolean isStatusUpdate()
	{
		return getStruct().getBoolean(FIELD_DO_STATUS_UPDATE);
	}
	
	/**
	 * Sets the flag to ask a network file system if the active mount point should be updated.
	 */
	public void doStatusUpdate()
	{
		getStruct().putBool(FIELD_DO_STATUS_UPDATE, true);
	}

	/**
	 * Returns the name of the network file system type. Only set when mounted as a network file system.
	 * 
	 * @return the string type
	 */
	public String getNetFS()
	{
		return getStruct().getStringValue(FIELD_NET_FS);
	}

	/**
	 * The name of the network file system type.
	 * 
	 * @param networkFileSystem typically CIFS_MOUNT or NFS_MOUNT
	 */
	public void setNetFS(String networkFileSystem)
	{
		getStruct().setString(FIELD_NET_FS, networkFileSystem);
	}

	/**
	 * Sets to use a local USB device for storage, removing network file system type.
	 */
	public void setUseLocal()
	{
		// An empty net_fs means local storage.
		this.setNetFS("");
	}
	
	/**
	 * Returns the domain of active Windows justification domain.
	 * 
	 * @return the string type
	 */
	public String getDomain()
	{
		return this.getStruct().getStringValue(FIELD_DOMAIN);
	}
	
	/**
	 * Sets the domain of the active Windows justification domain.
	 * 
	 * @param domain the string type
	 */
	public void setDomain(String domain)
	{
		this.getStruct().setString(FIELD_DOMAIN, domain);
	}
	
	/**
	 * Returns the user ID string.
	 * 
	 * @return the string type
	 */
	public String getUserId()
	{
		return this.getStruct().getStringValue(FIELD_USERID);
	}
	
	/**
	 * Sets the user ID string.
	 * 
	 * @param userId the string type
	 */
	public void setUserId(String userId)
	{
		this.getStruct().setString(FIELD_USERID, userId);
	}
	
	/**
	 * Returns array of chars for password.
	 * 
	 * @return the char array
	 */
	public char[] getPassword(int num)
	{
		// The num argument is not used. Returns null when no password is stored.
		char[] pass = null;
	    PasswordType password = (PasswordType) this.getStruct().get(FIELD_PASSWORD);
	    if (password != null)
	    {
	    	pass = password.getValue();
	    }
	    return pass;
	}
	
	/**
	 * Sets array of chars for password.
	 * 
	 * @param password the char array
	 */
	public void setPassword(char[] password)
	{
		this.getStruct().put(FIELD_PASSWORD, new PasswordType(password));
	}
	
	/**
	 * Returns maxmimum number of megabytes of disk space to claim for the capture storage.
	 * 
	 * @return the integer
	 */
	public int getMaxSpace()
	{
		// The cast gives negative results for stored values above Integer.MAX_VALUE.
		return (int) getStruct().getUInt32(FIELD_MAX_SPACE);
	}
	
	/**
	 * Sets the maxmimum number of megabytes of disk space to claim for the capture storage.
	 * 
	 * @param maxSpace the integer
	 */
	public void setMaxSpace(int maxSpace)
	{
		// A negative input does not read back unchanged after the unsigned store.
		getStruct().setUInt32(FIELD_MAX_SPACE, maxSpace);
	}
	
	/**
	 * Returns the string subdirectory entry.
	 * 
	 * @return the string type
	 */
	public String getDirectory()
	{
		return this.getStruct().getStringValue(FIELD_DIRECTORY);
	}
	
	/**
	 * Sets the string subdirectory entry.
	 * 
	 * @param directory the string type
	 */
	public void setDirectory(String directory)
	{
		this.getStruct().setString(FIELD_DIRECTORY, directory);
	}
	
	/**
	 * Returns storage slot allocation unit in megabyte (MB) blocks.
	 * 
	 * @return the integer
	 */
	public int getAllocationUnit()
	{
		return (int) this.getStruct().getUInt32(FIELD_ALLOCATION_UNIT);
	}
	
	/**
	 * Sets storage slot allocation unit in megabyte (MB) blocks.
	 * 
	 * @param allocationUnit the integer
	 */
	public void setAllocationUnit(int allocationUnit)
	{
		this.getStruct().setUInt32(FIELD_ALLOCATION_UNIT, allocationUnit);
	}
	
	/**
	 * Returns index in boot drives subdirectory (if present) holding LUN zero.
	 * 
	 * @return the integer
	 */
	public int getUID()
	{
		return (int) this.getStruct().getUInt32(FIELD_UID);
	}
	
	/**
	 * Sets index in boot drives subdirectory (if present) holding LUN zero.
	 * 
	 * @param UID
	 */
	public void setUID(int UID)
	{
		this.getStruct().setUInt32(FIELD_UID, UID);
	}
	
	/**
	 * Returns true if the event capture storage control is licensed for use.
	 * 
	 * @return true if licensed
	 */
	public boolean isLicensed()
	{
	  // An absent slot counts as licensed.
	  boolean licensed = true;
		BoolType data = (BoolType) this.get(SLOT_IS_LICENSED);
		if (data != null)
			licensed = data.getValue();
		return licensed;
	}
}
