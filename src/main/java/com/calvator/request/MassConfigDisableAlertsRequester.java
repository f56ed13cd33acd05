/*
 * Reads a host's alert profiles and shows one cell telling whether alerts are currently disabled
 * on the default profile. The query asks for every nbAlertProfile variable with its metadata. The
 * request key is prefixed with "da".
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertProfile;

public class MassConfigDisableAlertsRequester extends AlertProfileRequester
{
  public MassConfigDisableAlertsRequester(Host host)
  {
    super(host);
    setRequestKey("da" + getRequestKey());
  }

  /* (non-Javadoc)
   * @see com.calvator.request.AlertProfileRequester#getXMLQuery()
   */
  @Override
  protected String getXMLQuery()
  {
    return "<variable-query>" +
           "<result-filter>" +
           "<incmeta/>" +
           "</result-filter>" +
           "<type-class-query class=\"nbAlertProfile\"/>" +
           "</variable-query>";
  }

  /**
   * Replaces the whole fetched variable set with a new one that holds only the given profile.
   */
  public void setDefaultAlertProfile(NbAlertProfile newDefault)
  {
    _set = new VariableSet();
    _set.add(newDefault);
  }

  /* (non-Javadoc)
   * @see com.calvator.request.MassConfigRequester#getColumnValue(int, boolean)
   */
  @Override
  public Object getColumnValue(int column, boolean success)
  {
    if(!success)
      return "";
    NbAlertProfile defaultProf = getDefaultAlertProfile();
    if(defaultProf == null)
      return "";
    // The cell shows yes only when disableUntil is nonzero and not earlier than the set's time
    // stamp in seconds. For example, disableUntil 1000 gives yes against a 999500 ms stamp (999 s)
    // and no against 1001000 ms (1001 s).
    long disable = defaultProf.getDisableUntil();
    long botTime = getVariableSet().getTimeStamp();
    // disableUntil is in seconds, the bot time stamp in milliseconds
    if (disable == 0 || disable < (botTime / 1000))
      return NLS.getString("generic.no");
    else
      return NLS.getString("generic.yes");
  }
}
