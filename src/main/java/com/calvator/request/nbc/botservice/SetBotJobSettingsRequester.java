/*
 * Sends new retry and expiry settings for the server's appliance jobs: the constructor keeps both
 * values, and decorateHttpHints adds them as request parameters to the hints the base class
 * prepares.
 */
package com.calvator.request.nbc.botservice;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

/**
 * Saves the server's settings for the jobs it runs on the appliances.
 */
public class SetBotJobSettingsRequester
   extends AbstractServerRequester
{
   public SetBotJobSettingsRequester(int retryMinutes, int expireHours)
   {
      super("/nbc/compress/bot/setJobSettings");
      _retryMinutes = retryMinutes;
      _expireHours = expireHours;
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      // The base class decorates the hints first; the two values are added to its result, which is
      // what gets returned.
      hh = super.decorateHttpHints(hh);
      // Values go out as given, with no range check here.
      hh.addParameter("retryMinutes", _retryMinutes);
      hh.addParameter("expireHours", _expireHours);
      return(hh);
   }

   private int _retryMinutes;
   private int _expireHours;
}
