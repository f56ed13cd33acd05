package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * A AboutRequestor for getting the Root Password. It is a regular AboutRequestor
 * except it returns true from the isRowSelectable() method.
 */
public class RootPasswordAboutRequestor extends RaptorOnlyAboutRequester {
  /**
   * Constructor.
   * @param host state
   */
  public RootPasswordAboutRequestor (final Host host) {
    // Behaves like the parent class except for row selection.
    super(host);
  }
  
  /**
   * Overriding this method forces the row to be selectable. 
   * @return true always
   */
  public boolean isRowSelectable () {
    // Always true, whatever the query returned.
    return true;
  }
}
