/*
 * Asks the device for the signed-AVI export variable and a server-specific alert action, then
 * reports whether signed clips are enabled. The query is built in getXMLQuery from the server id
 * given at construction. supportsSignedAVIs reads the variable set only after the request has run.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.variable.NbAlertAction;

public class SignedAVISupportRequester extends VariableSetRequester
{
  private String _serverId;
  
  public SignedAVISupportRequester(Host host, String serverId)
  {
    super(host);
    
    _serverId = serverId;
  }

  /**
   * Gives true only when all of these hold: the request succeeded, the
   * nbClipExportFormat_SignedAVI variable came back, an NbAlertAction is present, and that
   * action's incpicsig parameter holds a true BoolType. Any missing step gives false.
   */
  public boolean supportsSignedAVIs()
  {
    boolean signClips = false;

    if (isSuccess())
    {
      if (getVariableSet().getVariable("nbClipExportFormat_SignedAVI") != null)
      {
        NbAlertAction nbcAlert = getVariableSet().getVariable(NbAlertAction.class);
        if (nbcAlert != null)
        {
          NbAlertAction.Parameter parm = nbcAlert.getParameter("incpicsig");
          if (parm != null)
          {
            signClips =((BoolType)parm.getSetting()).getValue();
          }
        }
      }
    }
    
    return signClips;
  }
  
  protected String getXMLQuery()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("<variable-query>");
    
    // With server id "srv1" the second query asks for varid "srv1_nbAlertAct_nbSendHTTPnbc". With
    // a null id the query is an empty variable-query.
    if (_serverId != null)
    {
      buf.append("<id-query varid=\"nbClipExportFormat_SignedAVI\"/>"
                 + "<id-query varid=\"" + _serverId + "_" + "nbAlertAct_nbSendHTTPnbc" + "\"/>");
    }
    
		buf.append("</variable-query>");

    return buf.toString();
  }
}
