/*
 * Fetches the full details of one alert, identified by device id, alert time and alert GUID, and
 * keeps the single Alert the server returns. decorateHttpHints adds the three parameters, and
 * handleXmlResult casts the one object it reads. getAlert returns null until that has happened.
 */
package com.calvator.request.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DetailsRequester
   extends AbstractXmlServerRequester
{
   public DetailsRequester(String deviceId, long alertTime, String alertGuid)
   {
      super("/nbc/compress/alert/details");
      _deviceId = deviceId;
      _alertTime = alertTime;
      _alertGuid = alertGuid;
   }

   public Alert getAlert() {return(_alert);}

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      hh.addParameter("nbDeviceID", _deviceId);
      // The time is sent as its decimal string, so 1000 becomes "1000".
      hh.addParameter("time", Long.toString(_alertTime));
      hh.addParameter("alertGuid", _alertGuid);
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      _alert=(Alert)ois.readObject();
   }
   
   private Alert _alert;
   private String _deviceId;
   private long _alertTime;
   private String _alertGuid;
}
