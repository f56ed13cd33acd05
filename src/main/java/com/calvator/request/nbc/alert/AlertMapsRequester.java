/*
 * Requests the maps for one alert, identified by device, alert time and alert GUID, and keeps the
 * collection the server returns. decorateHttpHints adds the three query parameters;
 * handleXmlResult reads one object, which getAlertMaps exposes.
 */
package com.calvator.request.nbc.alert;

import com.apc.varlib.model.alert.AlertMap;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class AlertMapsRequester
   extends AbstractXmlServerRequester
{
   public AlertMapsRequester(String deviceId, long alertTime, String alertGuid)
   {
      super("/nbc/compress/alert/maps");
      _deviceId = deviceId;
      _alertTime = alertTime;
      _alertGuid = alertGuid;
   }
   
   /**
    * Null until handleXmlResult has run for this request.
    */
   public Collection<AlertMap> getAlertMaps() {return(_alertMaps);}
  
   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      hh.addParameter("nbDeviceID", _deviceId);
      hh.addParameter("time", Long.toString(_alertTime));
      hh.addParameter("alertGuid", _alertGuid);      
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      // The cast is unchecked, so element types are not verified here.
      _alertMaps = (Collection<AlertMap>)ois.readObject();
   }
   
   private String _deviceId;
   private long _alertTime;
   private String _alertGuid;
   private Collection<AlertMap> _alertMaps;
}
