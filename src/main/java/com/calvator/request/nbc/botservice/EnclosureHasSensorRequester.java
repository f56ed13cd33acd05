/*
 * Asks whether each of several enclosures has a sensor of a given class under a given policy.
 * Callers register device and enclosure pairs with addEnclosure before the request is sent. The
 * ids go out as two parallel parameter lists, and the server answers with a list of booleans.
 * enclosureHasSensor looks up an answer by the index of its pair.
 */
package com.calvator.request.nbc.botservice;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class EnclosureHasSensorRequester 
   extends AbstractXmlServerRequester
{
   public EnclosureHasSensorRequester(
      String policyClass, String policyId, String sensorClass)
   {
      super("/nbc/compress/bot/enclosureSensorCheck");
      _policyClass = policyClass;
      _policyId = policyId;
      _sensorClass = sensorClass;
      _deviceIds = new ArrayList<String>();
      _enclosureIds = new ArrayList<String>();
   }
   
   public void addEnclosure(String deviceId, String encId)
   {
      _deviceIds.add(deviceId);
      _enclosureIds.add(encId);
   }
   
   /**
    * Finds the first index where both device and enclosure match and returns the boolean at that
    * index. No match, or a result list too short for that index, gives false. For example, with
    * pairs (d1,e1),(d2,e2) and result [true,false], asking for (d2,e2) gives false.
    */
   public boolean enclosureHasSensor(String deviceId, String encId) 
   {
      boolean rc = false;
      for(int i=0; i<_deviceIds.size(); i++) {
         if (_deviceIds.get(i).equals(deviceId) &&
             _enclosureIds.get(i).equals(encId) &&
             (_boolList.size()>i)) {
            rc=_boolList.get(i).booleanValue();
            break;
         }
      }
      return(rc);
   }
   
   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      // Pairing rests on order: the i-th nbDeviceID and the i-th enc together name one enclosure.
      for (String id : _deviceIds) {
         hh.addParameter("nbDeviceID", id);
      }
      for (String enc : _enclosureIds) {
         hh.addParameter("enc", enc);
      }      
      hh.addParameter("policyclass", _policyClass);
      hh.addParameter("policyid", _policyId);
      hh.addParameter("sensorclass", _sensorClass);
      
      return(hh);
   }
   
   protected void handleXmlResult(ObjectInputStream ois)
      throws ClassNotFoundException, IOException
   {
      _boolList = (List<Boolean>)ois.readObject();
   }
   
   private String _policyClass;
   private String _policyId;
   private String _sensorClass;
   private ArrayList<String> _deviceIds;
   private ArrayList<String> _enclosureIds;   
   private List<Boolean> _boolList;
}
