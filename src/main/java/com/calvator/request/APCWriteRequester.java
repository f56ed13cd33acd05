/*
 * Gathers FTP server, SNMP and APC trap receiver settings into one variable write for a host. The
 * first two are sent as updates and the trap receiver settings as an add. Each setter ignores a
 * null argument, so only the settings supplied are written.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAPCTrapReceiverSettings;
import com.calvator.parser.variable.NbFTPDSettings;
import com.calvator.parser.variable.NbSNMPSettings;

public class APCWriteRequester extends MassConfigWriteRequester
{
	public APCWriteRequester(Host host)
	{
		super(host);
	}

	public void setFTPDSettings( NbFTPDSettings ftpdSettings )
	{
		if ( ftpdSettings != null )
			getVariableWrite().update(ftpdSettings);
	}

	public void setSNMPSettings( NbSNMPSettings snmpSettings )
	{
		if ( snmpSettings != null )
			getVariableWrite().update(snmpSettings);
	}

	public void setAPCTrapReceiverSettings( NbAPCTrapReceiverSettings apcTrapSettings )
	{
		if ( apcTrapSettings != null )
			getVariableWrite().add(apcTrapSettings);
	}

	public MassConfigWriteRequester cloneRequester(Host host)
	{
		return null;
	}
}
