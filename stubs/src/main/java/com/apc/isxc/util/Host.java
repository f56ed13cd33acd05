// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: Host, an
// appliance or server to talk to over HTTP or HTTPS (address, name, port, SSL), which builds the
// request URLs. Written from its callers; HostImpl is the implementation.
package com.apc.isxc.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A host contacted over HTTP or HTTPS, by host name or by IP address.
 * Hosts are ordered: host names before IP addresses.
 */
public interface Host extends Comparable
{
	/**
	 * Creates the URL of the page on this host: <tt>http(s)://</tt><i>host</i><tt>:</tt><i>port</i><i>page</i>.
	 * @param page the absolute path, which may carry a <tt>?query</tt>.
	 */
	URL createURL(String page) throws MalformedURLException;

	/** The URL of the page as a string; a slash is put before a page that lacks one. */
	String createURLAsString(String page);

	/** The host name if contacted by name, else the IP address. */
	String getHostString();

	/** The IP address; <code>null</code> for a name that was not resolved. */
	IPAddress getIpAddress();

	/** The host name; empty if there is none. */
	String getHostName();

	int getPort();

	boolean isSSL();

	/** <code>true</code> if the host is contacted by its name, else by its IP address. */
	boolean isContactAsHostName();

	/** <code>true</code> if the host can only be reached by posting to it. */
	boolean isPostOnly();

	/** <code>true</code> if the host is this machine (<tt>localhost</tt> or a loop-back address). */
	boolean isLocalHost();

	/** The id of the appliance at this host: <i>host</i><tt>:</tt><i>port</i>. */
	String getBotId();

	/** <code>true</code> if an idle login to this host times out. */
	boolean isTimeoutActive();

	/** The idle login timeout. */
	int getTimeoutValue();
}
