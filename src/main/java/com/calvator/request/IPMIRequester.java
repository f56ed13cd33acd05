package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class IPMIRequester extends MassConfigSetRequester
{
	/**
	 * Constructor
	 * @param host to request from.
	 */
	public IPMIRequester(Host host)
	{
		super(host);
		// These settings tolerate devices that lack IPMI classes or variables, so the query still
		// returns partial data.
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}

    /**
     * @return NbCrawledObject array including only the non-default crawled objects
     */
    public NbCrawledObject[] getCrawlers()
    {
        VariableSet set = getVariableSet();
        // The list is sized to the whole set as an upper bound, though only crawled objects are
        // kept.
        ArrayList list = new ArrayList(set.getVariableSize());
        for (int i=0; i<set.getVariableSize(); i++)
        {
            Variable var = set.getVariable(i);
            if (var instanceof NbCrawledObject)
            {
                NbCrawledObject obj = (NbCrawledObject) var;
                if (!obj.isDefault())
                    list.add(obj);
            }
        }
        
        NbCrawledObject arr[] = new NbCrawledObject[list.size()];
        return (NbCrawledObject[]) list.toArray(arr);
    }
    
    /**
     * Returns an overridden XML request that requests the IPMI variables.
     * @return <code>String</code> containing the XML request.
     */
	protected String getXMLQuery()
	{
        return "<variable-query>" +
        					  "<result-filter incguid=\"yes\"><incmeta/></result-filter>" +
                              "<type-class-query class=\"nbIPMICap\"/>" +
                              "<type-class-query class=\"nbIPMICfg\"/>" + 
                              "<type-class-query class=\"nbIPMIEnclosure\"/>" + 
                              "<type-class-query class=\"nbCrawledObject\"/>" +
                              "<id-query varid=\"nbLicensableFunc_devmon1\"/>" +
                              "<id-query varid=\"nbLicensableFunc_devmon2\"/>" +
                              "</variable-query>";
	}

	/**
	 * Helper method to retrieve the IPMI configuration capabilities
	 * @return NbIPMICap object loaded from the IPMIRequester.
	 */
	public NbIPMICap getIPMICapabilities()
	{
		return getVariable(NbIPMICap.class);
	}

	public Class getColumnClass(int column) 
	{
		return CenteredString.class;
	}

	public Object getColumnValue(int column, boolean success) 
	{
		int numDevices = 0;
		if (success)
		{
			// A null list is treated as zero devices.
			List ipmiList = getVariableList(NbIPMICfg.class);
			if (ipmiList != null)
				numDevices = ipmiList.size();
		}
		return Integer.toString(numDevices);
	}

	public int getVisibleColumnCount() 
	{
		return 1;
	}
	
	/**
	 * Only allow selection of devices that support IPMI
	 */
	public boolean isRowSelectable()
	{
		// If IPMICap was not loaded, it is not supported
		return getVariableList(NbIPMICap.class) != null;
	}

	/**
	 * If isRowSelectable returns false, this should list the reason.
	 */
	public String getRowUnallowedReason()
	{
		return NLS.getString("config.ipmi.notsupported");
	}
}
