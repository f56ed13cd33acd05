package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.request.SensorListRequester;

import java.util.List;

/**
 * One of the least intensive queries we can run against the
 * devices in order to constantly update the screen.
 */
class BotzUpdateRequester extends SensorListRequester
{
  /**
   * Optional; when null, no extra sensor-set clause is added to the query.
   */
  private String _sensorSetId;
  /**
   * -1 means no error-condition clause; only values above zero add one.
   */
  private long _errorCondStartTime;
  
  public BotzUpdateRequester(Host host, String encId, String sensorSetId)
  {
    super(host);
    // A null encId adds no enclosure, so getXMLQuery emits no per-enclosure sensor clauses for it.
    if (encId != null)
      this.addEnclosure(encId);
    _sensorSetId = sensorSetId;
    _errorCondStartTime = -1;
    // Both flags are set in the constructor so they are in force before any run of this requester.
    this.setIgnoreBadClassError(true);
    this.setIgnoreBadVariableError(true);
  }
  
  /**
   * The time from which error conditions are loaded; only used when positive
   * @param errorCondStartTime
   */
  public void setLoadErrorTime(long errorCondStartTime)
  {
  	// Zero or negative leaves the error-condition clause out of the next query built.
  	_errorCondStartTime = errorCondStartTime;
  }
  
  @Override
  protected String getXMLQuery()
  {
    // The query is rebuilt on every call, so it reflects enclosures and settings at that moment.
    StringBuffer buf = new StringBuffer(1024);
    
    //Add a base node
    buf.append("<variable-query>");
    
    //Include all metadata for the enclosure folder
    buf.append("<result-filter><incmeta/></result-filter>");
    
    //Add an enclosure folder
    buf.append("<type-class-query class=\"nbEncFolder\"/>");
    
    //This is a list of metadata ids to load for the enclosures.
    buf.append("<result-filter incguid=\"yes\">");
    // Each result-filter shapes the queries after it, up to the next filter, so these slots apply
    // to the nbEnclosure query below and must stay ahead of it.
    buf.append("<incmeta slotid=\"nbDockedToEncID\"/>");
    buf.append("<incmeta slotid=\"nbIsIntegratedPod\"/>");
    buf.append("<incmeta slotid=\"nbEncMenuIcons\"/>");
    buf.append("<incmeta slotid=\"nbEnum\"/>");
    buf.append("<incmeta slotid=\"nbSerialNum\"/>");
    buf.append("<incmeta slotid=\"nbErrorStatus\"/>");
    buf.append("<incmeta slotid=\"nbLabel\"/>");
    buf.append("<incmeta slotid=\"nbSortPrio\"/>");
    buf.append("<incmeta slotid=\"nbRmtLinkCfgID\"/>");  
    buf.append("<incmeta slotid=\"nbRmtLinkObjectID\"/>");  
    buf.append("</result-filter>");
    
    //Add an enclosure class query
    buf.append("<type-class-query class=\"nbEnclosure\"/>");
    
    // Request the sensors of each enclosure
    List encIdList = this.getEnclosureList();
    // A null list skips both the sensor filter and the sensor queries; an empty list emits the
    // filter with no sensor queries after it.
    if (encIdList != null)
    {
      //This is a list of the slots to load for each sensor.
      buf.append("<result-filter>");
      buf.append("<incmeta slotid=\"nbButtonValSet\"/>");
      buf.append("<incmeta slotid=\"nbEncID\"/>");
      buf.append("<incmeta slotid=\"nbGroup\"/>");
      buf.append("<incmeta slotid=\"nbEnum\"/>");
      buf.append("<incmeta slotid=\"nbErrorStatus\"/>");
      buf.append("<incmeta slotid=\"nbLabel\"/>");
      buf.append("<incmeta slotid=\"nbHistoryTime\"/>");
      buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
      buf.append("<incmeta slotid=\"nbPrintfFmt\"/>");
      buf.append("<incmeta slotid=\"nbPrintfAdvFmt\"/>");
      buf.append("<incmeta slotid=\"nbPromptOnValSet\"/>");
      buf.append("<incmeta slotid=\"nbSensorMonitored\"/>");
      buf.append("<incmeta slotid=\"nbSensorTimeBlocked\"/>");
      buf.append("<incmeta slotid=\"nbSwitchValSet\"/>");
      buf.append("<incmeta slotid=\"nbUnitsID\"/>");
      buf.append("<incmeta slotid=\"nbEncMenuIcons\"/>");
      buf.append("<incmeta slotid=\"nbSensorIsUnplugged\"/>");
      buf.append("</result-filter>");
 
      //Now select all sensors whose enclosure ID is in the enclosure list
      for (int i = 0; i < encIdList.size(); i++)
      {
        // One sensor query per enclosure id. For ids A and B, two nbSensor queries are emitted,
        // each matching nbEncID to one id.
        buf.append("<type-class-query class=\"nbSensor\">");
        buf.append("<metadata slotid=\"nbEncID\"><varid-val>");
        buf.append((String)encIdList.get(i));
        buf.append("</varid-val></metadata>");
        buf.append("</type-class-query>");
      }
    }
    
    // The following slots are global to all enclosures
    buf.append("<result-filter incguid=\"yes\"><incmeta/></result-filter>");
    
    // Enclosure Sets
    buf.append("<type-class-query class=\"nbEnclosureSet\"/>");
    
    // Global Site Info
    buf.append("<type-class-query class=\"nbLocaleSettings\"/>");
    buf.append("<type-class-query class=\"nbRmtLinkStatus\"/>");
    buf.append("<type-class-query class=\"nbRmtLinkCliStatus\"/>");
              
    // Request for sets and folders 
    if (encIdList != null)
    {
      // Sensor sets are limited to the same enclosures whose sensors were requested above.
      for (int i = 0; i < encIdList.size(); i++)
      {
  	    buf.append("<type-class-query class=\"nbSensorSet\">");
        buf.append("<metadata slotid=\"nbEncID\"><varid-val>");
        buf.append((String)encIdList.get(i));
        buf.append("</varid-val></metadata>");
        buf.append("</type-class-query>");
      }
    }
    buf.append("<type-class-query class=\"nbSensorSet_Group\"/>");
    buf.append("<id-query varid=\"nbSensorSet_Alerting\"/>");
    buf.append("<id-query varid=\"nbSensorSet_Security\"/>");
    
    //Include one particular sensor set if one was given
    if (_sensorSetId != null)
    {
  	  // Following varid values pulls in the members of the requested set, not just the set
  	  // variable itself.
  	  buf.append("<result-filter follow-varid-val=\"yes\" incguid=\"yes\">");
  	  buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
      buf.append("<incmeta/></result-filter>"); 
  	  buf.append("<id-query varid=\"" + _sensorSetId + "\"/>");
    }
    
    //If asked, add a clause to get all sensor errors starting at some time
    if (_errorCondStartTime > 0)
    {
      // Only nbEncID is kept for error conditions, which keeps this part of the reply small.
      buf.append("<result-filter><incmeta slotid=\"nbEncID\"/></result-filter>");
      
      buf.append("<type-class-query class=\"nbErrorCond\">");
      // With a start time of 1000, this matches errors whose starttime is greater than or equal to
      // 1000.
      buf.append("<struct-match fieldid=\"starttime\" value=\""); 
      buf.append(_errorCondStartTime);
      buf.append("\" op=\"ge\"/>");
      buf.append("</type-class-query>");
    }
    
    buf.append("</variable-query>");
    
    return buf.toString();
  }
}
