/*
 * Sets the disable-until time of a host's default alert profile by reading the profile, changing
 * that one field and writing the whole profile back in this request's group.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertProfile;

public class MassConfigDisableAlertsWriteRequester extends MassConfigWriteRequester
{
  /**
   * This is the value stored as the profile's disable-until time. MassConfigDisableAlertsRequester
   * compares it in seconds with the host time stamp and treats zero as not disabled.
   */
  private long _disableUntil;

  public MassConfigDisableAlertsWriteRequester(Host host,long disableUntil)
  {
    super(host);
    _disableUntil = disableUntil;
  }

  /* (non-Javadoc)
   * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
   */
  @Override
  public MassConfigWriteRequester cloneRequester(Host host)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.calvator.request.MassConfigWriteRequester#run()
   */
  @Override
  public void run()
  {
    AlertProfileRequester reader = new AlertProfileRequester(getHost());
    reader.run();
    // If the read fails, only the reader's return code is reported and no write is made. On
    // success, the writer's return code and results are reported instead.
    if (reader.isSuccess()) {
      NbAlertProfile profile = reader.getDefaultAlertProfile();
      profile.setDisableUntil(_disableUntil);
      AlertProfileWriteRequester writer = new AlertProfileWriteRequester(getHost(), profile);
      writer.setRequestGroup(getRequestGroup());
      // This is to differentiate this request among other requests on the same host
      writer.setRequestKey("da" + getRequestKey());
      writer.run();
      setURLReturnCode(writer.getURLReturnCode());
      setVariableWriteResults(writer.getVariableWriteResults());
    } else
      setURLReturnCode(reader.getURLReturnCode());
  }
}
