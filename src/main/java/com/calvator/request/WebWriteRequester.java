/*
 * Queues web server settings and remote connections as additions to write to a host. The getters
 * find what has been queued by scanning the add list. cloneRequester rebuilds a requester for
 * another host from those getters.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbRemoteConnections;
import com.calvator.parser.variable.NbWebServerSettings;

import java.util.Iterator;

public class WebWriteRequester extends MassConfigWriteRequester
{
  public WebWriteRequester(Host host)
  {
    super(host);
  }

  /**
   * A null is ignored. Each call appends, so calling twice queues two settings objects.
   */
  public void setNbWebServerSettings(NbWebServerSettings web)
  {
    if (web != null)
    {
      getVariableWrite().add(web);
    }
  }

  public void setRemoteConnections(NbRemoteConnections connections)
  {
    if (connections != null)
    {
      getVariableWrite().add(connections);
    }
  }

  /**
   * Returns the first queued NbRemoteConnections, or null if none was queued.
   */
  public NbRemoteConnections getRemoteConnections()
  {
    NbRemoteConnections retval = null;
    
    Iterator counter = getVariableWrite().getAddVariables();
    
    while (counter.hasNext())
    {
      Object obj = counter.next();
      
      if (obj instanceof NbRemoteConnections)
      {
        retval = (NbRemoteConnections)obj;
        break;
      }
    }
    
    return retval;
  }
  
  public NbWebServerSettings getWebServerSettings()
  {
    NbWebServerSettings retval = null;
    
    Iterator counter = getVariableWrite().getAddVariables();
    
    while (counter.hasNext())
    {
      Object obj = counter.next();
      if (obj instanceof NbWebServerSettings)
      {
        retval = (NbWebServerSettings)obj;
        break;
      }
    }
    
    return retval;
  }
  /**
   * Only the first queued object of each type is copied; a missing one stays out because the
   * setters skip null.
   */
  public MassConfigWriteRequester cloneRequester(Host host)
  {
    WebWriteRequester retval = new WebWriteRequester(host);
    
    retval.setNbWebServerSettings(getWebServerSettings());
    retval.setRemoteConnections(getRemoteConnections());
    
    return retval;
  }
}
