package com.calvator.util;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A structure for keeping track of a CalvaTor appliance host name, IP Address,
 * port, and SSL status.
 */
public class NBHost implements Comparable
{
	private IPAddress _ip;						
	private String _hostname;
	private int _port;
	private boolean _isSSL;
	private boolean _isPostOnly;
	private boolean _isHostName;
	private String _displayString;
	private Long _serialNumber;
	private String _modelNumber;
	private boolean _forceAuth = true;			// forces a require an auth dialog at least

	/**
	 * Creates a <code>NBHost</code> from a URL.
	 * @param spec the URL string, which must be HTTP or HTTPS and have the form:
	 * <p><tt><i>protocol</i>://<i>hostname</i>:<i>port</i>/</tt></p>
	 * <p>The <i>hostname</i> is an IP Address. For example, <tt>http://192.168.1.20:80/Dashboard.adp</tt></p>
	 * @return the <code>NBHost</code> or null if it was not a valid URL.
	 */
	public static NBHost createFromURL(String spec)
	{
		NBHost host = null;
		URL url = null;
		try
		{
			url = new URL(spec);
		}
		catch (MalformedURLException e)
		{
		}
		if (url != null)
		{
			boolean isSSL = "https".equals(url.getProtocol());
			int port = url.getPort();
			if (port == -1)
			{
				// URL reports -1 when no port is given, so the scheme default is filled in.
				port = isSSL ? 443 : 80;
			}
			try
			{
				IPAddress ip = IPAddressFactory.create(url.getHost());
				host = new NBHost(ip.toString(), ip.toString(), port, isSSL, false);
			}
			catch (IllegalArgumentException e)
			{
				// If the host name is illegal, treat as if it were a host name.
				host = new NBHost(url.getHost(), port, isSSL, true);
				// The address is resolved from the name; the result may be null if resolution
				// fails.
				host._ip = IPAddress.resolve(url.getHost());
			}
		}
		return host;
	}

	/**
	 * Creates a <code>NBHost</code> from a <code>Host</code>.
	 * @param host the <code>Host</code> to copy. Cannot be null.
	 * @exception IllegalArgumentException if the hostname and ip are both null or empty.
	 */
	public NBHost(Host host)
	{
		this(host.getIpAddress().toString(), host.getHostName(), host.getPort(), host.isSSL(), host.isContactAsHostName());
	}
	
	/**
	 * Creates a <code>NBHost</code> with the specified <i>host</i> and <i>isSSL</i> flag.
	 * @param host the host. Cannot be null.
	 * <p><tt><i>hostname</i>:<i>port</i></tt></p>
	 * The <i>hostname</i> is an IP Address. For example, <tt>192.168.1.20:80</tt> or <tt>appliance1</tt>
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 * @exception IllegalArgumentException if the hostname and ip are both null or empty.
	 */
	public NBHost(String host, boolean isSSL) throws IllegalArgumentException
	{
		if (host == null) 
		{
			throw new IllegalArgumentException("Null hostname is not allowed");
		}
		// A colon splits off the port, e.g. "host:8080" gives port 8080 and host "host"; a
		// non-numeric port becomes IllegalArgumentException.
		int index = host.indexOf(':');
		if (index != -1)
		{
			try
			{
				_port = Integer.parseInt(host.substring(index + 1));
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Invalid port");
			}
			host = host.substring(0, index);
		}
		else
		{
			_port = isSSL ? 443 : 80;
		}
		_isSSL = isSSL;
		_isPostOnly = false;
		init(host);
	}
	
	/**
	 * Creates a <code>NBHost</code> with the specified <i>host</i> and <i>isSSL</i> flag.
	 * @param host the host. Cannot be null.
	 * <p><tt><i>hostname</i></tt></p>
	 * The <i>hostname</i> is an IP Address. For example, <tt>192.168.1.20</tt> or <tt>localhost</tt>
	 * @param port the port to connect to.
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 * @exception IllegalArgumentException if the hostname and ip are both null or empty.
	 */
	public NBHost(String host, int port, boolean isSSL) throws IllegalArgumentException
	{
		if (host == null) 
		{
			throw new IllegalArgumentException("Null hostname is not allowed");
		}
		_port = port;
		_isSSL = isSSL;
		_isPostOnly = false;
		init(host);
	}
	
