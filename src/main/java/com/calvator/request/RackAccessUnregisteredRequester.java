package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * The RackAccessUnregisteredRequester queries nbRackAccessUnregisteredCard
 * for a list of unregistered card IDs and their guids.
 */
public class RackAccessUnregisteredRequester extends VariableSetRequester {
  /**
   * Constructor.
   * @param host state
   */
  public RackAccessUnregisteredRequester (final Host host) {
      // Errors for an unknown class or variable are ignored, so a device without rack access
      // returns an empty set instead of failing the request.
      super(host);
      setIgnoreBadClassError(true);
      setIgnoreBadVariableError(true);
  }
  
  /**
   * Get the request string. This method is so subclasses can put up their own
   * query string.
   * @return query string
   */
  protected String getXMLQuery () {
    // Asks for every instance of the unregistered card class, including guids and metadata for
    // each one.
    return "<variable-query><result-filter incguid=\"yes\"><incmeta/></result-filter><type-class-query class=\"nbRackAccessUnregisteredCard\"/></variable-query>";             
  }
}
