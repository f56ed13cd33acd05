/*
 * Fetches a fixed set of device configuration variables and answers capability questions about the
 * device from them. getXMLQuery supplies the XML naming the variable classes and ids to fetch. The
 * has*, supports* and get* methods then look those variables up through the base requester's
 * getVariable, getVariableList, getVariableArray and getVariableSet. Most checks are plain
 * presence tests; a few inspect ids, values or nested settings.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAPCTrapReceiverSettings;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEventLogSettings;
import com.calvator.parser.variable.NbIPFilterSettings;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbModbusOptions;
import com.calvator.parser.variable.NbPPPInterface;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbRackAccessOptions;
import com.calvator.parser.variable.NbRmtLinkCap;
import com.calvator.parser.variable.NbSMSSettings;
import com.calvator.parser.variable.NbSerialPort;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.VariableSetRequester;

import java.util.List;

public class ConfigRequester extends VariableSetRequester
{
	/**
	 * Besides passing the host on, this turns on the base class's flags for ignoring bad-class and
	 * bad-variable errors.
	 */
	public ConfigRequester(Host host)
	{
		super(host);
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}

	public boolean hasAudioAlertAction()
	{
		return getVariableSet().getVariable("nbAlertActCls_nbPlayCustAudioAlert") != null;
	}

	public boolean hasIPFilter()
	{
		return getVariable(NbIPFilterSettings.class) != null;
	}

	public boolean hasSerialPort()
	{
		return getVariable(NbSerialPort.class) != null;
	}

	public boolean hasLicensableFunctionality()
	{
		return getVariable(NbLicensableFunc.class) != null;
	}

	/**
	 * True only when licensable-function variables exist and at least one id starts with
	 * nbLicensableFunc_devmon; the loop stops at the first match, and without any licensable
	 * function the list is never fetched.
	 */
	public boolean hasDeviceMonitoringFunctionality()
	{	
		boolean result = false;
		
		if(hasLicensableFunctionality()){
		    List l = getVariableList(NbLicensableFunc.class);
		    for(int i=0;i<l.size();i++){
		    	Variable var = (Variable)l.get(i);
				String id = var.getId();
		    	
			    if(id.startsWith("nbLicensableFunc_devmon")){
			    	result = true;
			    	break;
			    }
		    }
		}
		return result;
	}

	public boolean hasExtendedStorage()
	{
		// Any one of an available drive, a configured drive or network file system support is
		// enough; a missing state variable gives false.
		NbCaptureStoreState state = getVariable(NbCaptureStoreState.class);
		if(state != null)
		{
			return state.getAvailableDriveCount() > 0 ||
				state.isConfiguredDrive() ||
				state.supportsNetFS();
		}
		return false;
	}

	public boolean hasPPP()
	{
		return getVariable(NbPPPInterface.class) != null;
	}

	public boolean hasSMS()
	{
		return getVariable(NbSMSSettings.class) != null;
	}

	/**
	 * An FTP or email report variable alone is enough. Otherwise an HTTP report counts only if its
	 * id does not end with nbPeriodicReportHTTPnbc: a list holding just x_nbPeriodicReportHTTPnbc
	 * gives false, while any other HTTP report id gives true. A null list leaves the result false.
	 */
	public boolean hasPeriodicReporting()
	{
		boolean reports = getVariable(NbPeriodicReportFTP.class) != null ||
			getVariable(NbPeriodicReportEmail.class) != null;
		if(!reports)
		{
			List l = getVariableList(NbPeriodicReportHTTP.class);
			if(l != null)
			{
				for(int i = 0; i < l.size(); ++i)
				{
					Variable var = (Variable)l.get(i);
					String id = var.getId();
					if(!id.endsWith("nbPeriodicReportHTTPnbc"))
					{
						reports = true;
						break;
					}
				}
			}
		}
		return reports;
	}

	public boolean hasAlerting()
	{
		return getVariableSet().getVariable("nbAlertProfile_default") != null;
	}

	public boolean hasEventLogEnabled()
	{
		boolean enabled = false;
		Object o = getVariable(NbEventLogSettings.class);
		// The instanceof test also covers a missing variable, since null is never an instance, so
		// an absent settings object reads as disabled.
		if(o instanceof NbEventLogSettings)
		{
			NbEventLogSettings set = (NbEventLogSettings)o;
			if(set != null)
			{
				enabled = set.isEnabled();
			}
		}
		return enabled;
	}

	public boolean hasWirelessSensor()
	{
		return getVariableSet().getVariable("nbArgusWirelessDeviceSettings") != null;
	}

	public boolean hasMultiRAEConfig()
	{
		return getVariableSet().getVariable("nbMultiRAECfg") != null ||
			getVariableSet().getVariable("nbRmtRAECfg") != null;
	}

	public boolean hasRemoteLinkCap()
	{
		return getVariableSet().getVariable(NbRmtLinkCap.class) != null;
	}
	
	public boolean hasIPMISupport()
	{
		return getVariableSet().getVariable(NbIPMICap.class) != null;
	}

	/**
	 * Returns true at the first of three signs, checked in this order: an alert profile schedule
	 * flagged NBC with at least one action id, a periodic report flagged NBC, or a camera with a
	 * usable URL; an NBC schedule with an empty action list does not count.
	 */
	public boolean isConnectedToNBC()
	{
		NbAlertProfile[] profiles = (NbAlertProfile[])getVariableArray(NbAlertProfile.class);
		for(int i = 0; i < profiles.length; ++i)
		{
			NbAlertProfile profile = profiles[i];
			for(int j = 0; j < profile.getScheduleSize(); ++j)
			{
				AlertProfileSchedule schedule = profile.getSchedule(j);
				if(schedule.isNBC() && schedule.getActionIdList().size() > 0)
				{
					return true;
				}
			}
		}

		NbPeriodicReport[] reports = (NbPeriodicReport[])getVariableArray(NbPeriodicReport.class);
		for(int i = 0; i < reports.length; ++i)
		{
			if(reports[i].isNBC())
			{
				return true;
			}
		}
		
		NbCamera[] cameras = (NbCamera[])getVariableArray(NbCamera.class);
		for(int i = 0; i < cameras.length; ++i)
		{
			SurveillanceCameraSettings settings = cameras[i].getSurveillanceSettings();
			String[] urls = settings.getURLs();
			// A null URL array, or one holding only null or empty strings, does not count.
			if(urls != null && urls.length > 0)
			{
				for(int j = 0; j < urls.length; ++j)
				{
					if(urls[j] != null && urls[j].length() > 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean supportsAPCManagement()
	{
		return getVariableSet().getVariable(NbAPCTrapReceiverSettings.class) != null;
	}

	public boolean supportsModbus()
	{
		return getVariableSet().getVariable(NbModbusOptions.class) != null;
	}
	
	public boolean supportsRackAccess()
	{
		return getVariableSet().getVariable(NbRackAccessOptions.class) != null;
	}

	public boolean hasPowerControl()
	{
		return getVariableSet().getVariable("nbPowerCtlProductList") != null;
	}

	/**
	 * When the device returns no folder variables, the folders built by
	 * NbEncFolder.createHawkAndOwlFolders are returned instead, so callers never get an empty
	 * array from here.
	 */
	public NbEncFolder[] getEnclosureFolders()
	{
		NbEncFolder[] folders = (NbEncFolder[])getVariableArray(NbEncFolder.class);
		if(folders.length == 0)
		{
			return NbEncFolder.createHawkAndOwlFolders();
		}
		return folders;
	}

	public NbEnclosure[] getEnclosures()
	{
		return (NbEnclosure[])getVariableArray(NbEnclosure.class);
	}

	/**
	 * The query limits nbSensor to variables whose nbEncID metadata is nbBaseEnclosure, so any
	 * sensor found here lies in the base enclosure.
	 */
	public boolean baseEnclosureContainsSensors()
	{
		return getVariable(NbSensor.class) != null;
	}

	/**
	 * Builds one XML string; each result-filter sets incvalue to yes or no for the queries after
	 * it, and the first also asks for metadata slots such as nbEncFolderID and nbSurveilCfg.
	 * Changing a class or id here changes what the capability methods above can find.
	 */
	@Override
	protected String getXMLQuery()
	{
		String query_string;
		query_string = "<variable-query>" +
				"<result-filter incvalue=\"no\"><incmeta slotid=\"nbEncFolderID\"/><incmeta slotid=\"nbCameraModeLabels\"/><incmeta slotid=\"nbCameraModeRes\"/><incmeta slotid=\"nbCameraModes\"/><incmeta slotid=\"nbSurveilCfg\"/><incmeta slotid=\"nbProductData\"/></result-filter>" + 
				"<type-class-query class=\"nbCamera\"/>" + 
				"<type-class-query class=\"nbEnclosure\"/>" +
				"<type-class-query class=\"nbIPFilterSettings\"/>" +
				"<type-class-query class=\"nbPPPInterface\"/>" +
				"<type-class-query class=\"nbSerialPort\"/>" +
				"<type-class-query class=\"nbSMSSettings\"/>" +
				"<type-class-query class=\"nbArgusWirelessDeviceSettings\"/>" + 
				"<type-class-query class=\"nbAPCTrapReceiverSettings\"/>" +
				"<result-filter incvalue=\"yes\"/><type-class-query class=\"nbCaptureStoreState\"/>" +
				"<type-class-query class=\"nbEncFolder\"/>" +
				"<type-class-query class=\"nbGlobalAlertProfile\"/>" +
				"<type-class-query class=\"nbPeriodicReportHTTP\"/>" +
				"<type-class-query class=\"nbPeriodicReportPostOnly\"/>" +
				"<type-class-query class=\"nbMultiRAEConfig\"/>" +
				"<type-class-query class=\"nbRmtRAEConfig\"/>" +
				"<type-class-query class=\"nbRmtRAEStatus\"/>" +
				"<type-class-query class=\"nbRmtLinkCap\"/>" +
				"<type-class-query class=\"nbIPMICap\"/>" +
				"<type-class-query class=\"nbEventLogSettings\"/>" +
				"<type-class-query class=\"nbLicensableFunc\"/>" +
				"<result-filter incvalue=\"yes\"/><id-query varid=\"nbAlertProfile_default\"/>" +
				"<result-filter incvalue=\"no\"/><type-class-query class=\"nbModbusOptions\"/>" +
				"<result-filter incvalue=\"no\"/><type-class-query class=\"nbRackAccessOptions\"/>" +
				"<result-filter incvalue=\"no\"/><type-class-query class=\"nbSensor\">" +
					"<metadata slotid=\"nbEncID\"><varid-val>nbBaseEnclosure</varid-val></metadata>" +
				"</type-class-query>" +
				"<result-filter incvalue=\"no\"/><id-query varid=\"nbPowerCtlProductList\"/>" +
				"<id-query varid=\"nbAlertActCls_nbPlayCustAudioAlert\"/>" +
				"</variable-query>";
		return query_string;
	}
}