	/**
	 * Creates a <code>NBHost</code> with the specified IP and <i>isSSL</i> flag.
	 * @param ip the ip address for the host. Cannot but null.
	 * @param port the port to connect to.
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 */
	public NBHost(String ip, String hostname, int port, boolean isSSL)
	{
		this(ip, hostname, port, isSSL, false);
	}
	
	/**
	 * Creates a <code>NBHost</code> with the specified IP Address and <i>isSSL</i> flag.
	 * @param ip the ip address for the host. Cannot but null.
	 * @param port the port to connect to.
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 */
	public NBHost(IPAddress ip, int port, boolean isSSL)
	{
		if (ip == null)
		{
			throw new IllegalArgumentException("IPAddress cannot be null");
		}
		_ip = ip;
		_hostname = "";
		_port = port;
		_isSSL = isSSL;
		_isHostName = false;
		_isPostOnly = false;
	}
	
	/**
	 * Creates a <code>NBHost</code> with the specified IP or hostname and <i>isSSL</i> flag.
	 * @param hostname the hostname address for the host. Cannot but <code>null</code>.
	 * @param port the port to connect to.
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 * @param isHostName <code>true</code> if the hostname is actually a host and not the IP Address.
	 * @exception IllegalArgumentException if isHostName is <code>false</code> but the hostname
	 * 	is not a valid IP Address.
	 */
	public NBHost(String hostname, int port, boolean isSSL, boolean isHostName)
	{
		// With isHostName false the string must parse as an IP address and the stored host name is
		// empty.
		_hostname = isHostName ? hostname : "";
		// IPAddressFactory throws IllegalArgumentException for a string that is not an IP address.
		_ip = isHostName ? null : IPAddressFactory.create(hostname);
		_port = port;
		_isSSL = isSSL;
		_isHostName = isHostName;
		_isPostOnly = false;
	}
	
	/**
	 * Creates a new <code>NBHost</code> with the specified IP and <i>isSSL</i> flag.
	 * @param ip the ip address for the host. Cannot but null.
	 * @param hostname the hostname address for the host. If <code>null</code>, an empty string is used.
	 * @param port the port to connect to.
	 * @param isSSL <code>true</code> if SSL (HTTPS) should be used; otherwise, HTTP is used.
	 * @param isHostName <code>true</code> if the hostname is indeed a hostname and not an IP Address.
	 * @throws IllegalArgumentException if the ip is not a valid IP Address.
	 */
	public NBHost(String ip, String hostname, int port, boolean isSSL, boolean isHostName)
	{
		_hostname = hostname != null ? hostname : "";
		_ip = IPAddressFactory.create(ip);
		_port = port;
		_isSSL = isSSL;
		_isHostName = isHostName;
		_isPostOnly = false;
	}
	
	/**
	 * Returns the hostname for this <code>NBHost</code>. Will
	 * return an empty string if there is no host name.
	 */
	public String getHostName()
	{
		return _hostname;
	}
	
	/**
	 * Returns the <code>IPAddress</code> for this <code>NBHost</code>.
	 */
	public IPAddress getIPAddress()
	{
		return _ip;
	}

	/**
	 * Returns the IP Address as a string.
	 */
	public String getIpAddr()
	{
		if (_ip != null)
		{
			return _ip.toString();
		}
		return "";
	}
	
	/**
	 * Returns whether SSL is to be used to talk to the host.
	 * @return <code>true</code> for SSL; <code>false</code> for non-SSL.
	 */
	public boolean isSSL()
	{
		return _isSSL;
	}

	/**
	 * Sets whether to use SSL. Will change the port assuming it it changed as well.
	 * That is, if SSL if changed to <code>true</code> and the port is currently 80,
	 * it will become 443. If SSL is changed to <code>false</code> and the port is currently
	 * 443, it will change to 80. If it does not match either case, no change will happen.
	 * @param ssl <code>true</code> to turn on SSL.
	 */
	public void setIsSSL(boolean ssl)
	{
		// Only the default ports are swapped, so a custom port such as 8080 is kept when SSL
		// changes.
		_isSSL = ssl;
		if (ssl)
		{
			if (_port == 80)
			{
				_port = 443;
			}
		}
		else
		{
			if (_port == 443)
			{
				_port = 80;
			}
		}
	}
	
