/*
 * Reads the open-join class variable, with guids and metadata, from a host. It offers one table
 * column that always shows an empty string, whatever the column or outcome.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * This requester will request if we're in the middle of an open join.
 */
public class WirelessOpenJoinRequester extends MassConfigSetRequester
{
  public WirelessOpenJoinRequester(Host host)
  {
    super(host);
  }

  protected String getXMLQuery()
  {
    return "<variable-query><result-filter incguid=\"yes\"><incmeta/></result-filter>"
                            + "<type-class-query class=\"nbArgusOpenJoinCls\"/></variable-query>";
  }
  
  public Class getColumnClass(int column)
  {
    return CenteredString.class;
  }
  
  public Object getColumnValue(int column, boolean success)
  {
    return "";
  }
  
  public int getVisibleColumnCount()
  {
    return 1;
  }
}
