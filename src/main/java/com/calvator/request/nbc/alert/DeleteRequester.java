/*
 * Sends a delete request naming a set of alerts; no result is read in this class.
 */
package com.calvator.request.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;
import java.util.Collection;

public class DeleteRequester
   extends AbstractServerRequester
{
   public DeleteRequester(Collection<Alert> alerts)
   {
      super("/nbc/compress/alert/delete");
      _alerts=alerts;
   }
   
   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      StringBuilder sb = new StringBuilder();
      for (Alert alert : _alerts) {
         String device = alert.getDeviceId();
         String id = alert.getGuid();
         long start = alert.getStartTimeInMillis();

         // One StringBuilder is reused, so it is cleared for each alert. Each alert becomes its
         // own parameter: device, guid and start millis, separated by single spaces. For example,
         // device d1, guid g7 and start 1000 give "d1 g7 1000".
         sb.setLength(0);
         sb.append(device);
         sb.append(' ');
         sb.append(id);
         sb.append(' ');
         sb.append(start);

         hh.addParameter("alert", sb.toString());
      }
      return(hh);
   }

   private Collection<Alert> _alerts;
}
