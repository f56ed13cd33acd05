/*
 * Fetches the server version from the upgrade about path: the superclass makes the request and
 * passes the reply stream to handleXmlResult, which stores one ServerVersion, and getServerVersion
 * returns null until that has happened.
 */
package com.calvator.upgrade.request;

import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.xfer.settings.ServerVersion;

import java.io.IOException;
import java.io.ObjectInputStream;

public class AboutRequester extends AbstractXmlServerRequester
{
  private ServerVersion _version;
  
  public AboutRequester()
  {
    super("/nbc/compress/upgrade/about");
  }

  public ServerVersion getServerVersion()
  {
    return _version;
  }
  
  @Override
  protected void handleXmlResult(ObjectInputStream input) 
                                       throws ClassNotFoundException, IOException
  {
    _version = 
      (ServerVersion) input.readObject();
  }
}
