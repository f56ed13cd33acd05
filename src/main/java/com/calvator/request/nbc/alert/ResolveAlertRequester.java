/*
 * Sends a resolve request carrying an alert and a host. Each is serialized by the inherited
 * objectToXml into its own parameter.
 */
package com.calvator.request.nbc.alert;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.alert.Alert;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class ResolveAlertRequester
   extends AbstractXmlServerRequester
{
   public ResolveAlertRequester(Alert alert, Host host)
   {
      super("/nbc/compress/alert/resolve");
      this.alert = alert;
      this.host = host;
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // Both objects travel as XML text in the query rather than as plain ids.
      hh.addParameter("alert", objectToXml(alert));
      hh.addParameter("host", objectToXml(host));
      return(hh);
   }

   private Alert alert;
   private Host host;
}
