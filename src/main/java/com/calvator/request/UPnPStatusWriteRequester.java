/*
 * Queues UPnP status variables for writing to a host, either as an addition given to the
 * constructor or as deletions by object or by id. A null argument to a delete method is ignored.
 * No clone is offered for other hosts.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbUPnPStatus;

public class UPnPStatusWriteRequester extends MassConfigWriteRequester
{

  public UPnPStatusWriteRequester(Host host)
  {
    super(host);
  }

  public UPnPStatusWriteRequester(Host host, NbUPnPStatus uPnPStatus)
  {
    super(host);

    getVariableWrite().add(uPnPStatus);
  }

  public void deleteUPnPStatus(NbUPnPStatus uPnPStatus)
  {
    if (uPnPStatus != null)
    {
      getVariableWrite().delete(uPnPStatus);
    }
  }

  public void deleteUPnPStatus(String uPnPStatusId)
  {
    if (uPnPStatusId != null)
    {
      getVariableWrite().deleteById(uPnPStatusId);
    }
  }

  public MassConfigWriteRequester cloneRequester(Host host)
  {
    return null;
  }

}
