package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.parser.variable.Variable;

import java.util.Iterator;

/**
 * The SMTPWriteRequester writes the SMTP settings given by the user. 
 */
public class SMTPWriteRequester extends MassConfigWriteRequester {
  /**
   * Constructor.
   * @param host state
   */
  public SMTPWriteRequester (final Host host) {
    super(host);
  }
  
  /**
   * Set the SMTP configuration to apply to the device.
   * @param smtp new smtp configuration
   */
  public void setNbSMTPSettings (final NbSMTPSettings smtp) {
    if (smtp != null) {
      getVariableWrite().update(smtp);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public MassConfigWriteRequester cloneRequester (final Host host) {
    // Every pending update is copied to the new requester, which sends it to the other host.
    SMTPWriteRequester retval = new SMTPWriteRequester(host);

    Iterator counter = getVariableWrite().getUpdateVariables();
    while (counter.hasNext()) {
      Variable var = (Variable)counter.next();
      retval.getVariableWrite().update(var);
    }
    
    return retval;
  }
}
