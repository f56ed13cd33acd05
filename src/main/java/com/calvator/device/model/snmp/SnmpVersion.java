package com.calvator.device.model.snmp;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.nls.NLS;

/**
 * This is an enum that represents the possible versions of an SNMP protocol.
 */
public enum SnmpVersion
{
	/**
	 * This constant represents SNMP version 1
	 */
	V1( "snmp.version.1" ), //$NON-NLS-1$
	/**
	 * This constant represents SNMP version 2c
	 */
	V2c( "snmp.version.2c" ), //$NON-NLS-1$
	/**
	 * This constant represents SNMP version 3
	 */
	V3( "snmp.version.3" ); //$NON-NLS-1$


	private String _label;


	private SnmpVersion( String label )
	{
		// Resolved from the bundle once at class load; toString gives the translated text.
		_label = NLS.tr( ConfigDeviceUtils.getBundle(), label );
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString()
	{
		return _label;
	}

}
