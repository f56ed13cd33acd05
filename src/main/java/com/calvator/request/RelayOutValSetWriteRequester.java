package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.variable.sensor.NbSensor;

/**
 * The RelayOutValSetWriteRequester sends the nbSwitchValSet or nbButtonValSet message.
 */
public class RelayOutValSetWriteRequester extends VariableWriteRequester {
  
  /**
   * Constructor.
   * @param host state
   * @param sensor the sensor to toggle
   */
  public RelayOutValSetWriteRequester (final Host host, final NbSensor sensor) {
    super(host);
    // The message name is chosen from the sensor itself: switches get nbSwitchValSet, everything
    // else gets nbButtonValSet.
    getVariableWrite().add(sensor, sensor.isRelayOutSwitch() ? "nbSwitchValSet" : "nbButtonValSet");
  }
  
  /**
   * Constructor.
   * @param host state
   * @param id the sensor id
   * @param isSwitch true to use nbSwitchValSet, false for nbButtonValSet
   * @param val the switch value (always 'true' for buttons)
   */
  public RelayOutValSetWriteRequester (final Host host, final String id, final boolean isSwitch, final boolean val) {
    super(host);
    if (isSwitch) {
      // Only switches carry the caller's value.
      getVariableWrite().add(id, "nbSwitchValSet", new BoolType(val));
    } else {
      // Buttons always send true; the val argument is ignored here.
      getVariableWrite().add(id, "nbButtonValSet", new BoolType(true));
    } 
  }
}
