/*
 * Opens a web browser at the host of the crawler configured for an SNMP enclosure. isAvailable
 * offers the action only for SNMP enclosures, remembers the enclosure id and puts its label into
 * the action name. actionPerformed then runs a requester, maps the enclosure to its config object
 * id and that id to a crawler. It launches the browser with https or http, as the crawler
 * specifies.
 */
package com.calvator.plugins.av;

import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSNMPEnclosure;

import java.awt.event.ActionEvent;

public class LaunchBrowserAction extends AVPluginAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Set by isAvailable; while still null, actionPerformed takes the id from the current
    * enclosure.
    */
   private String _encId = null;
   
   public LaunchBrowserAction()
   {
      super(NLS.getString("av.pod.launchBrowser"));
   }
   
   public void actionPerformed(ActionEvent ev)
   {
      CrawlersPodRequester req = new CrawlersPodRequester(getHost());
      // run is called directly on this thread, so the enclosure and crawler lists are read only
      // after it returns.
      req.run();
      
      if (_encId == null)
         _encId = getEnclosure().getId();
      
      String crawlerId = null;
      NbEnclosure []encs = req.getEnclosures();
      for (int i = 0; i < encs.length; ++i)
      {
         if (_encId.equals(encs[i].getId()))
         {
            crawlerId = encs[i].getConfigObjectVarId();
            break;
         }
      }
      // When no enclosure or crawler matches, no browser is launched.
      if (crawlerId != null)
      {
         NbCrawledObject []crawlers = req.getCrawlers();
         for (int i = 0; i < crawlers.length; ++i)
         {
            if (crawlerId.equals(crawlers[i].getId()))
            {
               String host = crawlers[i].getHost();
               boolean launchHttps = crawlers[i].getLaunchHttps();
               if(launchHttps)
               {
                  new BrowserLauncher("https://" + host).start();
               }
               else
               {
                  new BrowserLauncher("http://" + host).start();
               }
               break;
            }
         }
      }
      
   }
   
   public boolean isAvailable()
   {
      NbEnclosure enc = getEnclosure();
      if (enc instanceof NbSNMPEnclosure)
      {
         _encId = enc.getId();
         putValue(AVPluginAction.NAME, NLS.getString("av.pod.launchBrowser", enc.getDisplayLabel()));
         return true;
      }
      return false;
   }
}
