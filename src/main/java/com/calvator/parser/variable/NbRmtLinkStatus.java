package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.VaridListType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 *  Container class for remote link status
 *
 *    struct
 *      string             url
 *      string             linkstat
 *      varid_list         avail_encids
 *      varid_list         avail_camera_encids
 *      nls_string_list    avail_enc_lbls
 *      string             serial_num
 *      string             label
 */
public class NbRmtLinkStatus extends Variable
{
  /** Suffix appended to the config var id to form the status id */
  public static final String VARID_SUFFIX = "_STATUS";

  // field defines
  private static final String FIELD_URL  = "url";        // String - URL of the remote box we are linked to.
  private static final String FIELD_LINK_STATUS = "linkstat";   // String - Status of the link.
  private static final String FIELD_AVAIL_ENCIDS = "avail_encids";   // List<VarId> - The list of enclosures on the remote linked bot.
  private static final String FIELD_AVAIL_CAMERA_ENCIDS = "avail_camera_encids";   // List<VarId> - The list of enclosures on the remote linked bot with a connected camera
  private static final String FIELD_AVAIL_LABELS = "avail_enc_lbls";   // List<string> - The labels associated with each enclosure in the avail_encids field.
  private static final String FIELD_SERIAL_NUM = "serial_num";   // String - Serial number of the linked box.
  private static final String FIELD_BOT_LABEL = "label";   // String - Customer label for the linked box.


  /** @return the url for the remote unit */
  public String getURL()
  {
    return getStruct().getStringValue(FIELD_URL);
  }

  /** @return the hostname of the remote unit */
  public String getRemoteHostname()
  {
    // Returns null when the stored URL cannot be parsed; the exception is swallowed.
    String hostname = null;
    try
    {
      URL url = new URL(getURL());
      hostname = url.getHost();
    }
    catch(MalformedURLException mfe)
    {
    }
    return hostname;
  }

  /** @return the status of the cfg */
  public String getLinkStatus()
  {
    return getStruct().getStringValue(FIELD_LINK_STATUS);
  }

  /** @return the available enclosures on the remote box */
  public VaridListType getAvailableEnclosures()
  {
    // Entries line up by index with the labels from getAvailableLabels.
    return (VaridListType) getStruct().get(FIELD_AVAIL_ENCIDS);
  }
  
  /** @return the available labels on the remote box */
  public NlsStringListType getAvailableLabels()
  {
	    return (NlsStringListType) getStruct().get(FIELD_AVAIL_LABELS);
  }

  /** @return the serial number of the remote box */
  public String getRemoteBotSerial()
  {
	  return getStruct().getStringValue(FIELD_SERIAL_NUM);
  }

  /** @return the customer label for the remote box */
  public String getRemoteBotLabel()
  {
	  return getStruct().getStringValue(FIELD_BOT_LABEL);
  }

  /** @return true if the status is for the given cfg */
  public boolean isStatusForCfg(String cfgId)
  {
    // A status id is the config id plus "_STATUS", e.g. "nbRmtLink1" matches "nbRmtLink1_STATUS".
    cfgId += VARID_SUFFIX;
    return cfgId.equals(getId());
  }
  
  /** @return true if the given cameraEncId is that of a rackcam on the remote bot */
  public boolean isCameraEnclosure(String cameraEncId)
  {
    boolean rc = false;
    // A null id, or a status with no camera list, gives false.
    if (cameraEncId != null)
    {
      VaridListType availCameras = (VaridListType)getStruct().get(FIELD_AVAIL_CAMERA_ENCIDS);
      if (availCameras != null)
      {
    	  // A linear scan that stops at the first id that matches.
    	  for (int i = 0; i < availCameras.size(); i++)
    	  {
    		  if (cameraEncId.equals(availCameras.get(i).getStringValue()))
    		  {
    			  rc = true;
    			  break;
    		  }
    	  }
      }
    }
    
    return rc;
  }
  
  /** @return the number of the given enclosures that have a camera on the remote bot */
  public int getLinkedCameraCount(VaridListType enclosureList)
  {
    int count = 0;
    // Returns 0 when either list is missing.
    if (enclosureList != null)
    {
      VaridListType availCameras = (VaridListType)getStruct().get(FIELD_AVAIL_CAMERA_ENCIDS);
      if (availCameras != null)
      {
    	  // The inner break counts each entry of enclosureList at most once. The same id listed
    	  // twice in enclosureList is counted twice.
    	  for (int i = 0; i < enclosureList.size(); i++)
    	  {
    		 String encId = enclosureList.get(i).getStringValue();
    		 for (int j = 0; j < availCameras.size(); j++)
    		 {
    			 if (encId.equals(availCameras.get(j).getStringValue()))
    			 {
    				count++;
    				break;
    			 }
    		 }
    	  }
       }
    }
    
    return count;
  }

}
