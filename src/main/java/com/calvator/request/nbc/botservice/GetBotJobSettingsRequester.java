package com.calvator.request.nbc.botservice;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Gets the server's settings for the jobs it runs on the appliances: how often a job that
 * failed is tried again, and how long the server keeps trying.
 */
public class GetBotJobSettingsRequester
   extends AbstractXmlServerRequester
{
   public GetBotJobSettingsRequester()
   {
      super("/nbc/compress/bot/getJobSettings");
   }

   /** @return the minutes between two attempts of a job */
   public int getRetryMinutes() {return(_retryMinutes);}

   /** @return the hours after which a job not yet done is given up */
   public int getExpireHours() {return(_expireHours);}

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      // The server sends retry minutes first, then expire hours, and reading them in another order
      // swaps them. A null value fails when unboxed.
      _retryMinutes = ((Integer)ois.readObject()).intValue();
      _expireHours = ((Integer)ois.readObject()).intValue();
   }

   /**
    * Both fields stay 0 until a result has been handled.
    */
   private int _retryMinutes;
   private int _expireHours;
}
