package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;

/**
 * Reboots a unit, by the reboot command of the support CGI (a plain HTTP GET, like
 * {@link SupportRequester}).
 */
public class RebootRequester extends MassConfigWriteRequester
{
  private static final String PAGE = "/cgi-bin/nbSupportCGI?cmdid=reboot";

  public RebootRequester(Host host)
  {
    super(host);
    // Sets bit 2 in getFlags, marking this write as one that reboots the unit.
    setWillReboot(true);
  }

  public void run()
  {
    HttpResult result = null;

    try
    {
      result = doRequest(PAGE);
    }
    finally
    {
      // The result is closed without its body being read; only the return code is used.
      if (result != null) result.close();
    }
  }

  public boolean isSuccess()
  {
    return getURLReturnCode() == 200;
  }

  public MassConfigWriteRequester cloneRequester(Host host)
  {
    return new RebootRequester(host);
  }
}
