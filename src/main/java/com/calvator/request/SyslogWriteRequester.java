/*
 * Queues a debug-level variable and a remote-log variable, plus optional per-component levels, as
 * additions to write to a host. cloneRequester copies every queued addition, in iteration order,
 * into a requester for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbDebugLevelCls;
import com.calvator.parser.variable.NbRemoteLogCls;
import com.calvator.parser.variable.Variable;

import java.util.Iterator;

public class SyslogWriteRequester extends MassConfigWriteRequester
{
  
  public SyslogWriteRequester(Host host, NbDebugLevelCls level, NbRemoteLogCls remote)
  {
    super(host);
    
    getVariableWrite().add(level);
    getVariableWrite().add(remote);
  }
  
  public void addComponentLevel(NbDebugLevelCls compLevel)
  {
    // A null component level is skipped.
    if (compLevel != null)
    {
      getVariableWrite().add(compLevel);
    }
  }
  
  /**
   * Starts with an empty write list; cloneRequester fills it.
   */
  private SyslogWriteRequester(Host host)
  {
    super(host);
  }

  public MassConfigWriteRequester cloneRequester(Host host)
  {
    SyslogWriteRequester retval = new SyslogWriteRequester(host);

    Iterator counter = getVariableWrite().getAddVariables();

    while (counter.hasNext())
    {
      Variable var = (Variable)counter.next();
      retval.getVariableWrite().add(var);
    }

    return retval;
  }
}
