/*
 * Exposes the crawler limits and features a device reports, reading each from a named struct field
 * and falling back to a default when a field is absent.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.UInt32Type;

import org.apache.log4j.Logger;

/**
 * Crawler capabilities reported by the device.
 *
 */
public class NbCrawlerCap
extends Variable
{
  //
  // Static Contants
  //
  private static final String FIELD_MAX_ADV_CRAWLERS =  "max_adv_crawlers";
  private static final String FIELD_CUR_ADV_CRAWLERS =  "cur_adv_crawlers";
  private static final String FIELD_CAN_ADD_DDFS =      "can_add_ddfs";
  private static final String FIELD_DDF_FORMAT =        "ddf_format";
  private static final String FIELD_MAX_DEVICES =       "max_devices";
  private static final String FIELD_SCAN_MIN_INTERVAL = "min_interval";
  private static final String FIELD_REMAINING_DEVICES = "max_remaining";

  //
  // Private class members
  //
  private static final Logger logger = Logger.getLogger(NbCrawlerCap.class);

  //
  // Class functions
  //
  

  /**
   * @return		the maximum number of crawled devices, 48 if not reported
   */
  public int getMaxCrawlers()
  {
    // Stays at 48 unless the device reports a maximum; the reported long is narrowed to int.
    int maxDevices = 48;
    UInt32Type temp = (UInt32Type)getStruct().get(FIELD_MAX_DEVICES);
    if (temp != null) {
    	maxDevices = (int)temp.getValue();
    }
    return maxDevices;

  }

  public int getRemainingCrawlers()
  {
	    // Returns -1 when the field is absent, which lets callers tell that no count was reported.
	    int remaining = -1;
	    UInt32Type temp = (UInt32Type)getStruct().get(FIELD_REMAINING_DEVICES);
	    if (temp != null) {
	    	remaining = (int)temp.getValue();
	    }
	    if(logger.isDebugEnabled()) {
	    	logger.debug("Can add upto : " + remaining);
	    }
	    return remaining;
  }

  public void setRemainingCrawlers(int remaining)
  {
	    getStruct().put(FIELD_REMAINING_DEVICES, new UInt32Type(remaining));
  }

public int getMaxAdvancedCrawlers ()
{
  return (getStruct().getInt(FIELD_MAX_ADV_CRAWLERS));
}

public int getCurrentAdvancedCrawlers ()
{
  return ( getStruct().getInt (FIELD_CUR_ADV_CRAWLERS) ); 
}

public boolean canAddDDFS ()
{
  return (getStruct().getBoolean(FIELD_CAN_ADD_DDFS));
}

public boolean isNewCrawlers ()
{
  // True only when the reported DDF format exactly equals the fixed name; an absent field gives
  // false.
  String ddfFormat = getStruct().getString(FIELD_DDF_FORMAT);
  return (ddfFormat != null) && ddfFormat.equals("APCDDF");
}

/**
 * @return		the minimum scan interval in minutes, 5 if not reported
 */
public int getScanMinInterval() {
  int scanMinInterval = 5;
  UInt32Type temp = (UInt32Type)getStruct().get(FIELD_SCAN_MIN_INTERVAL);
  if (null != temp) {
    // The reported value is divided by 60 with integer division, so 300 gives 5 and 90 gives 1.
    scanMinInterval = (int)(temp.getValue() / 60);
  }

  return scanMinInterval;
}

}
