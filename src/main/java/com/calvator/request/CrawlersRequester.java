package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.variable.NbCrawledDDF;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbCrawlerCap;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSNMPEnclosure;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbSNMPScanSensorMapCls;
import com.calvator.parser.variable.NbSNMPScanUserOptions;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.SNMPScanSensorMapInfo;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.util.NBVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * This class retrieves the list of crawlers (the nbCrawledObject
 * variables) from a bot.
 */
public class CrawlersRequester extends MassConfigSetRequester
{
	private boolean _scanDDF;

	/**
	 * This is the convenience constructor for instances of this class
	 * that are not created for the purpose of scanning an snmp device.
	 */
	public CrawlersRequester(Host host)
	{
		this(host, false);
	}//CrawlersRequester()

	/**
	 * This constructor is used when scanDDF is true for the specific case
	 * of scanning a snmp device.  It calls the parent constructor
	 * then sets the ignore flags.
	 */
	public CrawlersRequester(Host host, boolean scanDDF)
	{
		super(host);
		_scanDDF = scanDDF;

		// Unknown classes or variables in the reply are ignored, so the query can name classes an
		// older bot lacks.
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}//CrawlersRequester()


	public boolean hasAdvancedCrawlersLicense()
	{
		//test first for the later bot method
		boolean advLicensed = false;
		// A bot that reports crawler capabilities is asked first; the licensable function is used
		// only when none are present.
		NbCrawlerCap crawlerCap = getVariable(NbCrawlerCap.class);

		if(crawlerCap != null)
		{
			advLicensed = crawlerCap.canAddDDFS();
		}
		else
		{
			//in this case the bot does not return crawler caps.  See if the
			//licensable function is loaded.
			NbLicensableFunc func = getVariable(NbLicensableFunc.class);

			if(func != null) advLicensed = func.isLicensed();
		}

		return advLicensed;
	}//hasAdvancedCrawlersLicense()

	//V3 and beyond - this method returns nbSNMPEnclosures.
	public NbSNMPEnclosure[] getEnclosures()
	{
		return (NbSNMPEnclosure[])getVariableArray(NbSNMPEnclosure.class);
	}//getEnclosures()

