/*
 * Reads the device's nbSoftUpgradeCls variable, with type flags and metadata, for callers that use
 * getSoftUpgrade. It shows no table columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSoftUpgradeCls;

public class SoftUpgradeRequester extends MassConfigSetRequester
{

  public SoftUpgradeRequester(Host host)
  { 
    super(host);
    
    // Bad-class errors from the device are ignored for this query.
    setIgnoreBadClassError(true);
  }
  
  public NbSoftUpgradeCls getSoftUpgrade()
  {
    return getVariable(NbSoftUpgradeCls.class);
  }

  protected String getXMLQuery()
  {
    return "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter>"
                            + "<type-class-query class=\"nbSoftUpgradeCls\"/></variable-query>";
  }
  
  /**
   * Together with getVisibleColumnCount returning 0, this requester contributes no columns to a
   * table.
   */
  public Class getColumnClass(int column)
  {
    return null;
  }

  public Object getColumnValue(int column, boolean success)
  {
    return null;
  }

  public int getVisibleColumnCount()
  {
    return 0;
  }

}
