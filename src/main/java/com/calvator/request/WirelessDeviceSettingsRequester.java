package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;

/**
 * This requester will request the NbArgusWirelessDeviceSettings variable.
 */
public class WirelessDeviceSettingsRequester extends VariableSetRequester
{

  public WirelessDeviceSettingsRequester(Host host)
  { 
    super(host);
    
    // Devices without wireless support must not fail the request.
    setIgnoreBadClassError(true);
    setIgnoreBadVariableError(true);
  }
  
  protected String getXMLQuery()
  {
    return "<variable-query><result-filter incguid=\"yes\"><incmeta/></result-filter>"
                            + "<type-class-query class=\"nbArgusWirelessDeviceSettings\"/></variable-query>";
  }
  
  /**
   * Returns the NbArgusWirelessDeviceSettings result from the request
   * @return	The NbArgusWirelessDeviceSettings value
   */
  public NbArgusWirelessDeviceSettings getWirelessSettings()
  {
    return getVariable(NbArgusWirelessDeviceSettings.class);
  }
  
  /**
   * Returns whether or not the firmware upgrade is ready
   * @return	True if the upgrade is ready, false otherwise
   */
  public boolean getFirmwareUpgradeReady()
  {
    // Throws NullPointerException when the settings variable did not come back, for example on a
    // device without wireless support.
    NbArgusWirelessDeviceSettings settings = getVariable(NbArgusWirelessDeviceSettings.class);
    return settings.getUpgradeReady();
  }
  
  /**
   * Returns if we have a coordinator pod to safely remove
   * @return	True if we have a coordinator to safely remove, false otherwise
   */
  public boolean getHasSafelyRemovableCoordinator()
  {
    // Throws NullPointerException when the settings variable was not returned.
    NbArgusWirelessDeviceSettings settings = getVariable(NbArgusWirelessDeviceSettings.class);
    return settings.getHasSafelyRemovableCoordinator();
  }

}
