package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCrawledDDF;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbSNMPScanSensorMapCls;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.SNMPScanSensorMapInfo;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the list of crawlers DDF in an AMT.  A
 * crawler DDF is a DDF that contains information on how to enumerate
 * devices that can be found behind a particular device (e.g. An APC
 * UPS has its devices under the extension), devices behind a port,
 * devices on a bus or how to find devices that can be found on a web
 * server.
 */
public class CrawlersDDFListRequester
  extends VariableSetRequester
{
  private boolean _scanDDF = false;
  /**
   * Public constructor
   */
  public CrawlersDDFListRequester(Host host)
  {
	this(host, false);
  }
  
  /**
   * Public constructor
   * Gets a list of NbCrawledDDFs or NbScanDDFs depending on scanDDF field
   */
  public CrawlersDDFListRequester(Host host, boolean scanDDF)
  {
	super(host);
	_scanDDF = scanDDF;
	// The scan query names several classes, and these flags let the request succeed when the
	// appliance lacks some of them.
	setIgnoreBadClassError(true);
	setIgnoreBadVariableError(true);
  }

  /**
   * Returns the software upgrade object that was queried.
   * This indicates the version of the operating system on
   * the device.
   */
  public NbSoftUpgradeCls getSoftUpgrade()
  {
	return getVariable(NbSoftUpgradeCls.class);
  }

  /**
   * Returns an array of crawler DDF objects.  The list does
   * not contain the custom DDF.
   */
  public NbCrawledDDF[] getDDFs()
  {
	VariableSet set = getVariableSet();
	// Size hint only; the max keeps it at 0 or more for an empty set.
	ArrayList list = new ArrayList(Math.max(0, set.getVariableSize() - 1));
	for(int i=0; i<set.getVariableSize(); i++)
	{
	  Variable var = set.getVariable(i);
	  if(var instanceof NbCrawledDDF)
	  {
		NbCrawledDDF ddf = (NbCrawledDDF)var;
		// The custom DDF is left out here and returned by getCustomDDF instead.
		if(!ddf.isCustom())
		{
		  list.add(ddf);
		}
	  }
	}
	return (NbCrawledDDF[])list.toArray(new NbCrawledDDF[list.size()]);
  }

  /**
   * Returns an array of the SNMP scan DDF objects that were queried.
   */
  public NbSNMPScanDDF[] getScanDDFs()
  {
    NbSNMPScanDDF[] ddfs=null;
    VariableSet set = getVariableSet();
    ArrayList list = new ArrayList(Math.max(0, set.getVariableSize() - 1));
	    for(int i=0; i<set.getVariableSize(); i++)
	    {
	      Variable var = set.getVariable(i);
	      if(var instanceof NbSNMPScanDDF)
	      {
	        NbSNMPScanDDF scanDDF = (NbSNMPScanDDF)var;
	        list.add(scanDDF);
	      }
	    }
	    ddfs=(NbSNMPScanDDF[])list.toArray(new NbSNMPScanDDF[list.size()]) ;
    return ddfs;
  }
  
  /**
   * Returns an array of the sensor variables that were queried.
   */
  public NbSensor[] getSensors()
  {
	VariableSet set = getVariableSet();
	ArrayList list = new ArrayList(set.getVariableSize());
	for(int i=0; i<set.getVariableSize(); i++)
	{
	  Variable var = set.getVariable(i);
	  if(var instanceof NbSensor)
	  {
	    NbSensor sensor = (NbSensor)var;
	    list.add(sensor);
	  }
	}
	return (NbSensor[])list.toArray(new NbSensor[list.size()]);
  }
  
  public NbSensorSet[] getSensorSet()
  {
	VariableSet set = getVariableSet();
	ArrayList list = new ArrayList(set.getVariableSize());
	for(int i=0; i<set.getVariableSize(); i++)
	{
	  Variable var = set.getVariable(i);
	  if(var instanceof NbSensorSet)
	  {
	    NbSensorSet sensorset = (NbSensorSet)var;
	    list.add(sensorset);
	  }
	}
	return (NbSensorSet[])list.toArray(new NbSensorSet[list.size()]);
  }
  
  /**
   * Returns the custom crawler DDF that was retrieved, or a newly
   * created one if none was found.
   */
  public NbCrawledDDF getCustomDDF()
  {
	// When the appliance did not return a custom DDF, a new one is built so callers never get
	// null.
	NbCrawledDDF ddf = (NbCrawledDDF)getVariableSet().getVariable("nbCrawledDDF_Custom");
	if (ddf == null)
		ddf = NbCrawledDDF.createCustom();
	return ddf;
  }
  
  /**
   * returns the user scan DDF
   */
  public NbSNMPScanDDF getUserScanDDF()
  {
  	// Null if the appliance returned no user scan DDF.
  	return (NbSNMPScanDDF)getVariableSet().getVariable("nbSNMPScanDDF_user");
  }
  
  public List<SNMPScanSensorMapInfo> getSNMPScanSensorMapInfo() {
		List<SNMPScanSensorMapInfo> result = null;
		NbSNMPScanSensorMapCls cls = (NbSNMPScanSensorMapCls) getVariableSet().getVariable("nbSNMPScanNumSensorMap");
		// Returns null, not an empty list, when the map variable is missing.
		if(cls != null) {
			result = cls.getSNMPSensorMapInfo();
		}
		return result;
	}
  
  /**
   * Returns the list of units that were queried.
   */
  public List<NbUnits> getUnits()
  {
	NbUnits[] units = (NbUnits[])getVariableArray(NbUnits.class);
	ArrayList<NbUnits> result = new ArrayList<NbUnits>();
	// Every unit is included, the last one too; an empty array gives an empty list.
	for(int i=0; i<units.length; i++) {
		result.add(units[i]);
	}
	return result;
  }
  
  
  
  /**
   * Returns the XML query for crawler DDF list
   * returns scan DDF list and units if scanDDF is true
   */
  protected String getXMLQuery()
  {
	// Only the scan query fetches units, sensors and sensor sets; the default fetches crawled
	// DDFs.
	if(_scanDDF)
		return
			"<variable-query>" +
			"<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>" +
			"<type-class-query class=\"nbSoftUpgradeCls\"/>" +
			"<type-class-query class=\"nbSNMPScanDDF\"/>" +
			"<type-class-query class=\"nbSNMPScanSensorMapCls\"/>" +
			"<type-class-query class=\"nbUnits\"/>" +
			"<type-class-query class=\"nbSensor\"/>" +
			"<type-class-query class=\"nbSensorSet\"/>" +
			"</variable-query>";
	else
		return
			"<variable-query>" +
			"<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>" +
			"<type-class-query class=\"nbCrawledDDF\"/>" +
			"<type-class-query class=\"nbSoftUpgradeCls\"/>" +
			"</variable-query>";
  }
}
