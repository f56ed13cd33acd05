package com.calvator.model.serveradmin;

import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;

public class PrivateNetworkSettings extends PersistentImpl
{
  private static final String SECONDARY_INTERFACE = "eth1";

  // constants
  public static final String CLASS_PATH = "/nbPrivateNetworkSettings";

  /** The private network device */
  public static final String SLOT_PRIVATENETWORKDEVICE = "privatenetworkdevice";

  /** The private network's IP range start value */
  public static final String SLOT_PRIVATENETWORKSTART = "privatenetworkstart";

  /** The private network's IP range end value */
  public static final String SLOT_PRIVATENETWORKEND = "privatenetworkend";

  /** The private network's enabled value */
  public static final String SLOT_PRIVATENETWORKENABLED = "privatenetworkenabled";

  /** The private network's IP range size slot */
  public static final String SLOT_PRIVATEIPRANGESIZE = "privateiprangesize";

  /** The private network's subnet IP */
  public static final String SLOT_PRIVATENETWORKSUBNET = "privatenetworksubnet";

  /** Internal flag to be sure network has changed */
  public static final String SLOT_PRIVATENETWORKCHANGED = "privatenetworkchanged";

  /**
   * Default constructor.
   */
  public PrivateNetworkSettings()
  {
    super();
    setId("nbPrivateNetworkSettings_*");
    setClassPath(CLASS_PATH);
    // Every slot gets a value here so the getters never read an unset slot on a fresh instance.
    setPrivateNetworkEnabled(false);
    setPrivateNetworkDevice(SECONDARY_INTERFACE);
    // Must lie within the bounds checked by setPrivateIPRangeSize, or the default would be
    // silently dropped.
    setPrivateIPRangeSize(1020);
    setPrivateNetworkStart("0.0.0.0");
    setPrivateNetworkEnd("0.0.0.0");
    setPrivateNetworkSubnet("0.0.0.0");
    setPrivateNetworkChanged(false);
    setValue(VarUtils.makeUInt32(0L));
  }

  // getters and setters

  /**
   * Get the private network's changed status
   */
  public boolean isPrivateNetworkChanged()
  {
    return getBool(SLOT_PRIVATENETWORKCHANGED);
  }

  /**
   * Set the private network's changed status
   */
  public void setPrivateNetworkChanged(boolean networkChanged)
  {
    putBool(SLOT_PRIVATENETWORKCHANGED, networkChanged);
  }

  /**
   * Get the private network's IP range start value
   */
  public String getPrivateNetworkStart()
  {
    return getString(SLOT_PRIVATENETWORKSTART);
  }

  /**
   * Set the private network's IP range start value
   */
  public void setPrivateNetworkStart(String ip)
  {
    // A null start address is ignored and the stored value is kept, so the getter never returns
    // null after construction.
    if (null != ip)
    {
      putString(SLOT_PRIVATENETWORKSTART, ip);
    }
  }

  /**
   * Get the private network's IP range end value
   */
  public String getPrivateNetworkEnd()
  {
    return getString(SLOT_PRIVATENETWORKEND);
  }

  /**
   * Set the private network's IP range end value
   */
  public void setPrivateNetworkEnd(String ip)
  {
    // A null end address is ignored in the same way as the start address.
    if (null != ip)
    {
      putString(SLOT_PRIVATENETWORKEND, ip);
    }
  }

  /**
   * Get the private network's enabled value
   */
  public boolean isPrivateNetworkEnabled()
  {
    return getBool(SLOT_PRIVATENETWORKENABLED);
  }

  /**
   * Set the private network's enabled value
   */
  public void setPrivateNetworkEnabled(boolean enabled)
  {
    putBool(SLOT_PRIVATENETWORKENABLED, enabled);
  }

  /**
   * Get the private network's device such as eth1,eth:0 ... etc
   */
  public String getPrivateNetworkDevice()
  {
    return getString(SLOT_PRIVATENETWORKDEVICE);
  }

  /**
   * Set the private network's device such as eth1,eth:0 ... etc
   */
  public void setPrivateNetworkDevice(String device)
  {
    putString(SLOT_PRIVATENETWORKDEVICE, device);
  }

  /**
   * Get the private network's IP Range size
   */
  public int getPrivateIPRangeSize()
  {
    return getInt(SLOT_PRIVATEIPRANGESIZE);
  }

  /**
   * Set the private network's IP range size
   */
  public void setPrivateIPRangeSize(int ipRangeSize)
  {
    // Only sizes from 1 to 65534 are stored; anything else is dropped silently and the previous
    // size stays in place.
    if (ipRangeSize > 0 && ipRangeSize < 65535)
    {
      putInt32(SLOT_PRIVATEIPRANGESIZE, ipRangeSize);
    }
  }

  /**
   * Get the property slot holding the private network's IP address subnet value
   */
  public String getPrivateNetworkSubnet()
  {
    return getString(SLOT_PRIVATENETWORKSUBNET);
  }

  /**
   * Set the property slot holding the private network's IP address subnet value
   */
  public void setPrivateNetworkSubnet(String subnet)
  {
    // Unlike the start and end setters, null is passed straight through here.
    putString(SLOT_PRIVATENETWORKSUBNET, subnet);
  }
  
  /**
   * Settings are equal when both sides agree on enabled and on start, end, subnet and range size.
   * Device and the changed flag are not compared. Throws if pns is null or if either side holds a
   * null string slot.
   */
  public boolean equalSettings(PrivateNetworkSettings pns){
    // compare this object values with given ones
    boolean isEqual=false;
    // True when both are enabled or both are disabled.
    if( 
        ( isPrivateNetworkEnabled() &&  pns.isPrivateNetworkEnabled() ) ||
        ( ! isPrivateNetworkEnabled() && !pns.isPrivateNetworkEnabled() ) 
      ){        
        if( getPrivateNetworkStart().equals(pns.getPrivateNetworkStart()) && 
            getPrivateNetworkEnd().equals(pns.getPrivateNetworkEnd()) &&
            getPrivateNetworkSubnet().equals(pns.getPrivateNetworkSubnet()) &&
            getPrivateIPRangeSize() == pns.getPrivateIPRangeSize() 
          ){ 
             
           isEqual= true;
         }
    } 
    return isEqual;
  }
}
