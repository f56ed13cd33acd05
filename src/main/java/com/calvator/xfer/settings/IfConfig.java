package com.calvator.xfer.settings;

import java.util.Objects;

//Represents a network interface
//new users should construct this with an interface name only
//(e.g., eth0), and set fields as needed.
public class IfConfig implements Comparable, Cloneable
{
  private String ifName; //e.g., eth0
  private String ipAddress;
  private String netMask;
  private String gateway; //This is the gateway address to use for this interface
  private String macAddress;

  public IfConfig(String ifName)
  {
    this.ifName = ifName;
  }

  public String getIfName() { return ifName; }
  public String getIpAddress() { return ipAddress; }
  public String getNetMask() { return netMask; }
  public String getGateway() { return gateway; }
  public String getMacAddress() { return macAddress; }

  public void setIfName(String value) { ifName = value; }
  public void setIpAddress(String value) { ipAddress = value; }
  public void setNetMask(String value) { netMask = value; }
  public void setGateway(String value) { gateway = value; }
  public void setMacAddress(String value) { macAddress = value; }

   /**
    * Compares this interface with another.  The interface name is
    * compared first, then the remaining fields in turn.
    *
    * @param obj
    * @return numeric value representing relative sort position
    */
   public int compareTo(Object obj)
   {
      //if they are not the same type, sort us first
      if (! (obj instanceof IfConfig) )
         return -1;

      IfConfig other = (IfConfig) obj;
      // Names are compared first and with no null check, so an IfConfig built with a null name
      // throws here.
      int rc = ifName.compareTo(other.ifName);   //most important distinguisher
      if (rc != 0)
         return rc;

      //all fields must be compared to ensure that ordering is consistent
      //with equality method.  Ensure that equality between two objects
      //will result in the same ordering between them.
      if (null != ipAddress  && null != other.ipAddress)
         rc = ipAddress.compareTo(other.ipAddress);
      else
         if (null != ipAddress || null != other.ipAddress )
            rc = (null != ipAddress) ? 1 : -1;
      if (rc != 0)
         return rc;

      if (null != netMask && null != other.netMask)
         rc = netMask.compareTo(other.netMask);
      else
         if (null != netMask || null != other.netMask)
            rc = (null != netMask) ? 1 : -1;
      if (rc != 0)
         return rc;

      if (null != gateway  && null != other.gateway)
         rc = gateway.compareTo(other.gateway);
      else
         if (null != gateway || null != other.gateway )
            rc = (null != gateway) ? 1 : -1;
      if (rc != 0)
         return rc;

      // The MAC address is compared last; both null leaves rc at 0, so two interfaces with the
      // same name and all other fields null compare equal.
      if (null != macAddress  && null != other.macAddress)
         rc = macAddress.compareTo(other.macAddress);
      else
         if (null != macAddress || null != other.macAddress)
            rc = (null != macAddress) ? 1 : -1;
      return rc;
   }


   /**
    * Evaluates equality between this object and another.  They are
    * equal only if every field is equal.
    * @param obj
    * @return true if the objects are considered to be equal
    */
   public boolean equals(Object obj)
   {
      // Equality is defined through compareTo, so any object that is not an IfConfig gives -1 and
      // is unequal. hashCode below is defined to match.
      return (0 == compareTo(obj));
   }

   public int hashCode()
   {
      return Objects.hash(ifName, ipAddress, netMask, gateway, macAddress);
   }

   /**
    * Clone derived from a shallow copy of the object.
    * @return cloned object
    */
   public Object clone()
   {
      try
      {
         // Every field is a String, so the shallow copy shares only immutable values.
         return super.clone();
      } catch (CloneNotSupportedException e)
      {
         return null;
      }
   }

}
