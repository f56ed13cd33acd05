/*
 * Fetches, in one variable query, everything the crawler edit panel needs about a host: crawled
 * objects, SNMP enclosures and settings, DDFs, software, locale, alert profiles, IPMI configs,
 * plus single variables looked up by id. After the load, the accessors read the resulting variable
 * set. They return null, false or a fallback when a variable is absent.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbCrawlerCap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSNMPEnclosure;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbSNMPScanUserOptions;
import com.calvator.parser.variable.NbSNMPSettings;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.request.VariableSetRequester;

import java.util.ArrayList;
import java.util.List;

class CrawlersPodRequester extends VariableSetRequester
{
	public CrawlersPodRequester(Host host)
	{
		super(host);

		// Bad variables are ignored so the rest of the set still loads.
		setIgnoreBadVariableError(true);
	}

	/**
	 * The id queried by `nbCrawlerOIDSVersion` stands for the global settings.
	 */
	public boolean isGlobalSettingsAvailable()
	{
		return this.getVariableSet().getVariable("nbCrawlerOIDSVersion") != null;
	}

	/**
	 * The crawler capability decides licensing. Only when it is absent does the licensable
	 * function decide, and the result is false when neither is present.
	 */
	public boolean isAdvancedCrawlersLicensed()
	{
		boolean advLicensed = false;
		NbCrawlerCap crawlerCap = getVariable(NbCrawlerCap.class);

		if (crawlerCap != null)
		{
			advLicensed = crawlerCap.canAddDDFS();
		}
		else
		{
			NbLicensableFunc func = getVariable(NbLicensableFunc.class);
			if (func != null)
			{
				advLicensed = func.isLicensed();
			}
		}

		return advLicensed;
	}

	public boolean isDevScannerSupported()
	{
		boolean support = false;
		if (getVariable(NbSNMPScanDDF.class) != null)
			support = true;

		return support;
	}

	public NbSNMPEnclosure[] getEnclosures()
	{
		return (NbSNMPEnclosure[])getVariableArray(NbSNMPEnclosure.class);
	}

	/**
	 * Skips the default template so that it never appears as a table row; order follows the
	 * variable set.
	 */
	public NbCrawledObject[] getCrawlers()
	{
		VariableSet set = getVariableSet();
		ArrayList list = new ArrayList(set.getVariableSize());

		for (int i = 0; i < set.getVariableSize(); i++)
		{
			Variable variable = set.getVariable(i);

			if (variable instanceof NbCrawledObject)
			{
				NbCrawledObject obj = (NbCrawledObject)variable;

				if (! obj.isDefault())
					list.add(obj);
 			}
		}

		return (NbCrawledObject[])list.toArray(new NbCrawledObject[list.size()]);
	}

	public NbCrawlerCap getCrawlerCapabilities()
	{
		return getVariable(NbCrawlerCap.class);
	}

	public boolean supportsV3()
	{
		boolean rc = false;

		NbSNMPSettings settings
			= this.getVariableSet().getVariable(NbSNMPSettings.class);

		if (settings != null)
			rc = settings.supportsV3();

		return rc;
	}

	/**
	 * Without the `nbSNMPScanUserOpts` variable, the pre-BotzWare 2.7 option list is used.
	 */
	public List<SnmpUserOption> getSnmpUserOptions()
	{
		List<SnmpUserOption> result = null;
		NbSNMPScanUserOptions opts =
			(NbSNMPScanUserOptions) this.getVariableSet().getVariable("nbSNMPScanUserOpts");
		
		if (opts != null)
			result = opts.getUserOptions();
		else
			result = SnmpUserOption.getPreBotzWare27Options();
		
		return result;
	}

	/**
	 * The template for new crawlers, fetched by its id; it can be null.
	 */
	public NbCrawledObject getDefaultCrawler()
	{
		NbCrawledObject crawler =
			(NbCrawledObject) this.getVariableSet().getVariable("nbCrawledObject_Default");

		return crawler;
	}

	public NbIPMICfg[] getIPMIDevices()
	{
		return (NbIPMICfg[])getVariableArray(NbIPMICfg.class);
	}

	public NbSoftUpgradeCls getSoftUpgrade()
	{
		return getVariable(NbSoftUpgradeCls.class);
	}

	/**
	 * Only the first locale in set order counts.
	 */
	public NbLocaleSettings getNbLocaleSettings()
	{
		NbLocaleSettings locale = null;
		VariableSet variableSet = getVariableSet();

		// Find the first NbLocaleSettings that exists
		for (int i = 0; i < variableSet.getVariableSize(); i++)
		{
			Variable variable = variableSet.getVariable(i);

			if (variable instanceof NbLocaleSettings)
			{
				locale = (NbLocaleSettings) variable;
				break;
			}
		}

		return locale;
	}
	@Override
	protected String getXMLQuery()
	{
		// Each type-class query asks for every variable of that class, and each id-query asks for
		// one variable by its id; these ids match those the accessors look up.
		String query_string =
				"<variable-query>" +
				"<result-filter incguid=\"yes\">" +
				"<incmeta/>" +
				"</result-filter>" +
				"<type-class-query class=\"nbCrawledObject\"/>" +
				"<type-class-query class=\"nbSNMPEnclosure\"/>" +
				"<type-class-query class=\"nbSNMPSettings\"/>" +
				"<type-class-query class=\"nbSNMPScanDDF\"/>" +
				"<type-class-query class=\"nbSoftUpgradeCls\"/>" +
				"<type-class-query class=\"nbLocaleSettings\"/>" +
				"<type-class-query class=\"nbAlertProfile\"/>" +
				"<type-class-query class=\"nbIPMICfg\"/>" +
				"<id-query varid=\"nbCrawlerOIDSVersion\"/>" +
				"<result-filter incvalue=\"yes\"/>" +
				"<id-query varid=\"nbCrawlerCapabilities\"/>" +
				"<id-query varid=\"nbCrawledObject_Default\"/>" +
				"<id-query varid=\"nbSNMPScanUserOpts\"/>" +
				"</variable-query>";

		return query_string;
	}
}
