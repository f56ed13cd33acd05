package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbRelayOutType;

/**
 * The RelayOutWriteRequester sends relay commands to the host.
 */
public class RelayOutWriteRequester extends VariableWriteRequester {
  /** The relay out topology model. */
  private NbRelayOutType _relayOut;
  
  /** The relay out topology models. */
  private NbRelayOutType[] _relayOuts;
  
  /**
   * Constructor.
   * @param host state
   * @param relayOut the model to put to the device
   */
  public RelayOutWriteRequester (final Host host, final NbRelayOutType relayOut) {
    super(host);
    _relayOut = relayOut;
    // Only one of _relayOut and _relayOuts is set, depending on the constructor used; the other
    // stays null.
    _relayOuts = null;
    getVariableWrite().add(relayOut);
  }
  
  /**
   * Constructor.
   * @param host state
   * @param relayOuts the models to put to the device
   */
  public RelayOutWriteRequester (final Host host, final NbRelayOutType[] relayOuts) {
    super(host);
    // Every model is queued in array order; a null array throws here.
    for (int cnt = 0; cnt < relayOuts.length; cnt++) {
      getVariableWrite().add(relayOuts[cnt]);
    }
    _relayOut = null;
    _relayOuts = relayOuts;
  }
  
  /**
   * Get the relay out type variable.
   * @return the relay out topology model
   */
  public NbRelayOutType getRelayOutType () {
    _relayOut.setId(getVariableId());
    return _relayOut;
  }
  
  /**
   * Gets the instances of NbRelayOutType objects being written to the device.
   * @return the variables. 
   */
  public NbRelayOutType[] getRelayOutTypes() {
    return _relayOuts;
  }
}
