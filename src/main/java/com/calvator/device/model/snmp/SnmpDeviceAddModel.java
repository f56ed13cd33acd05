/*
 * Holds the values a user picks when adding one device over SNMP, implementing SnmpModel for the
 * connection settings and adding device-level settings such as host, label, offline severity,
 * sensor scrubbing, FTP credentials, alert profile and scan interval. An SnmpCapabilities object
 * can be attached by reference so callers can check which settings the device allows, but nothing
 * in this class reads it. The plain setters store their argument as given, with no range or null
 * checks. User options are kept in an ordered list keyed by option ID, read through getUserOption
 * and written through setUserOption.
 */
package com.calvator.device.model.snmp;

import com.calvator.parser.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a POJO that represents the data model associated to a specific device SNMP's configuration parameters
 */
public class SnmpDeviceAddModel implements SnmpModel
{
	/**
	 * This constant represents the default offline alert severity
	 */
	public static final Severity DEFAULT_OFFLINE_SEVERITY = Severity.FAIL;
	/**
	 * This constant represents the default number of SNMP retries
	 */
	public static final int DEFAULT_RETRIES = 3;
	/**
	 * This constant represents the default timeout in seconds
	 */
	public static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;
	/**
	 * This constant represents the default SNMP port number
	 */
	public static final int DEFAULT_PORT = 161;

	
	/**
	 * Shared with whoever passed it in, not copied, and null when the no-argument constructor is
	 * used and setCapabilities is never called.
	 */
	private SnmpCapabilities _caps;
	private String _host;
	/**
	 * Like the other numeric fields, this starts at 0 rather than DEFAULT_PORT, so a caller that
	 * wants the defaults has to set them explicitly.
	 */
	private int _port;
	private boolean _launchHttps;
	/**
	 * The severity reported when the device goes offline; starts null.
	 */
	private Severity _severity;
	private String _label;
	private int _timeout;
	private int _retries;
	private boolean _scrubSensors;
	private SnmpVersion _version;
	private String _community;
	/**
	 * Stored as a plain string, whereas SnmpCapabilities lists NbAlertProfile objects, so the
	 * caller decides how a chosen profile becomes this string.
	 */
	private String _alertProfile;
	private int	_scanInterval;

	/**
	 * The FTP credentials are separate from the SNMP user and password, and they are not part of
	 * the SnmpModel interface.
	 */
	private String _ftpUser;
	private String _ftpPassword;
	/**
	 * Per SnmpModel, user, password, authentication and encryption settings apply to version 3,
	 * while the community string applies to versions 1 and 2c.
	 */
	private String _user;
	private String _password;

	private SnmpAuthenticationProtocol _authentication;
	private SnmpEncryptionProtocol _encryption;
	private String _encryptPassword;
	/**
	 * Ordered and keyed by option ID; setUserOption keeps at most one entry per ID, but this list
	 * starts empty and is not filled from the capabilities' options.
	 */
	private List< SnmpUserOption > _userOptions;
	
	
	public SnmpDeviceAddModel()
	{
		_userOptions = new ArrayList< SnmpUserOption >();
	}


	public SnmpDeviceAddModel( SnmpCapabilities caps )
	{
		// Delegating first makes sure the option list exists before the capabilities are attached.
		this();
		_caps = caps;
	}

	
	public SnmpCapabilities getCapabilities()
	{
		return _caps;
	}
	
	
	public void setCapabilities( SnmpCapabilities caps )
	{
		_caps = caps;
	}

	
	public String getHost()
	{
		return _host;
	}
	

	public void setHost( String host )
	{
		_host = host;
	}


	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getPort()
	 */
	@Override
	public int getPort()
	{
		return _port;
	}
	

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setPort(int)
	 */
	@Override
	public void setPort( int port )
	{
		_port = port;
	}
	
	
	public boolean getLaunchHttps()
	{
		return _launchHttps;
	}


	public void setLaunchHttps( boolean launchHttps )
	{
		_launchHttps = launchHttps;
	}


	public Severity getOfflineAlertSeverity()
	{
		return _severity;
	}
	
	
	public void setOfflineAlertSeverity( Severity s )
	{
		_severity = s;
	}

	
	public String getLabel()
	{
		return _label;
	}
	

