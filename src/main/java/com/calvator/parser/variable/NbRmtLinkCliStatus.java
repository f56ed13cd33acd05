package com.calvator.parser.variable;

import com.calvator.parser.datatype.VaridListType;

/**
 *  Container class for remote link client status
 *
 *    struct
 *      string     address
 *      varid_list podids
 */
public class NbRmtLinkCliStatus extends Variable
{
  private static final String FIELD_ADDRESS  = "address";    //  String - Address of this client.
  private static final String FIELD_PODS     = "podids";     //  List<VarId> - List of enclosures linked to this client


  public String getRemoteHostname()
  {
    // The address is returned as stored; no hostname parsing is done here, unlike NbRmtLinkStatus.
    return getStruct().getStringValue(FIELD_ADDRESS);
  }

  public VaridListType getLinkedEnclosures()
  {
    // Returns null when the client has no podids field.
    return (VaridListType) getStruct().get(FIELD_PODS);
  }

}
