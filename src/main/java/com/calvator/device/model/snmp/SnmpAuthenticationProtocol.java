package com.calvator.device.model.snmp;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.nls.NLS;

/**
 * This is an enum the represents the possible authentication protocols that can be associated to a user configuration
 */
public enum SnmpAuthenticationProtocol
{
	/**
	 * This constant represents the choice that no authentication protocol is required
	 */
	NONE( "none" ), //$NON-NLS-1$
	/**
	 * This constant represents the choice that the MD5 authentication protocol is required
	 */
	MD5( "md5" ), //$NON-NLS-1$
	/**
	 * This constant represents the choice that the SHA authentication protocol is required
	 */
	SHA( "sha" ); //$NON-NLS-1$


	private String _label;


	private SnmpAuthenticationProtocol( String label )
	{
		// The label is translated once when the enum class loads, so toString keeps the locale in
		// effect at that moment and does not follow later locale changes.
		_label = NLS.tr( ConfigDeviceUtils.getBundle(), label );
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString()
	{
		// Returns the translated label, not the constant name, so do not use toString to persist
		// or look up constants; use name() or valueOf.
		return _label;
	}
	
}
