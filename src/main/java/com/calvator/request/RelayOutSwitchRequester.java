package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * The RelayOutSwitchRequester retrieves the NbSwitch variable.
 */
public class RelayOutSwitchRequester extends VariableSetRequester {

  /**
   * Constructor.
   * @param host state
   */
  public RelayOutSwitchRequester (final Host host) {
    // A device with no nbSwitch class returns an empty result instead of an error.
    super(host);    
    setIgnoreBadClassError(true);
  }

  /**
   * Get a variable query for all NbSwitch classes.
   * @return query
   */
  protected String getXMLQuery () {
    return "<variable-query><type-class-query class=\"nbSwitch\"/></variable-query>";
  }
}