	//get the nbCrawledObject variables in the bot,
	//excluding the special default nbCrawledObject
	public NbCrawledObject[] getCrawlers()
	{
		VariableSet set = getVariableSet();
		// Capacity is sized one less to leave out the default crawler; an empty set gives -1 and
		// ArrayList throws IllegalArgumentException.
		ArrayList list = new ArrayList(set.getVariableSize() - 1);

		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);
			if(var instanceof NbCrawledObject)
			{
				NbCrawledObject obj = (NbCrawledObject)var;
				if(!obj.isDefault()) list.add(obj);
			}
		}

		return (NbCrawledObject[])list.toArray(new NbCrawledObject[list.size()]);
	}//getCrawlers()

	//get the special default nbCrawledObject.
	public NbCrawledObject getDefaultCrawler()
	{
		return (NbCrawledObject)getVariableSet().getVariable(
			"nbCrawledObject_Default");
	}//getDefaultCrawler()

	//this can be null. It is OK.
	public NbSoftUpgradeCls getSoftUpgrade()
	{
		return getVariable(NbSoftUpgradeCls.class);
	}//getSoftUpgrade()

	//get the nbCrawledDDF variables in the bot, excluding the custom one
	public NbCrawledDDF[] getDDFs()
	{
		VariableSet set = getVariableSet();
		// Same sizing as getCrawlers, leaving out the custom DDF; an empty set throws in the same
		// way.
		ArrayList list = new ArrayList(set.getVariableSize() - 1);

		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);

			if(var instanceof NbCrawledDDF)
			{
				NbCrawledDDF ddf = (NbCrawledDDF)var;
				if(!ddf.isCustom()) list.add(ddf);
			}
		}

		return (NbCrawledDDF[])list.toArray(new NbCrawledDDF[list.size()]);
	}//getDDFs()

	//get the nbSNMPScanDDF variables in the bot
	public NbSNMPScanDDF[] getScanDDFs()
	{
		VariableSet set = getVariableSet();
		ArrayList list = new ArrayList();

		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);

			if(var instanceof NbSNMPScanDDF) list.add(var);
		}

		return (NbSNMPScanDDF[])list.toArray(new NbSNMPScanDDF[list.size()]);
	}//getScanDDFs()

	//get the one scan ddf that is a user ddf. This can be null!
	public NbSNMPScanDDF getUserScanDDF()
	{
		return (NbSNMPScanDDF)getVariableSet().getVariable(
			"nbSNMPScanDDF_user");
	}//getUserScanDDF()

	//get the custom ddf if it exists.  If it does not, return a
	//blank one that can be used for authoring items.
	public NbCrawledDDF getCustomDDF()
	{
		NbCrawledDDF ddf = (NbCrawledDDF)getVariableSet().getVariable(
			"nbCrawledDDF_Custom");

		//if there is not an existing custom DDF, create a new one
		if(ddf == null) ddf = NbCrawledDDF.createCustom();
		return ddf;
	}//getCustomDDF()

	//get the crawler OIDS version. If the bot returned no info, return 0.
	public int getOIDsVersion()
	{
		Variable version = getVariableSet().getVariable("nbCrawlerOIDSVersion");
		// Assumes the value is a UInt32Type; any other type throws ClassCastException.
		if (version != null) return ((UInt32Type)version.getValue()).intValue();
		return 0;
	}//getOIDsVersion()

	//this can be null, so callers must handle nulls.
	public NbCrawlerCap getCrawlerCapabilities()
	{
		return getVariable(NbCrawlerCap.class);
	}//getCrawlerCapabilities()

	//the column shows the number of non-default crawlers in the bot
	public Object getColumnValue(int column, boolean success)
	{
		// When success is true this is the count of non-default crawlers as text, for example "3".
		String numTargets = "0";
		
		if (!success) {
			return "";
		}
		
		NbCrawledObject[] crawledObjects = getCrawlers();

		if(crawledObjects != null)
		{
			numTargets = crawledObjects.length + "";
		}

		return numTargets;
	}

	public Class getColumnClass(int column) {
		return MassConfigSetRequester.CenteredString.class;
	}
	
	public int getVisibleColumnCount()
	{
		return 1;
	}

	/**
	 * Checks if the bot supports SNMPv3, based on the version
	 * of the base enclosure.
	 * @return boolean true if supports SNMPv3, false otherwise
	 */
	 public boolean supportsV3() {
	 	boolean rc = false;
		NbEnclosure baseEnclosure = (NbEnclosure)getVariableSet().getVariable("nbBaseEnclosure");
		if (baseEnclosure != null) {
			NBVersion botVersion = baseEnclosure.getVersion();
			if (botVersion != null) {
				//check for version 2.5.0
				rc = botVersion.compareTo(new NBVersion("2.5.0")) >= 0;
			}
		}
		return rc;
	 }

	 /**
	  * Gets the SnmpUserOption objects that map the display text
	  * for the snmp scan user options to the encoded values.
	  * If the bot returned no user options, the pre-BotzWare 2.7
	  * options are returned.
	  * @return a list of SnmpUserOption instances
	  */
	 public List<SnmpUserOption> getSnmpUserOptions(){
	 	List<SnmpUserOption> result = null;
	 	NbSNMPScanUserOptions opts = (NbSNMPScanUserOptions)getVariableSet().getVariable("nbSNMPScanUserOpts");
	 	if (opts != null) {
	 		result = opts.getUserOptions();
		}else {
			result = SnmpUserOption.getPreBotzWare27Options();
		}
		return result;
	 }

	  /**
	  * Gets the sensor map info from the NbSNMPScanSensorMapCls object
	  * @return an List<SNMPScanSensorMapInfo>  instance or null if
	  * the bot does not support this function
	  */
	 public List<SNMPScanSensorMapInfo> getSNMPScanSensorMapInfo(){
	 	List<SNMPScanSensorMapInfo> result = null;
	 	NbSNMPScanSensorMapCls cls = (NbSNMPScanSensorMapCls)getVariableSet().getVariable("nbSNMPScanNumSensorMap");
		if (cls != null) result=cls.getSNMPSensorMapInfo();
		return result;
	 }

	 public List<NbUnits> getUnits() {
	 	NbUnits[] units = (NbUnits[])getVariableArray(NbUnits.class);
	 	ArrayList<NbUnits> result = new ArrayList<NbUnits>();
	 	// Includes every NbUnits entry, the last one too.
	 	for (int i=0;i<units.length;i++) {
	 		result.add(units[i]);
		 }
		 return result;
	 }
	 
	 public NbSensor[] getSensors()
	 {
	 	VariableSet set = getVariableSet();
		ArrayList list = new ArrayList(set.getVariableSize());

		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);
			if(var instanceof NbSensor)
			{
				NbSensor sensor = (NbSensor)var;
				list.add(sensor);
			}
		}

		return (NbSensor[])list.toArray(new NbSensor[list.size()]);
	 } //getSensors()
	 
	 public NbSensorSet[] getSensorSet() 
	 {
	 	VariableSet set = getVariableSet();
		ArrayList list = new ArrayList(set.getVariableSize());

		for(int i = 0; i < set.getVariableSize(); i++)
		{
			Variable var = set.getVariable(i);
			
			if(var instanceof NbSensorSet)
			{
				NbSensorSet sensorset= (NbSensorSet)var;
				list.add(sensorset);
			}
		}

		return (NbSensorSet[])list.toArray(new NbSensorSet[list.size()]);
	 } //getSensorSet()
	 
	 public NbIPMICfg[] getIPMIDevices()
	 {
	 	return (NbIPMICfg[])getVariableArray(NbIPMICfg.class);
	 } //getIPMIDevices()
	 
	 public NbLocaleSettings getNbLocaleSettings() {
	 	NbLocaleSettings locale = null;
	 	VariableSet varset = getVariableSet();
	 	for(int i =0;i<varset.getVariableSize();i++) {
	 		Variable var = varset.getVariable(i);
	 		// Only the first locale settings variable found is returned; null if there is none.
	 		if(var instanceof NbLocaleSettings) {
	 			locale = (NbLocaleSettings) var;
	 			break;
			}
		}
		return locale;
	 }

	protected String getXMLQuery()
	{
		String query = "";

		// The scan query adds scan DDFs, alert profiles, units, sensor maps, sensors and the user
		// scan DDF; the plain query asks for crawled DDFs instead.
		if(_scanDDF)
		{
			// Each result-filter applies to the queries after it: guid and metadata first, then
			// only the nbIsLicensed slot without values, then values again.
			query =
			"<variable-query>" +
			  "<result-filter  incguid=\"yes\">" +
				"<incmeta/>" +
			  "</result-filter>" +

			  "<type-class-query class=\"nbSNMPScanDDF\"/>" +

			  "<type-class-query class=\"nbCrawledObject\"/>" +
			  "<type-class-query class=\"nbSNMPEnclosure\"/>" +//v3 crawler class
			  "<type-class-query class=\"nbSNMPSettings\"/>" +//v3 snmp settings class

			  "<type-class-query class=\"nbSoftUpgradeCls\"/>" +

			  "<type-class-query class=\"nbLocaleSettings\"/>" +//for getting fresh new label settings from the bot
			  "<type-class-query class=\"nbAlertProfile\"/>" +//for get fresh new alert info from the bot

			  "<id-query varid=\"nbCrawlerOIDSVersion\"/>" +

			  "<id-query varid=\"nbSNMPScanNumSensorMap\"/>" +
			  "<type-class-query class=\"nbUnits\"/>" + // for passing to user
			  "<type-class-query class=\"nbSNMPScanSensorMapCls\"/>" + //all the sensor map data
			  "<type-class-query class=\"nbSensor\"/>" +
			  "<type-class-query class=\"nbSensorSet\"/>" +

			  "<result-filter incvalue=\"no\"><incmeta slotid=\"nbIsLicensed\"/></result-filter>" +
			  "<id-query varid=\"nbLicensableFunc_deepcrawlers\"/>" +

			  "<result-filter incvalue=\"yes\"/>" +
			  "<id-query varid=\"nbCrawlerCapabilities\"/>" +

			  //returning the product data in this form supports the "Supports V3" column
			  "<incmeta slotid=\"nbProductData\"/>" +
			  "<id-query varid=\"nbBaseEnclosure\"/>" +
			  "<id-query varid=\"nbSNMPScanUserOpts\"/>" +
			  "<id-query varid=\"nbSNMPScanDDF_user\"/>" +
			  "<type-class-query class=\"nbIPMICfg\"/>" +
			"</variable-query>";
		}
		else
		{
			query =
			"<variable-query>" +
			  "<result-filter  incguid=\"yes\">" +
				"<incmeta/>" +
			  "</result-filter>" +

			  "<type-class-query class=\"nbCrawledDDF\"/>" +

			  "<type-class-query class=\"nbCrawledObject\"/>" +
			  "<type-class-query class=\"nbSNMPEnclosure\"/>" +//v3 crawler class
			  "<type-class-query class=\"nbSNMPSettings\"/>" +//v3 snmp settings class
			  "<type-class-query class=\"nbSoftUpgradeCls\"/>" +

			  "<type-class-query class=\"nbLocaleSettings\"/>" +//for getting fresh new label settings from the bot

			  "<id-query varid=\"nbCrawlerOIDSVersion\"/>" +
			  "<result-filter incvalue=\"no\"><incmeta slotid=\"nbIsLicensed\"/></result-filter>" +
			  "<id-query varid=\"nbLicensableFunc_deepcrawlers\"/>" +

			  "<result-filter incvalue=\"yes\"/>" +
			  "<id-query varid=\"nbCrawlerCapabilities\"/>" +

			  //returning the product data in this form supports the "Supports V3" column
			  "<incmeta slotid=\"nbProductData\"/>" +

			  "<id-query varid=\"nbBaseEnclosure\"/>" +
			  "<id-query varid=\"nbSNMPScanUserOpts\"/>" +
			  "<type-class-query class=\"nbIPMICfg\"/>" +
			"</variable-query>";
		}

		return query;
	}//getXMLQuery()
}//CrawlersRequester
