// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: HostUtils,
// which makes a Host from a name (resolving it) or from a URL. Name lookup is handed on to
// java.net.InetAddress, URL parsing to java.net.URL.
package com.apc.isxc.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Makes {@link Host}s.
 */
public class HostUtils
{
	private HostUtils()
	{
	}

	/** Resolves the name into a host on the scheme's default port (443 with SSL, else 80). */
	public static Host resolve(String name, boolean ssl)
	{
		return resolve(name, ssl ? 443 : 80, ssl);
	}

	/**
	 * Resolves the name into a host: one given by an IP literal is contacted by IP address, any
	 * other by name.
	 * @return the host, or <code>null</code> if the name cannot be resolved.
	 * @throws IllegalArgumentException if the name is null or empty.
	 */
	public static Host resolve(String name, int port, boolean ssl)
	{
		return resolve(name, port, ssl, false, 0, name == null || !IPAddress.isIpAddress(name));
	}

	/**
	 * Resolves the name into a host.
	 * @param isHostName <code>true</code> to contact the host by name, else by its IP address.
	 * @return the host, or <code>null</code> if the name cannot be resolved.
	 * @throws IllegalArgumentException if the name is null or empty.
	 */
	public static Host resolve(String name, int port, boolean ssl, boolean timeoutActive, int timeoutValue,
		boolean isHostName)
	{
		if (name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("No host name");
		}
		name = name.trim();
		IPAddress ip = IPAddress.resolve(name);
		if (ip == null)
		{
			return null;
		}
		return new HostImpl(ip, name, port, ssl, isHostName, timeoutActive, timeoutValue);
	}

	/** Makes the host of an http or https URL, resolving a host name. */
	public static Host createFromURL(String url) throws MalformedURLException
	{
		return createFromURL(url, true);
	}

	/**
	 * Makes the host of an http or https URL; the port defaults to the scheme's.
	 * @param resolve <code>true</code> to resolve a host name (giving <code>null</code> if it cannot
	 * 	be), <code>false</code> to keep it unresolved, with no IP address.
	 */
	public static Host createFromURL(String url, boolean resolve) throws MalformedURLException
	{
		URL u = new URL(url);
		boolean ssl = "https".equalsIgnoreCase(u.getProtocol());
		int port = u.getPort() != -1 ? u.getPort() : (ssl ? 443 : 80);
		String name = u.getHost();
		if (IPAddress.isIpAddress(name) || name.startsWith("["))
		{
			// an IPv4 address, or an IPv6 one (in brackets in a URL)
			return new HostImpl(IPAddressFactory.create(name), null, port, ssl, false);
		}
		if (resolve)
		{
			return resolve(name, port, ssl, false, 0, true);
		}
		return new HostImpl(name, port, ssl);
	}
}
