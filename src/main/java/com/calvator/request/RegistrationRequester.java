package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.variable.NbEnclosure;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Registers an appliance with the registration server: posts the product data of its base
 * enclosure (model, serial number, software version and guid) to the registration URL.
 */
public class RegistrationRequester extends Requester
{
  private String _url;
  private NbEnclosure _enclosure;

  /**
   * @param host the registration server.
   * @param url the registration URL on that server.
   * @param baseEnclosure the base enclosure of the appliance to register.
   */
  public RegistrationRequester(Host host, String url, NbEnclosure baseEnclosure)
  {
    super(host);
    _url = url;
    _enclosure = baseEnclosure;
  }

  public void run()
  {
    HttpResult result = null;
    try
    {
      // A malformed URL is caught below and kept as the problem, and nothing is sent. The code
      // then reads -2, so isSuccess is false.
      HttpHints hints = new HttpHints(new URL(_url));
      hints.setMode(HttpHints.POST_MODE);
      // The requester's timeout, zero unless setTimeout was called.
      hints.setTimeout(getTimeout());
      hints.addParameter("model", _enclosure.getProductString("model"));
      hints.addParameter("serial", _enclosure.getProductString("serial_num"));
      hints.addParameter("version", _enclosure.getProductString("appversion"));
      hints.addParameter("guid", _enclosure.getGuid());
      // Goes to Http.execute directly, so it never uses the bot service, whatever the server mode.
      result = doRequest(hints);
    }
    catch (MalformedURLException e)
    {
      problem = e;
    }
    finally
    {
      if (result != null) result.close();
    }
  }

  public boolean isSuccess()
  {
    return getURLReturnCode() == 200;
  }
}
