/*
 * Asks a host to send a test email to an address, and keeps two outcomes: whether the HTTP request
 * succeeded and whether the mail was sent. The request is always followed by closing the result.
 * The table and query methods return empty values, so only run and the two getters carry meaning.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;

import java.io.IOException;

public class TestEmailServerRequester extends MassConfigSetRequester
{
  private String _email;
  private boolean _isSuccess;
  private boolean _emailSuccess;
  
  public TestEmailServerRequester(Host host, String email)
  {
    super(host);
    
    _email = email;
  }
  
  public void run()
  {
    HttpResult result = null;

    try
    {
      // The last argument is true only when not running as a server.
      result = doRequest(false, "/test-email", "TARGET=" + _email, !isServer());

      if (result != null)
      {
        if (result.isSuccess() == true)
        {
          _isSuccess = true;
          
          // On a server an HTTP success counts as a sent email. Otherwise the body must contain
          // "SENDRESULT: OK"; a body with "SENDRESULT: FAIL" gives false.
          if (isServer())
          {
            _emailSuccess = true;
          }
          else
          {
            String data = result.getResultString();
            _emailSuccess = (data.indexOf("SENDRESULT: OK") != -1);
          }
        }
        else
        {
          LOG.warn(NLS.getString("requester.badReturnCode", result.getURL(), new Integer(result.getURLReturnCode()), result.getURLReturnCodeString()));
        }
        
        // The return code is stored whether or not the request succeeded, so callers can inspect a
        // failure code.
        setURLReturnCode(result.getURLReturnCode());
      }
    }
    catch (IOException e)
    {
      // On an I/O error _emailSuccess keeps its earlier value, which is false on a first run.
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
  
  public boolean isEmailSuccess()
  {
    return _emailSuccess;
  }
  
  public Class getColumnClass(int column)
  {
    return null;
  }

  public Object getColumnValue(int column, boolean success)
  {
    return null;
  }

  protected String getXMLQuery()
  {
    return null;
  }
  
  public int getVisibleColumnCount()
  {
    return 0;
  }
  
}
