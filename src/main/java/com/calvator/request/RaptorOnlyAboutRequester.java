package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;

/**
 * Reads a unit's about information for a mass configuration that only the Raptor family of
 * units (models Mod500, Mod420 and Mod300) supports: only those units can be selected.
 */
public class RaptorOnlyAboutRequester extends AboutRequester
{
  public RaptorOnlyAboutRequester(Host host)
  {
    super(host);
  }

  public boolean isRowSelectable()
  {
    // A failed read has no model to compare, so the unit is refused before the model is read.
    if (!isSuccess())
      return false;
    String model = getModel();
    // Exact, case-sensitive matches; any other model string is refused.
    return model.equals("Mod500") || model.equals("Mod420") || model.equals("Mod300");
  }

  public String getRowUnallowedReason()
  {
    return NLS.getString("massconfig.about.raptorOnly");
  }
}
