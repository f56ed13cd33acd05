/*
 * Models an enclosure found by SNMP crawling. It points back to its crawled object through a varid
 * slot, and once parsing finishes it orders itself by the IP address held in its label.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.IPAddress;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.datatype.VaridType;

public class NbSNMPEnclosure extends NbEnclosure
{
  private static final String SLOT_CRAWLED_OBJECT = "nbCrawledObject";
  /**
   * Set only by finishParse, and only when the label parses as an IP address; otherwise it stays
   * null.
   */
  private IPAddress _ipAddress;

  
 /**
  * Constructor
  */
  protected NbSNMPEnclosure()
  {
  }

  /**
   *  @return true if this crawler element belongs to the given object
   */
   public boolean contains(NbCrawledObject crawler)
   {
     VaridType varid = (VaridType) get(SLOT_CRAWLED_OBJECT);

     if (varid != null)
     {
       // True when the crawled-object varid equals the crawler's id. An enclosure without that
       // slot belongs to no crawler.
       return varid.getValue().equals(crawler.getId());
     }
     return false;
   }

   public int compareTo(Object obj)
   {
     // IP ordering applies only when both enclosures have a parsed address. Every other case falls
     // back to the NbEnclosure ordering.
     if(_ipAddress != null && obj instanceof NbSNMPEnclosure)
     {
       NbSNMPEnclosure other = (NbSNMPEnclosure)obj;
       if(other._ipAddress != null)
       {
         return _ipAddress.compareTo(other._ipAddress);
       }
     }
     return super.compareTo(obj);
   }

   @Override
   public void finishParse()
   {
     super.finishParse();

    if(getLabel() != null)
    {
       try
       {
         // A label that is not an IP address throws IllegalArgumentException. It is caught so that
         // parsing still completes, with no address set.
         _ipAddress = new IPAddress(getLabel());
       }
       catch(IllegalArgumentException iae)
       {
         //not an ip address
       }
     }

   }


  @Override
  public String getConfigObjectVarId()
  {
    VaridType varid = (VaridType)get(SLOT_CRAWLED_OBJECT);

    // Returns the same crawled-object varid that contains compares, or null when the slot is
    // missing.
    return (null != varid) ? varid.getValue() : null;
  }

  /** Sets the Last Scan time element */
  public void setLastScanTime(long utcTime)
  {
    put("nbLastScanTime", new UtcType(utcTime));
  }

}
