/*
 * Posts one test-alert request for an action id and records whether the HTTP result succeeded.
 * isSuccess reports that flag instead of a return code. cloneRequester repeats the same action on
 * another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;

import java.io.IOException;

public class TestAlertRequester extends MassConfigWriteRequester
{
  private String _actionId;
  private boolean _isSuccess;
  
  public TestAlertRequester(Host host, String actionId)
  {
    super(host);
    
    _actionId = actionId;
  }
  
  public void run()
  {
    HttpResult result = null;

    try
    {
      // The final argument is true unless this is a server that is not running directly.
      result = doRequest(false, "/testalertact", "ACT_ID=" + _actionId, (!isServer() || isRunDirect()));

      if (result != null)
      {
        // A failed result leaves _isSuccess false and only logs the URL, code and code text.
        if (result.isSuccess() == true)
        {
          _isSuccess = true;
        }
        else
        {
          LOG.warn(NLS.getString("requester.badReturnCode", result.getURL(), new Integer(result.getURLReturnCode()), result.getURLReturnCodeString()));
        }
      }
    }
    catch (IOException e)
    {
      // An I/O failure is swallowed here, so callers learn of it only through isSuccess.
      _isSuccess = false;
    }
    finally
    {
      if (result != null) result.close();
    }
  }
  
  public boolean isSuccess()
  {
    return _isSuccess;
  }
  
	public MassConfigWriteRequester cloneRequester(Host host)
  {
    return new TestAlertRequester(host, _actionId);
  }
}
