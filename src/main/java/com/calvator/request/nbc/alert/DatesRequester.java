/*
 * Asks for the enabled dates of a set of devices in a given time zone. It stores the returned
 * collection of EnabledDates, which getDates returns once handleXmlResult has read it.
 */
package com.calvator.request.nbc.alert;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.util.EnabledDates;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class DatesRequester
   extends AbstractXmlServerRequester
{
   public DatesRequester(Collection<String> devices, String tzone)
   {
      super("/nbc/compress/alert/dates");
      _tzone = tzone;
      _devices=devices;
   }

   public Collection<EnabledDates> getDates() {return(_dates);}

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // One nbDeviceID parameter goes out per device, in iteration order, followed by the time
      // zone string exactly as the caller passed it.
      for (String id : _devices) {
         hh.addParameter("nbDeviceID", id);
      }
      hh.addParameter("timezone", _tzone);
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      _dates=(Collection<EnabledDates>)ois.readObject();
   }
   
   private Collection<String> _devices;
   private String _tzone;
   private Collection<EnabledDates> _dates;
}
