package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSMSSettings;

/**
 * The SMSWriteRequester writes the SMS settings given by the user. 
 */
public class SMSWriteRequester extends MassConfigWriteRequester {
  /**
   * Constructor.
   * @param host state
   * @param sms the new settings
   */
  public SMSWriteRequester (final Host host, final NbSMSSettings sms) {
    super(host);
    getVariableWrite().update(sms); 
  }
  
  /**
   * {@inheritDoc}
   */
  public MassConfigWriteRequester cloneRequester (final Host host) {
    // Returns null, so these settings cannot be copied to another host.
    return null;
  }
}
