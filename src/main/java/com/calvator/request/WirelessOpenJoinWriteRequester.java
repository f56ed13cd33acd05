/*
 * Writes the given wireless device settings to a host as an update, exactly as passed in.
 * cloneRequester gives null rather than a copy for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;

public class WirelessOpenJoinWriteRequester  extends MassConfigWriteRequester
{

  public WirelessOpenJoinWriteRequester(Host host, NbArgusWirelessDeviceSettings wirelessSettings)
  {
    super(host);
    
    getVariableWrite().update(wirelessSettings);
  }

  public MassConfigWriteRequester cloneRequester(Host host)
  {
    return null;
  }
}
