package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;

public class NbRmtLinkCap extends Variable
{
  private static final String FIELD_MAX_LINKS = "max_links";
  private static final String FIELD_MAX_PODS = "max_pods";
  private static final String FIELD_MAX_CAMERA_PODS = "max_camera_pods";
  private static final String SLOT_IS_LICENSED = "nbIsLicensed";

  /** Constructor */
  public NbRmtLinkCap()
  {
  }

  public int getMaxLinks()
  {
    return getStruct().getInt(FIELD_MAX_LINKS);
  }

  public int getMaxPods()
  {
    return getStruct().getInt(FIELD_MAX_PODS);
  }

  /** Returns the max number of rackcams that can be linked */
  public int getMaxCameraPods()
  {
    return getStruct().getInt(FIELD_MAX_CAMERA_PODS);
  }
  
  /** @return whether this device is licensed for Remote Link. If this
      slot is not available it is assumed to not require a license*/
  public boolean isLicensed()
  {
	  // A missing slot counts as licensed. Only an explicit false value reports the device as
	  // unlicensed.
	  BoolType data = (BoolType)get(SLOT_IS_LICENSED);
	  if(data != null)
		  return data.getValue();
    return true;
  }
}
