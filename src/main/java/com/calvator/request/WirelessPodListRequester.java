package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * This requester will request the lists of all wireless pods discovered by the coordinator.
 */
public class WirelessPodListRequester extends MassConfigSetRequester
{ 
  public WirelessPodListRequester(Host host)
  {
    super(host);
  }

  protected String getXMLQuery()
  {
    return "<variable-query><result-filter><incmeta/></result-filter>"
                            + "<type-class-query class=\"nbArgusEnc\"></type-class-query></variable-query>";
  }
  
  public Class getColumnClass(int column)
  {
    return CenteredString.class;
  }
  
  /**
   * The column value is always an empty string; the pod list is read from the variable set.
   */
  public Object getColumnValue(int column, boolean success)
  {
    return "";
  }
  
  public int getVisibleColumnCount()
  {
    return 1;
  }
}
