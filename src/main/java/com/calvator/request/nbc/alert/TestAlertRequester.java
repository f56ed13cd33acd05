/*
 * Triggers a test of an alert action by sending the bot id and action id as parameters; no result
 * is read in this class.
 */
package com.calvator.request.nbc.alert;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class TestAlertRequester
   extends AbstractXmlServerRequester
{
   public TestAlertRequester(String botId, String actionId)
   {
      super("/nbc/compress/alert/test");
      _botId = botId;
      _actionId = actionId;
   }
   
   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // The bot id goes out under the name nbDeviceSet, not nbDeviceID.
      hh.addParameter("nbDeviceSet", _botId);
      hh.addParameter("actionId", _actionId);
      return(hh);
   }
   
   private String _botId;
   private String _actionId;
}
