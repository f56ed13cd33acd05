package com.calvator.parser.variable;

import com.calvator.parser.datatype.OctetType;

/**
 * Configuration of the links to remote expansion units: poll interval and retries, the remote
 * host the data is pushed to, and the mask of ignored units (bit n set = unit n ignored).
 */
public class NbMultiRAEConfig extends RAEConfig
{
  /**
   * Every instance is built with this variable id, which the constructor passes to the superclass.
   */
  public static final String CONFIG_VARID = "nbMultiRAECfg";

  private static final String FIELD_INTERVAL             = "interval";
  private static final String FIELD_RETRIES              = "retries";
  private static final String FIELD_REMOTE_HOST          = "remotehost";
  private static final String FIELD_REMOTE_PORT          = "remoteport";
  private static final String FIELD_REMOTE_PUSH_INTERVAL = "remotepushinterval";
  private static final String FIELD_UNITS_MASK           = "unitsmask";

  public NbMultiRAEConfig()
  {
    super(CONFIG_VARID, "/nbMultiRAEConfig");
  }

  // Get methods
  public int getInterval()
  {
    return getStruct().getInt(FIELD_INTERVAL);
  }

  public int getRetries()
  {
    return getStruct().getInt(FIELD_RETRIES);
  }

  public String getRemoteHost()
  {
    return getStruct().getStringValue(FIELD_REMOTE_HOST);
  }

  public int getRemotePort()
  {
    return getStruct().getInt(FIELD_REMOTE_PORT);
  }

  public int getRemotePushInterval()
  {
    return getStruct().getInt(FIELD_REMOTE_PUSH_INTERVAL);
  }

  /**
   * Returns null when the field is absent.
   */
  public byte[] getUnitsMask()
  {
    // A units mask stored as any type other than OctetType throws ClassCastException here.
    OctetType mask = (OctetType)getStruct().get(FIELD_UNITS_MASK);
    return (mask != null) ? mask.getValue() : null;
  }

  // Set methods
  public void setInterval(int interval)
  {
    // Interval, retries, port and push interval are written with setUInt32 but read back through
    // getInt.
    getStruct().setUInt32(FIELD_INTERVAL, interval);
  }

  public void setRetries(int retries)
  {
    getStruct().setUInt32(FIELD_RETRIES, retries);
  }

  public void setRemoteHost(String host)
  {
    getStruct().setString(FIELD_REMOTE_HOST, host);
  }

  public void setRemotePort(int port)
  {
    getStruct().setUInt32(FIELD_REMOTE_PORT, port);
  }

  public void setRemotePushInterval(int interval)
  {
    getStruct().setUInt32(FIELD_REMOTE_PUSH_INTERVAL, interval);
  }

  public void setUnitsMask(byte[] mask)
  {
    // The slot then holds a new OctetType even for a null array, so getUnitsMask no longer returns
    // null for an absent field.
    getStruct().put(FIELD_UNITS_MASK, new OctetType(mask));
  }
}
