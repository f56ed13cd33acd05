/*
 * Holds remote syslog settings as struct fields: a host name, a port stored as UInt32, and a
 * facility id stored as an Int32Type.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.Int32Type;

public class NbRemoteLogCls extends Variable
{

  private static final String FIELD_HOSTNAME = "hostname";
  private static final String FIELD_PORT     = "port";
  private static final String FIELD_FACILITY = "facility";


  public String getHostName()
  {
    return getStruct().getStringValue(FIELD_HOSTNAME);
  }
  public void setHostName(String v)
  {
    getStruct().setString(FIELD_HOSTNAME,v);
  }

  /** Get data facility id for syslog message */
  public int getFacility()
  {
     // When no facility field is present the method returns -1 instead of a facility id.
     Int32Type fac = (Int32Type) getStruct().get(FIELD_FACILITY);
     if(fac != null)
     {
       return fac.getValue();
     }
     else
     {
       return -1;
     }
  }

  /** Set data facility id for syslog message */
  public void setFacility(int fac)
  {
    // The existing facility entry is removed before the new Int32Type is put in its place.
    getStruct().remove(FIELD_FACILITY);
    getStruct().put(FIELD_FACILITY, new Int32Type(fac));
  }

  public int getPort()
  {
    return getStruct().getInt(FIELD_PORT);
  }
  public void setPort(int v)
  {
    getStruct().setUInt32(FIELD_PORT,v);
  }


}
