/*
 * Asks the server to scan the given devices now. Each device id becomes an nbDeviceID parameter,
 * and no result is read in this class.
 */
package com.calvator.request.nbc.botservice;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;
import java.util.Collection;

public class ScanNowRequester
   extends AbstractServerRequester
{
   public ScanNowRequester(Collection<String> devices)
   {
      super("/nbc/compress/bot/scanNow");
      _devices = devices;
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // An empty collection sends the request with no device ids.
      for (String id : _devices) {
         hh.addParameter("nbDeviceID", id);
      }
      return(hh);
   }

   private Collection<String> _devices;
}
