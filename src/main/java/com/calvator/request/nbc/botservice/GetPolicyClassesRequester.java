/*
 * Requests the policy classes for a set of devices and a sensor type, and keeps the returned list
 * of NbPolicyClass for getPolicyClasses.
 */
package com.calvator.request.nbc.botservice;

import com.calvator.net.url.HttpHints;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

public class GetPolicyClassesRequester
   extends AbstractXmlServerRequester
{
   public GetPolicyClassesRequester(
      Collection<String> deviceIds, String sensorType
   )
   {
      super("/nbc/compress/bot/getPolicyClasses");
      _deviceIds = deviceIds;
      _sensorType = sensorType;
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // One nbDeviceID goes out per id, then a single sensortype parameter.
      for (String id : _deviceIds) {
         hh.addParameter("nbDeviceID", id);
      }
      hh.addParameter("sensortype", _sensorType);
      return(hh);
   }

   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      // The server's object is cast to ArrayList without checking its elements. getPolicyClasses
      // returns null until this has run.
      _policyClasses = (ArrayList<NbPolicyClass>)ois.readObject();
   }
   
   public ArrayList<NbPolicyClass> getPolicyClasses() {
      return(_policyClasses);
   }

   private Collection<String> _deviceIds;
   private String _sensorType;
   private ArrayList<NbPolicyClass> _policyClasses;
}
