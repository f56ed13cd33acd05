/*
 * Runs a support CGI command on a host with one HTTP request, and judges success by the HTTP
 * status alone. Instances are made only through the factory methods, which set the page, or
 * through cloneRequester.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;

public class SupportRequester extends MassConfigWriteRequester
{
  
  /**
   * Builds a requester for page "/cgi-bin/nbSupportCGI?cmdid=ntpdate".
   */
  public static SupportRequester newNtpDate(Host host)
  {
    return new SupportRequester(host, "ntpdate");
  }
  
  private String _page;
  
  private SupportRequester(Host host, String cmd)
  {
    this(host);
    
    _page = "/cgi-bin/nbSupportCGI?cmdid=" + cmd;
  }
  
  private SupportRequester(Host host)
  {
    super(host);
  }
  
  public void run()
  {
    HttpResult result = null;

    try
    {
      // The response body is not read; the result is closed in the finally block whether or not
      // the request throws.
      result = doRequest(_page);
    }
    finally
    {
      if (result != null) result.close();
    }
  }
  
  public boolean isSuccess()
  {
    // Only status 200 counts as success, so a 302 or 204 gives false.
    return getURLReturnCode() == 200;
  }
  
  public MassConfigWriteRequester cloneRequester(Host host)
  {
    SupportRequester req = new SupportRequester(host);
    // The clone keeps the same command page but targets the new host.
    req._page = _page;
    
    return req;
  }
}
