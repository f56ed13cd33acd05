/*
 * Supplies one table column listing the labels of a host's licensed functions, joined by commas.
 * The XML query asks for licensable function and license key variables with metadata and type
 * flags. Once the inherited request has filled the variable set, getColumnValue reads the
 * licensable functions from it.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLicensableFunc;

import java.util.List;

public class LicenseListRequester extends MassConfigSetRequester
{
	private static final String[] columnNames = new String[]
		{
			NLS.getString("config.license.functions")
		};
	
	public LicenseListRequester(Host host)
	{
		super(host);
	}

	public String[] getMassConfigColumnNames()
	{	return columnNames;
	}

	public Object getColumnValue(int column, boolean success)
	{
		if (!success)
			return "";

		// A null list yields an empty cell rather than an exception.
		List licensedFuncs =
			getVariableSet().getVariableList(NbLicensableFunc.class);
		if (licensedFuncs == null)
			return "";

		StringBuffer buff = new StringBuffer();
		int licenseCount = 0;
		
		for (int cnt=0; cnt<licensedFuncs.size(); cnt++)
		{
			NbLicensableFunc func = (NbLicensableFunc)licensedFuncs.get(cnt);
			if (func.isLicensed())
			{
				// The separator goes before every label except the first, so licensed labels A and
				// B give "A, B".
				if (licenseCount != 0)
					buff.append(", ");
				buff.append(func.getLabel());
				licenseCount++;
			}
		}
		
		return buff.toString();
	}

	public Class getColumnClass(int column)
	{	return MassConfigSetRequester.CenteredString.class;
	}

	public int getVisibleColumnCount()
	{	return 1;
	}

	protected String getXMLQuery()
	{
		return "<variable-query>" +
					"<result-filter inctypeflags=\"yes\">" +
						"<incmeta/>" +
					"</result-filter>" +
					"<type-class-query class=\"nbLicensableFunc\"/>" +
					"<type-class-query class=\"nbLicenseKey\"/>" +
				"</variable-query>";
	}
}
