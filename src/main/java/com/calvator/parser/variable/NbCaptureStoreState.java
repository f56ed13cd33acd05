package com.calvator.parser.variable;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringListType;

/**
 * A class to allow access to the state of storage as conveyed by the different parameters.
 */
public class NbCaptureStoreState
extends Variable
{
  //
  // Internal constants
  //
  private static final String	FIELD_CONFIGURED_DRIVE =	"configured_drive";
  private static final String	FIELD_DRIVE_SIZE =		"drivesize";
  private static final String	FIELD_DRIVE_STATUS =		"drive_status";
  private static final String	FIELD_MOUNTED_DRIVE =		"mounted_drive";
  private static final String	FIELD_AVAILABLE_DRIVES =	"available_drives";
  private static final String	FIELD_AVAILABLE_DRIVE_SIZES =	"available_drive_sizes";
  private static final String	FIELD_AVAILABLE_NET_FS =	"available_net_fs";
  private static final String	FIELD_MOUNTED_NET_FS =		"mounted_net_fs";
  private static final String	FIELD_CONFIGURED_NET_FS =	"configured_net_fs";
  private static final String	FIELD_CURRENT_QUOTA =		"curquota";
  private static final String	FIELD_CURRENT_USED =		"curused";

  /**
   * @return whether or not the drive is present and OK.
   */
  public boolean isOk()
  { return "online".equals(getStruct().getStringValue(FIELD_DRIVE_STATUS)); }

  /**
   * @return whether or not the drive status is timeout or offline.
   */
  public boolean isDriveNotFound()
  {
    String status = getStruct().getStringValue(FIELD_DRIVE_STATUS);

    // Only these two statuses count as a missing drive; any other value, including a null status,
    // is not reported as not found.
    return "timeout".equals(status) || "offline".equals(status);
  }

  /**
   * @return the localized message for the current drive status.
   */
  public String getStatusMessage()
  {
    // The status string is appended to a fixed key prefix, so every status the device can report
    // needs a matching "nbCaptureStoreState.<status>" message entry.
    return NLS.getString("nbCaptureStoreState." + getStruct().getStringValue(FIELD_DRIVE_STATUS));
  }

  /**
   * @return the size of the storage device.
   */
  public long getSize()
  { return getStruct().getUInt32(FIELD_DRIVE_SIZE); }

  /**
   * @return		the current quota set for the drive
   */
  public long getCurrentQuota()
  { return getStruct().getUInt32(FIELD_CURRENT_QUOTA); }

  /**
   * @return		how much space has been used.
   */
  public long getCurrentUsed()
  { return getStruct().getUInt32(FIELD_CURRENT_USED); }

  /**
   * @return	the number of drives that can be used.
   */
  public int getAvailableDriveCount()
  {
    StringListType	list;

    // The result is cast and used without a null check, so the struct is expected to always carry
    // the available drives list.
    list = (StringListType) getStruct().get(FIELD_AVAILABLE_DRIVES);

    return list.size();
  }

  /**
   * @return the drives that are available.
   */
  public String[] getAvailableDrives()
  {
    StringListType list;

    list = (StringListType) getStruct().get(FIELD_AVAILABLE_DRIVES);
    
    return (list.toStringArray ());
  }

  /**
   * @return the available drives sizes.
   */
  public String[] getAvailableDriveSizes()
  {
    StringListType list;

    // Same expectation as for the drive list; sizes are returned as strings in the order the
    // device lists them.
    list = (StringListType) getStruct().get(FIELD_AVAILABLE_DRIVE_SIZES);
    return (list.toStringArray ());
  }

  /**
   * @return whether or not a drive is configured.
   */
  public boolean isConfiguredDrive()
  {
    String drive;

    drive = getStruct().getStringValue(FIELD_CONFIGURED_DRIVE);
    // An empty string counts as not configured, just like a missing field.
    return (drive != null && drive.length () > 0);
  }

  /**
   * @return the NetFS that are supported.
   */
  public String[] getAvailableNetFS()
  {
    String[]		result = null;
    StringListType	list;

    // Unlike the drive lists, a missing net FS list is tolerated and reported as null rather than
    // as an empty array.
    list = (StringListType) getStruct().get(FIELD_AVAILABLE_NET_FS);
    if (list != null)
      result = list.toStringArray();

    return result;
  }

  /**
   * @return		true if Net FS is supported
   */
  public boolean supportsNetFS()
  {
    String[]	FSs;

    FSs = getAvailableNetFS();

    // A null and an empty list both mean no net FS support.
    return (FSs != null && FSs.length > 0);
  }

  /**
   * @return		the Net FS that is mounted
   */
  public String getMountedNetFS()
  { return getStruct().getStringValue(FIELD_MOUNTED_NET_FS); }

  /**
   * @return		true if Net FS is mounted
   */
  public boolean isMountedNetFS()
  {
    String tmp = getMountedNetFS();

    return (tmp != null && tmp.length() > 0);
  }

  /**
   * @return		the Net FS that is configured
   */
  public String getConfiguredNetFS()
  { return getStruct().getStringValue(FIELD_CONFIGURED_NET_FS); }

  /**
   * @return		true if Net FS is configured
   */
  public boolean isConfiguredNetFS()
  {
    String tmp = getConfiguredNetFS();

    return (tmp != null && tmp.length() > 0);
  }

  /**
   * @return		true if local/external drive is mounted
   */
  public boolean isDriveMounted()
  {
    String mounted = getStruct().getStringValue(FIELD_MOUNTED_DRIVE);
    // An empty mounted name means nothing is mounted, the same as a missing field.
    return (mounted != null && mounted.length() > 0);
  }
}
