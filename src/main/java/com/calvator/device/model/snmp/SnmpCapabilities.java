package com.calvator.device.model.snmp;

import com.calvator.parser.variable.NbAlertProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The SNMP features that are available when configuring a device.
 */
public class SnmpCapabilities
{
	/**
	 * When true, version 3 SNMP will be allowed to be used as a
	 * configuration step.
	 */
	private boolean _isV3Supported;
	/**
	 * When true, scrubbing the sensors is supported.
	 */
	private boolean _isScrubSensorsSupported;
	/**
	 * When true, the user will be able to set the severity for an
	 * "offline" status.
	 */
	private boolean _isOfflineAlertSeveritySupported;
	/**
	 * When true, the user will be able to set a label for this connection.
	 */
	private boolean _isLabelSupported;
	/**
	 * Options the device offers; each starts unchecked when built by
	 * SnmpUserOption.getPreBotzWare27Options.
	 */
	private List< SnmpUserOption > _options;
	/**
	 * The list of all alert profiles that can be selected by the user.
	 */
	private List< NbAlertProfile > _alertProfiles;
	
	
	/**
	 * Both lists start empty and are never replaced, so the getters never return null.
	 */
	public SnmpCapabilities()
	{
		_options = new ArrayList< SnmpUserOption >();
		_alertProfiles = new ArrayList< NbAlertProfile >();
	}

	
	public boolean isVersion3Supported()
	{
		return _isV3Supported;
	}
	
	
	public void setVersion3Supported( boolean v )
	{
		_isV3Supported = v;
	}
	
	
	public boolean isScrubSensorsSupported()
	{
		return _isScrubSensorsSupported;
	}
	
	
	public void setScrubSensorsSupported( boolean v )
	{
		_isScrubSensorsSupported = v;
	}

	
	public boolean isOfflineAlertSeveritySupported()
	{
		return _isOfflineAlertSeveritySupported;
	}


	public void setOfflineAlertSeveritySupported( boolean v )
	{
		_isOfflineAlertSeveritySupported = v;
	}

	
	public boolean isLabelSupported()
	{
		return _isLabelSupported;
	}
	

	public void setLabelSupported( boolean v )
	{
		_isLabelSupported = v;
	}

	
	public Iterable< SnmpUserOption > getUserOptions()
	{
		// Returns the live list typed as Iterable; callers can read it but cannot add through this
		// reference.
		return _options;
	}
	
	
	public void addUserOption( SnmpUserOption opt )
	{
		_options.add( opt );
	}
	
	
	public void setUserOptions( List< SnmpUserOption > opts )
	{
		// Clears before copying, so passing this object's own list would empty it; opts must be
		// non-null or addAll throws after the clear.
		_options.clear();
		_options.addAll( opts );
	}

	
	/**
	 * Retrieve the list of the alert profiles that can be selected by the user
	 * @return The list of the alert profiles that can be selected by the user
	 */
	public List< NbAlertProfile > getAlertProfiles()
	{
		// Returns the live list, so changes made by the caller are seen by this object.
		return _alertProfiles;
	}
	
	
	/**
	 * Add an alert profile 
	 * @param alertProfile The alert profile
	 */
	public void addAlertProfile( NbAlertProfile alertProfile )
	{
		_alertProfiles.add( alertProfile );
	}
	
	
	/**
	 * Set the list of the alert profiles that can be selected by the user
	 * @param alertProfiles The list of the alert profiles that can be selected by the user
	 */

	public void setAlertProfiles( List< NbAlertProfile > alertProfiles )
	{
		// Clear-then-copy: passing the list from getAlertProfiles would leave it empty.
		_alertProfiles.clear();
		_alertProfiles.addAll( alertProfiles );
	}
}
