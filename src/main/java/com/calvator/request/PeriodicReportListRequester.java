/*
 * Reads a host's periodic report settings, together with its SMTP, locale, map-capability and
 * soft-upgrade variables and the base enclosure's product data. It shows email, FTP and HTTP
 * report enablement as three Boolean columns. Helper checks report whether an email server is
 * configured, whether the firmware version allows sensor priority, and whether maps are licensed.
 * The constructor turns on ignoring of bad-class errors for this query.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbMapCapabilities;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.util.NBVersion;

public class PeriodicReportListRequester extends MassConfigSetRequester
{
    public PeriodicReportListRequester( Host target )
    {
        super( target );
        setIgnoreBadClassError(true);
    }

    public boolean isEmailServerConfigured()
    {
        NbSMTPSettings email = getVariable(NbSMTPSettings.class);
        // A missing SMTP settings variable counts as not configured.
        if(email != null)
        {
            return( email.isConfigured());
        }
        return( false );
    }

    public boolean isSensorPrioritySupported()
    {
        NbEnclosure baseEnc = getVariable(NbEnclosure.class);
        if(baseEnc != null)
        {
            // The enclosure's "appversion" product string decides support; compare against 2.1.1
            // must return zero or more, so a version below 2.1.1 fails.
            NBVersion version = NBVersion.buildNBVersion(baseEnc.getProductString("appversion"));
            return version.compare(2,1,1)>=0;
        }
        return( false );
    }

    public boolean isIncMapsSupported()
    {
        boolean rc = false;
        // Map support is false when no map-capability variable was returned; otherwise it follows
        // the license flag.
        NbMapCapabilities mapCap = getVariable(NbMapCapabilities.class);
        if(mapCap!=null)
        {
            rc = mapCap.isLicensed();
        }

        return rc;
    }

    protected String getXMLQuery()
    {
        // The second result filter leaves out values and keeps only the nbProductData metadata
        // slot for the nbBaseEnclosure id query.
        return( "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter><type-class-query class=\"nbPeriodicReport\"/><type-class-query class=\"nbSMTPSettings\"/><type-class-query class=\"nbLocaleSettings\"/><type-class-query class=\"nbMapCapabilities\"/><type-class-query class=\"nbSoftUpgradeCls\"/><result-filter incvalue=\"no\"><incmeta slotid=\"nbProductData\"/></result-filter><id-query varid=\"nbBaseEnclosure\"/></variable-query>" );
    }

    public Class getColumnClass( int column )
    {
        return( Boolean.class );
    }

	/**
	 * Scans the whole result set in order and returns the first email report, or null when there
	 * is none; the FTP and HTTP helpers below work the same way for their types.
	 */
	private NbPeriodicReportEmail getEmailConfig()
	{
		VariableSet vars = getVariableSet();
		for( int cnt=0; cnt<vars.getVariableSize(); cnt++ )
		{
			Variable var = vars.getVariable(cnt);
			if( var instanceof NbPeriodicReportEmail )
			{
				NbPeriodicReportEmail periodic = (NbPeriodicReportEmail)var;
				return( periodic );
			}
		}
		return( null );
	}

	private NbPeriodicReportHTTP getHttpConfig()
	{
		VariableSet vars = getVariableSet();
		for( int cnt=0; cnt<vars.getVariableSize(); cnt++ )
		{
			Variable var = vars.getVariable(cnt);
			if( var instanceof NbPeriodicReportHTTP )
			{
				NbPeriodicReportHTTP periodic = (NbPeriodicReportHTTP)var;
				return( periodic );
			}
		}
		return( null );
	}

	private NbPeriodicReportFTP getFtpConfig()
	{
		VariableSet vars = getVariableSet();
		for( int cnt=0; cnt<vars.getVariableSize(); cnt++ )
		{
			Variable var = vars.getVariable(cnt);
			if( var instanceof NbPeriodicReportFTP )
			{
				NbPeriodicReportFTP periodic = (NbPeriodicReportFTP)var;
				return( periodic );
			}
		}
		return( null );
	}
	
    public NbSoftUpgradeCls getSoftUpgrade() {
        return( getVariable( NbSoftUpgradeCls.class ));
    }

    public Object getColumnValue( int column, boolean success )
    {
        // A failed request shows every column as unchecked.
        if( !success) {
            return( Boolean.FALSE );
        }
		switch (column )
		{
			// Columns 0, 1 and 2 are email, FTP and HTTP; a missing report type
			// reads as not enabled.
			case 0: return (getEmailConfig() != null && getEmailConfig().isEnabled());
			case 1: return (getFtpConfig() != null && getFtpConfig().isEnabled());
			case 2: return (getHttpConfig() != null && getHttpConfig().isEnabled());
		}
        // Any column outside 0 to 2 yields null rather than a Boolean.
        return( null );
    }

	public String getRowUnallowedReason()
	{
        // No reason text is given, because isRowSelectable always returns true.
        return( "" );
	}

    public int getVisibleColumnCount() {
        return( 3 );
    }

    public boolean isRowSelectable() {
        return( true );
    }
}
