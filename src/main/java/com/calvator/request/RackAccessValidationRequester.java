package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbRackAccessGroup;
import com.calvator.parser.variable.NbRackAccessOptions;
import com.calvator.parser.variable.NbRackAccessSettings;

/**
 * The RackAccessValidationRequester forms the rack access query and parses
 * the result to determine if the device has any
 * rack access devices, and enough information to determine how which part of
 * the wizard to show.
 */
public class RackAccessValidationRequester extends VariableSetRequester {
  /**
   * Constructor.
   * @param host state
   */
  public RackAccessValidationRequester (final Host host) {
      // Bad class and bad variable errors are ignored because any of the queried classes or ids
      // may be absent on a given device.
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
    // One query fetches the enclosure class plus the group, settings, options and locale variables
    // by id, so one round trip answers every getter below.
    return "<variable-query><result-filter incguid=\"yes\"><incmeta/></result-filter><type-class-query class=\"nbAlinkSP170ExtEnc\"/><id-query varid=\"nbRackAccessGroup\"/><id-query varid=\"nbRackAccessSettings\"/><id-query varid=\"nbRackAccessOptions\"/><id-query varid=\"nbLocale\"/></variable-query>";             
  }
  
  /**
   * True when at least one enclosure instance came back from the type-class query.
   */
  public boolean hasRackAccessDevices () {
    return getVariableList(NbEnclosure.class).size() > 0;
  }
  
  /**
   * True only when the nbRackAccessGroup variable was returned.
   */
  public boolean hasRackAccessGroup () {
    return getVariable(NbRackAccessGroup.class) != null;
  }
  
  /**
   * Returns 0 when the options variable is absent, so callers cannot tell "no options" from a
   * configured maximum of 0.
   */
  public long getGroupMax () {
    long max = 0;
    NbRackAccessOptions options = getVariable(NbRackAccessOptions.class);
    if (options != null) {
      max = options.getGroupMax();
    } // Fi
    return max;
  }
  
  /**
   * May return null when the settings variable is absent.
   */
  public NbRackAccessSettings getRackAccessSettings () {
    return getVariable(NbRackAccessSettings.class);
  }
}
