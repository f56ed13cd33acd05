package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;

/**
 * Reads a unit's about information for the mass reboot list: any unit that answers can be
 * rebooted.
 */
public class RebootAboutRequester extends AboutRequester
{
  public RebootAboutRequester(Host host)
  {
    super(host);
  }

  public boolean isRowSelectable()
  {
    // Any unit that answered is selectable; its model is not checked.
    return isSuccess();
  }

  public String getRowUnallowedReason()
  {
    return NLS.getString("massconfig.about.targetUnavailable");
  }
}
