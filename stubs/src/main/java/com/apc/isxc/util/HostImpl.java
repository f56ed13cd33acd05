// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: HostImpl, the
// Host implementation. The project's own com.calvator.util.NBHost holds the same address, name,
// port and SSL data and builds the same URLs, so HostImpl is an NBHost that adds the Host members.
package com.apc.isxc.util;

import com.calvator.util.NBHost;

/**
 * A {@link Host} built on {@link NBHost}.
 */
public class HostImpl extends NBHost implements Host
{
	private boolean _timeoutActive;
	private int _timeoutValue;

	/**
	 * @param ip the IP address literal. Cannot be null.
	 * @param hostName the host name; <code>null</code> for none.
	 * @param contactAsHostName <code>true</code> to contact the host by name, else by IP address.
	 * @throws IllegalArgumentException if <i>ip</i> is not an IP address.
	 */
	public HostImpl(String ip, String hostName, int port, boolean ssl, boolean contactAsHostName)
	{
		super(ip, hostName, port, ssl, contactAsHostName);
	}

	public HostImpl(IPAddress ip, String hostName, int port, boolean ssl, boolean contactAsHostName)
	{
		super(ip.toString(), hostName, port, ssl, contactAsHostName);
	}

	public HostImpl(IPAddress ip, String hostName, int port, boolean ssl, boolean contactAsHostName,
		boolean timeoutActive, int timeoutValue)
	{
		this(ip, hostName, port, ssl, contactAsHostName);
		_timeoutActive = timeoutActive;
		_timeoutValue = timeoutValue;
	}

	/** A host contacted by a name that has not been resolved: it has no IP address. */
	HostImpl(String hostName, int port, boolean ssl)
	{
		super(hostName, port, ssl, true);
	}

	public IPAddress getIpAddress()
	{
		return getIPAddress();
	}

	public boolean isContactAsHostName()
	{
		return isHostName();
	}

	/** Sets SSL; a default port (80, 443) follows the scheme. */
	public void setSSL(boolean ssl)
	{
		setIsSSL(ssl);
	}

	public boolean isLocalHost()
	{
		return IPAddress.isLocalHost(getHostString()) || (getIPAddress() != null && getIPAddress().isLoopback());
	}

	public String getBotId()
	{
		return getHostString() + ":" + getPort();
	}

	public boolean isTimeoutActive()
	{
		return _timeoutActive;
	}

	public int getTimeoutValue()
	{
		return _timeoutValue;
	}
}
