/*
 * Requests the alerts of several devices between two times and keeps the returned collection. Each
 * device id becomes a repeated nbDeviceID parameter, sent alongside startdate and enddate.
 * handleXmlResult reads the single returned object, which getAlerts then exposes.
 */
package com.calvator.request.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class AlertsByDateRequester
   extends AbstractXmlServerRequester
{
   public AlertsByDateRequester(
      Collection<String> deviceIds, long starttime, long endtime
   )
   {
      super("/nbc/compress/alert/alertsByDate");
      _deviceIds = deviceIds;
      _starttime = starttime;
      _endtime = endtime;
   }
   
   public Collection<Alert> getAlerts() {return(_alerts);}
   
   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // An empty collection sends no nbDeviceID at all. For ids [a, b] the query holds nbDeviceID
      // twice, once per id.
      for (String id : _deviceIds) {
         hh.addParameter("nbDeviceID", id);
      }
      hh.addParameter("startdate", Long.toString(_starttime));
      hh.addParameter("enddate", Long.toString(_endtime));
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      _alerts=(Collection<Alert>)ois.readObject();
   }
   
   private Collection<String> _deviceIds;
   private long _starttime;
   private long _endtime;
   private Collection<Alert> _alerts;
}