	public void setLabel( String v )
	{
		_label = v;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getTimeoutInSeconds()
	 */
	@Override
	public int getTimeoutInSeconds()
	{
		return _timeout;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setTimeoutInSeconds(int)
	 */
	@Override
	public void setTimeoutInSeconds( int t )
	{
		_timeout = t;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getRetries()
	 */
	@Override
	public int getRetries()
	{
		return _retries;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setRetries(int)
	 */
	@Override
	public void setRetries( int r )
	{
		_retries = r;
	}

	
	public boolean isScrubSensors()
	{
		return _scrubSensors;
	}
	

	public void setScrubSensors( boolean v )
	{
		_scrubSensors = v;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getVersion()
	 */
	@Override
	public SnmpVersion getVersion()
	{
		return _version;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setVersion(com.calvator.device.model.snmp.SnmpVersion)
	 */
	@Override
	public void setVersion( SnmpVersion v )
	{
		_version = v;
	}


	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getCommunity()
	 */
	@Override
	public String getCommunity()
	{
		return _community;
	}


	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setCommunity(java.lang.String)
	 */
	@Override
	public void setCommunity( String v )
	{
		_community = v;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getUser()
	 */
	@Override
	public String getUser()
	{
		return _user;
	}
	

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setUser(java.lang.String)
	 */
	@Override
	public void setUser( String v )
	{
		_user = v;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getPassword()
	 */
	@Override
	public String getPassword()
	{
		return _password;
	}
	

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setPassword(java.lang.String)
	 */
	@Override
	public void setPassword( String v )
	{
		_password = v;
	}

	
	public String getFtpUser()
	{
		return _ftpUser;
	}
	
	
	public void setFtpUser( String v )
	{
		_ftpUser = v;
	}

	
	public String getFtpPassword()
	{
		return _ftpPassword;
	}
	
	
	public void setFtpPassword( String v )
	{
		_ftpPassword = v;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getAuthenticationProtocol()
	 */
	@Override
	public SnmpAuthenticationProtocol getAuthenticationProtocol()
	{
		return _authentication;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setAuthenticationProtocol(com.calvator.device.model.snmp.SnmpAuthenticationProtocol)
	 */
	@Override
	public void setAuthenticationProtocol( SnmpAuthenticationProtocol p )
	{
		_authentication = p;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getEncryptionProtocol()
	 */
	@Override
	public SnmpEncryptionProtocol getEncryptionProtocol()
	{
		return _encryption;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setEncryptionProtocol(com.calvator.device.model.snmp.SnmpEncryptionProtocol)
	 */
	@Override
	public void setEncryptionProtocol( SnmpEncryptionProtocol p )
	{
		_encryption = p;
	}

	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getEncryptionPassword()
	 */
	@Override
	public String getEncryptionPassword()
	{
		return _encryptPassword;
	}
	
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setEncryptionPassword(java.lang.String)
	 */
	@Override
	public void setEncryptionPassword( String v )
	{
		_encryptPassword = v;
	}

	
	public Iterable< SnmpUserOption > getUserOptions()
	{
		// Returns the internal list itself, so later setUserOption calls are visible through an
		// earlier result.
		return _userOptions;
	}


	/**
	 * Linear search that returns the first option whose ID equals the given one, or null if none
	 * matches.
	 */
	public SnmpUserOption getUserOption( String id )
	{
		for ( SnmpUserOption opt : _userOptions )
		{
			// Matching is by ID only, unlike SnmpUserOption.equals, which also compares the
			// checked value.
			if (opt.getId().equals(id)) {
				return opt;
			}
		}
		return null;
	}

	/**
	 * Upsert by ID that keeps list order: with options [a, b], setting a new b replaces index 1 in
	 * place, while setting c appends it at index 2.
	 */
	public void setUserOption( SnmpUserOption toSet ) {
		// Replace an option with the same ID, or append it
		boolean found = false;
		for (int i=0; i<_userOptions.size(); ++i) {
			SnmpUserOption opt = _userOptions.get(i);
			if (opt.getId().equals(toSet.getId())) {
				found = true;
				// Replacing in place rather than removing and appending keeps the option at its
				// original position.
				_userOptions.set(i, toSet);
				break;
			}
		}
		// Only reached without a match, including when the list is empty, so the new option goes
		// at the end.
		if (!found) {
			_userOptions.add(toSet);
		}
	}

	
	public String getAlertProfile()
	{
		return _alertProfile;
	}
	

	public void setAlertProfile(String alertProfile)
	{
		_alertProfile = alertProfile;
	}


	/**
	 * The unit of the interval is not fixed here; the value is stored and returned exactly as set.
	 */
	public int getScanInterval()
	{
		return _scanInterval;
	}
	
	
	public void setScanInterval(int scanInterval)
	{
		_scanInterval = scanInterval;
	}
}
