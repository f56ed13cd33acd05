/*
 * Reads the web server settings and remote connection variables from a host, with metadata. It
 * fills a two-column table with the HTTP and HTTPS ports of the first web server settings found.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbWebServerSettings;

import java.util.List;

/**
 * This requester will perform a set exports and get the nbWebServerSettings and nbRemoteConnections variables.
 */
public class WebRequester extends MassConfigSetRequester
{
  public WebRequester(Host host)
  {
    super(host);

    // Bad-class errors from the device are ignored for this query.
    setIgnoreBadClassError(true);
  }

  public Class getColumnClass(int column)
  {
    return CenteredString.class;
  }

  /**
   * Column 0 gives the HTTP port and column 1 the HTTPS port as text, such as "80" and "443". Any
   * other column, or no settings in the result, gives null. A failed request gives "".
   */
  public Object getColumnValue(int column, boolean success)
  {
    if (success == false)
    {
      return "";
    }

    List set = getVariableSet().getVariables();

    NbWebServerSettings settings = null; 
    
    for (int cnt = 0; cnt < set.size(); cnt++)
    {
      Object obj = set.get(cnt);
      
      if (obj instanceof NbWebServerSettings)
      {
        settings = (NbWebServerSettings)obj;
        
        break;
      }
    }
    
    if (settings != null)
    {
      switch (column)
      {
        case 0:
        {
          return settings.getHttpPort() + "";
        }
        
        case 1:
        {
          return settings.getHttpsPort() + "";
        }
      }
    }
    
    return null;
  }

  public int getVisibleColumnCount()
  {
    return 2;
  }

  protected String getXMLQuery()
  {
    return "<variable-query>"
                            + "<result-filter><incmeta/></result-filter>"
                            + "<type-class-query class=\"nbWebServerSettings\"/>"
                            + "<type-class-query class=\"nbRemoteConnections\"/>"
                            + "</variable-query>";
  }


}
