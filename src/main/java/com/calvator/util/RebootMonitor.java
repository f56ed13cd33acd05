package com.calvator.util;

import com.apc.isxc.util.Host;

/**
 * Once the _doneRebooting attribute is set to true, the notify() method will be called on the
 * RebootMonitor object
 *
 */
public class RebootMonitor implements Runnable
{
   private Host _host;
   private boolean _doneRebooting;

   public RebootMonitor(Host host)
   {
      _host = host;
      _doneRebooting = false;
   }

   public void run()
   {
      int cnt, rc;

      // wait (a limited time) for the host to go down
      for (cnt = 0; cnt < 20; cnt++)   
      {
         // Loops until verify gives a result other than 0 or 1, taken here as the host being down,
         // with up to 20 tries at 2 s each, about 40 s in total. If that never happens it goes on
         // anyway.
         rc = BotzVerifier.verify(_host, true);

         if ((rc != BotzVerifier.SUCCESS) && 
             (rc != BotzVerifier.LEGACY))
         {
             break;
         }
         
         try
         {
            Thread.sleep(2000);
         }
         catch (InterruptedException e)
         {   
         }
      }
      
      // wait for the host to come back up
      for (;;)
      {
         rc = BotzVerifier.verify(_host, true);

         if ((rc == BotzVerifier.SUCCESS) || 
             (rc == BotzVerifier.LEGACY))
         {
            break;
         }
         
         try
         {
            Thread.sleep(1000);
         }
         catch (InterruptedException e)
         {   
         }
      }
      
      // The field is not volatile and is set outside the synchronized block. A caller that polls
      // doneRebooting() from another thread should do so after wait() returns on this object.
      _doneRebooting = true;
      
      synchronized(this)
      {
         notify();
      }
   }
   
   public boolean doneRebooting()
   {
      return _doneRebooting;
   }
}
