package com.calvator.device.model.snmp;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.nls.NLS;

/**
 * This is an enum the represents the possible encryption protocols that can be associated to a user configuration
 */
public enum SnmpEncryptionProtocol
{
	/**
	 * This constant represents the choice that no encryption protocol is required
	 */
	NONE( "none" ), //$NON-NLS-1$
	/**
	 * This constant represents the choice that the DES encryption protocol is required
	 */
	DES( "des" ), //$NON-NLS-1$
	/**
	 * This constant represents the choice that the AES128 encryption protocol is required
	 */
	AES128( "aes128" ); //$NON-NLS-1$


	private String _label;


	private SnmpEncryptionProtocol( String label )
	{
		// Translated once at class load; toString returns that localised text rather than the
		// constant name.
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