	/**
	 * Returns the port to connect to.
	 *
	 */
	public int getPort()
	{
		return _port;
	}

	/**
	 * Sets the port number.
	 */
	public void setPort(int port)
	{
		_port = port;
	}

	/**
	 * Returns <code>true</code> if this <code>NBHost</code> can be contacted
	 * by host name. If this returns <code>false</code>, the host must be contacted
	 * by IP Address.
	 */
	public boolean isHostName()
	{
		return _isHostName;
	}
	
	/**
	 * Returns the host that should be contacted: a hostname or an IP Address.
	 * @return if a host name, the host name; otherwise the IP Address.
	 */
	public String getHostString()
	{
		// Throws NullPointerException for an IP-only host with no address.
		return _isHostName ? _hostname : _ip.toString();
	}
	
	/**
	 * Returns the string for this in the format of:
	 * <p><tt><i>hostname</i>:<i>port</i></tt></p>
	 * The <i>hostname</i> is an IP Address. For example, <tt>appliance1:80 (SSL)</tt>
	 * <p>The port is not included if the port is the default port.
	 * SSL is not used if it is not turned on. Here are several examples:</p>
	 * <pre>
	 * 192.168.1.23:8080
	 * appliance1
	 * 192.168.43.12 (SSL)
	 * 192.168.1.95:8081 (SSL)
	 * </pre>
	 * @return the string version of the host.
	 */
	public String toString()
	{
		// The display string is cached on first use; later setPort or setIsSSL calls do not change
		// it.
		if (_displayString == null)
		{
			StringBuffer buf = new StringBuffer();
			if (_isHostName)
			{
				buf.append(_hostname);
			}
			else if (_ip != null)
			{
				buf.append(_ip.toString());
			}
			// The port is shown only when it differs from the scheme default, e.g. HTTPS on 8443
			// gives "host:8443 (SSL)".
			if ((_isSSL && _port != 443) || (!_isSSL && _port != 80))
			{
				buf.append(':').append(_port);
			}
			if (_isSSL)
			{
				buf.append(" (SSL)");
			}
			_displayString = buf.toString();
		}
		return _displayString;
	}
	
	/**
	 * Determines if the specified object is equal to this host. Returns
	 * true if it is a <code>NBHost</code> that is <code>_isHostName<code>-equal, 
	 * <code>_isSSL<code>-equal, <code>_port<code>-equal, <code>_isHostName<code>-equal,
	 * and then either the host name is equal (<code>_isHostName<code> is <code>true<code>) 
	 * or the IP Address is equal.
	 * @param obj the object to check if it is equal to this.
	 * @return <code>true</code> if it is equal; <code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (obj != null && obj.getClass().equals(getClass()))
		{
			NBHost host = (NBHost) obj;
			if (_isHostName == host._isHostName && _isSSL == host._isSSL && _port == host._port)
			{
				// Host names must match when contacted by name; the IP addresses must match in
				// every case.
				if (_isHostName && !_hostname.equals(host._hostname))
				{
					return false;
				}
				if (_ip == null)
				{
					return _ip == host._ip;
				}
				return _ip.equals(host._ip);
			}
		}
		return false;
	}
	
	/**
	 * Gets the serial number for the box. May be null if it has not yet been
	 * set by {@link #setSerialNumber(Long)}.
	 */
	public Long getSerialNumber()
	{
		return _serialNumber;
	}
	
	/**
	 * Sets the serial number for this box.
	 */
	public void setSerialNumber(Long serialNumber)
	{
		_serialNumber = serialNumber;
	}

	/**
	 * Gets the model number for the box. May be null if it has not yet been
	 * set by {@link #setModelNumber(String)}.
	 */
	public String getModelNumber()
	{
		return _modelNumber;
	}
	
	/**
	 * Sets the model number for this box.
	 */
	public void setModelNumber(String modelNumber)
	{
		_modelNumber = modelNumber;
	}

