/*
 * Exposes remote link server settings kept in the nbRmtRAECfg struct. These are the enabled and
 * auto-allow flags, the port and timeout numbers, and string lists of allowed clients and their
 * descriptions. Getters read the struct fields directly and setters overwrite them, with the
 * numeric setters storing values as UInt32 fields.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;

import java.util.List;

public class NbRmtRAEConfig extends RAEConfig
{
  public static final String CONFIG_VARID = "nbRmtRAECfg";

  private static final String FIELD_ALLOWED_CLIENTS    = "allowed_clients";
  private static final String FIELD_ALLOWED_DESC       = "allowed_client_descs";
  private static final String FIELD_ENABLED            = "enabled";
  private static final String FIELD_PORT               = "port";
  private static final String FIELD_TIMEOUT            = "timeout";
  private static final String FIELD_AUTO_ALLOW_CLIENTS = "autoallow";  // automatically accept remote link client requests

  public NbRmtRAEConfig()
  {
    // Both the config id and the second string are fixed, so every instance is built for the
    // nbRmtRAECfg variable.
    super(CONFIG_VARID, "/nbRmtRAEConfig");
  }

  // Get methods
  public boolean isEnabled()
  {
    return getStruct().getBoolean(FIELD_ENABLED);
  }

  public int getPort()
  {
    return getStruct().getInt(FIELD_PORT);
  }

  public int getTimeout()
  {
    return getStruct().getInt(FIELD_TIMEOUT);
  }


  public List getAllowedClientsList()
  {
    List clientList = null;
    StringListType slt = (StringListType)getStruct().get(FIELD_ALLOWED_CLIENTS);

    // Returns null, not an empty list, when the allowed_clients field is absent, so callers must
    // check for it.
    if (slt != null)
    {
      clientList = slt.getList();
    }

    return clientList;
  }
  
  public List getAllowedDescList()
  {
    List descList = null;
    // Same null-when-absent rule as getAllowedClientsList, applied to the allowed_client_descs
    // field.
    StringListType slt = (StringListType)getStruct().get(FIELD_ALLOWED_DESC);
    
    if (slt != null)
    {
      descList = slt.getList();
    }
    
    return descList;
  }
  
public boolean autoAllowClients()
{
  return getStruct().getBoolean(FIELD_AUTO_ALLOW_CLIENTS);
}

  // Set methods
  public void setEnabled(boolean enabled)
  {
    getStruct().putBool(FIELD_ENABLED, enabled);
  }

  public void setPort(int port)
  {
    // Stored with setUInt32 while getPort reads it back through getInt; setTimeout follows the
    // same pattern.
    getStruct().setUInt32(FIELD_PORT, port);
  }

  public void setTimeout(int timeout)
  {
    getStruct().setUInt32(FIELD_TIMEOUT, timeout);
  }


  public void setAllowedClientList(StringListType allowedClients)
  {
    // The given list object is put into the struct as it is, replacing the previous
    // allowed_clients value.
    getStruct().put(FIELD_ALLOWED_CLIENTS, allowedClients);
  }
  
  public void setAllowedDescList(StringListType allowedDesc)
  {
    getStruct().put(FIELD_ALLOWED_DESC, allowedDesc);
  }

  public void setAutoAllowClients(boolean autoAllow)
  {
    getStruct().putBool(FIELD_AUTO_ALLOW_CLIENTS, autoAllow);
  }
}
