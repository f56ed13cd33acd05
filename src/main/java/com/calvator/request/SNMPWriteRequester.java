package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSNMPSettings;

import java.util.Iterator;

/**
 * The SNMPWriteRequester writes the SNMP information the user updated
 *   or created. 
 */
public class SNMPWriteRequester extends MassConfigWriteRequester {
  /**
   * Constructor.
   * @param host state
   * @param snmp the device
   */
  public SNMPWriteRequester (final Host host, final NbSNMPSettings snmp) {
    super(host);
    getVariableWrite().update(snmp);
  }
  
  /**
   * {@inheritDoc}
   */
  public MassConfigWriteRequester cloneRequester (final Host host) {
    // The clone reuses the same settings object found among the pending updates.
    return new SNMPWriteRequester(host, getCurrentSNMPSettings());
  }
  
  /**
   * Gets the SNMP settings that were given by the user.
   * @return the settings. 
   */
  private NbSNMPSettings getCurrentSNMPSettings () {
    // Returns the first NbSNMPSettings update, or null when there is none.
    NbSNMPSettings snmp = null;
    Iterator counter = getVariableWrite().getUpdateVariables();
    while (counter.hasNext()) {
      Object obj = counter.next();
      if (obj instanceof NbSNMPSettings) {
        snmp = (NbSNMPSettings)obj;
        break;
      } // fi
    } // elihw
    return snmp;
  }
}