	/**
	 * Creates a URL from the specified page relative to the host. The page must
	 * be absolute (beginning with a slash (/)). 
	 * @param page the page to access. Cannot be null.
	 * @return the URL for the page.
	 * @exception MalformedURLException if the URL is malformed.
	 */
	public URL createURL(String page) throws MalformedURLException
	{
		if (page == null)
		{
			throw new IllegalArgumentException("page cannot be null");
		}
		String hostPart = _isHostName ? _hostname : _ip.toString();
		// A port of zero or less is replaced by the scheme default and stored back into the host.
		if (_port <= 0)
		{
			if (_isSSL)
			{
				_port = 443;
			}
			else
			{
				_port = 80;
			}
		}
		return new URL(_isSSL ? "https" : "http", hostPart, _port, page);
	}
	
	/**
	 * Creates a URL from the specified host, port, page relative to the host. using either
	 * an HTTP or HTTPS connection. A slash (/) is added if the page does not
	 * begin with one.
	 * @return the URL for the page.
	 */
    public String createURLAsString(String page)
    {
    	if (page == null)
		{
			throw new IllegalArgumentException("page cannot be null");
		}
		String hostPart = _isHostName ? _hostname : _ip.toString();
		StringBuffer buf = new StringBuffer(hostPart.length() + page.length() + 16);
		// http://
		if (_isSSL)
		{
			buf.append("https://");
		}
		else
		{
			buf.append("http://");
		}
		buf.append(hostPart);
		// :port
		if (_port > 0)
		{
			buf.append(':');
			buf.append(_port);
		}
		// for page, add '/' if page does not begin with one.
		if (!page.startsWith("/"))
		{
			buf.append('/');
		}
		buf.append(page);
		return buf.toString();
    }
    
	public boolean isForceAuthentication()
	{
		return _forceAuth;
	}
	
	public void setForceAuthentication(boolean v)
	{
		_forceAuth = v;
	}
	
	/**
	 * Compares this object with the specified object for order. Returns a negative
	 * integer, zero, or a positive integer as this object is less than, equal to,
	 * or greater than the specified object.
	 * @param obj the Object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object is 
	 * less than, equal to, or greater than the specified object; -1 if the
	 * object is not a <code>NBHost</code>.
	 */
	public int compareTo(Object obj)
	{
		// NOTE: host names are always "less than" IP addresses
		if (obj instanceof NBHost)
		{
			NBHost host = (NBHost) obj;
			// Ties on name or address are broken by SSL, with non-SSL first; the port is not
			// compared, so this order can report 0 for hosts that equals() treats as different.
			if (_isHostName && host._isHostName)
			{
				int rc = _hostname.compareTo(host._hostname);
				if (rc == 0)
				{
					return compare(_isSSL, host._isSSL);
				}
				return rc;
			}
			if (!_isHostName && !host._isHostName)
			{
				int rc = _ip.compareTo(host._ip);
				if (rc == 0)
				{
					return compare(_isSSL, host._isSSL);
				}
				return rc;
			}
			return _isHostName ? -1 : 1;
		}
		return -1;
	}
	
    private int compare(boolean a, boolean b)
    {
		// false sorts before true.
		return (a && !b) ? 1 : (!a && b) ? -1 : 0;
	}
	
	// NOTE: may set _isHostName to false! That is, the host is an IP Address.
	private void init(String host) throws IllegalArgumentException
	{
		try
		{
			// A literal address takes the reverse-lookup name but is still contacted by IP;
			// anything else is treated as a name and must resolve.
			_ip = IPAddressFactory.create(host);
			_hostname = InetAddress.getByAddress(_ip.getAsByteArray()).getHostName();
			_isHostName = false;
		}
		catch (IllegalArgumentException e)
		{
			_ip = IPAddress.resolve(host);
			_hostname = host;
			_isHostName = true;
			if (_ip == null)
			{
				throw new IllegalArgumentException("Cannot resolve host");
			}
		}
		catch (UnknownHostException e) {}
		// Every host built through init gets this model number.
		_modelNumber = "500";
	}

    /**
     * Returns <tt>true</tt> if this host can only be contacted by post.
	 * @return the _isPostOnly
     */
    public boolean isPostOnly()
    {
    	return _isPostOnly;
    }

	/**
	 * Sets the _isPostOnly.
	 * @param b true or false
	 */
	public void setPostOnly(boolean b)
	{
		_isPostOnly = b;
	}

    public int hashCode() {
        // Uses only the address, so hosts differing only by port or SSL share a hash, which stays
        // consistent with equals().
        return _ip != null ? _ip.toString().hashCode() : 0;
    }

}
