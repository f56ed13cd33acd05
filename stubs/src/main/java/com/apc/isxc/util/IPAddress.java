// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: IPAddress, an
// IP address parsed from its text, optionally with a /prefix length (an address range for the IP
// filter). An IPv4 address may be partial: an octet that is not given is empty (the address
// panel shows it so, the IP filter reads "192.168" as 192.168.0.0/16). Written from its callers;
// IPv6 literals and name lookups are handed on to java.net.InetAddress.
package com.apc.isxc.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An IPv4 address (see {@link IPv6Address} for IPv6), ordered by its bytes, unsigned.
 */
public class IPAddress implements Comparable, Serializable
{
	private static final String LOCAL_HOST = "127.0.0.1";

	private byte[] _addr;		// the address, most significant byte first; an octet not given is 0
	private int _given;			// bit i set when byte i was given
	private int _bits;			// the prefix length: the one given after '/', else 8 per given byte up to the last
	private boolean _hasPrefix;

	/**
	 * Parses an IPv4 address <tt>a.b.c.d</tt>, in which an octet may be left empty or off
	 * (<tt>10...1</tt>, <tt>192.168</tt>), with an optional <tt>/</tt><i>bits</i>.
	 * @throws IllegalArgumentException if <i>ip</i> is not such an address.
	 */
	public IPAddress(String ip) throws IllegalArgumentException
	{
		if (ip == null)
		{
			throw new IllegalArgumentException("Null IP address");
		}
		ip = splitPrefix(ip.trim());
		String[] parts = ip.split("\\.", -1);
		if (parts.length > 4)
		{
			throw new IllegalArgumentException("Invalid IP address: " + ip);
		}
		_addr = new byte[4];
		int last = 0;
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i];
			if (part.length() == 0)
			{
				continue;
			}
			if (part.length() > 3)
			{
				throw new IllegalArgumentException("Invalid IP address: " + ip);
			}
			int value = 0;
			for (int j = 0; j < part.length(); j++)
			{
				char c = part.charAt(j);
				if (c < '0' || c > '9')
				{
					throw new IllegalArgumentException("Invalid IP address: " + ip);
				}
				value = value * 10 + (c - '0');
			}
			if (value > 255)
			{
				throw new IllegalArgumentException("Invalid IP address: " + ip);
			}
			_addr[i] = (byte) value;
			_given |= 1 << i;
			last = i + 1;
		}
		if (!_hasPrefix)
		{
			_bits = 8 * last;
		}
	}

	/** A whole address of 4 or 16 bytes, with an optional prefix (bits &lt; 0 for none). */
	IPAddress(byte[] addr, int bits)
	{
		_addr = addr;
		_given = (1 << addr.length) - 1;
		_hasPrefix = bits >= 0;
		_bits = _hasPrefix ? bits : 8 * addr.length;
	}

	/** The whole address of these 4 or 16 bytes, with no prefix length. */
	static IPAddress whole(byte[] addr)
	{
		return addr.length == 16 ? new IPv6Address(addr) : new IPAddress(addr, -1);
	}

	/** Takes off and keeps a "/bits" suffix; returns the address part. */
	String splitPrefix(String ip)
	{
		int slash = ip.indexOf('/');
		if (slash == -1)
		{
			return ip;
		}
		try
		{
			_bits = Integer.parseInt(ip.substring(slash + 1).trim());
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Invalid prefix length: " + ip);
		}
		_hasPrefix = true;
		return ip.substring(0, slash).trim();
	}

	/** The literal of the local loop-back host, 127.0.0.1. */
	public static String getDefaultLocalHost()
	{
		return LOCAL_HOST;
	}

	/** The local loop-back address, 127.0.0.1. */
	public static IPAddress getLocalHost()
	{
		return new IPAddress(LOCAL_HOST);
	}

	/**
	 * Looks the name up (a literal needs no lookup).
	 * @return the address, or <code>null</code> if the name cannot be resolved.
	 */
	public static IPAddress resolve(String name)
	{
		if (name == null)
		{
			return null;
		}
		try
		{
			return whole(InetAddress.getByName(name.trim()).getAddress());
		}
		catch (UnknownHostException e)
		{
			return null;
		}
	}

	/** Returns <code>true</code> if the string is a whole IPv4 address <tt>a.b.c.d</tt>. */
	public static boolean isIpAddress(String s)
	{
		try
		{
			IPAddress ip = new IPAddress(s);
			return ip._given == 0xf && !ip._hasPrefix;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/** Returns <code>true</code> if the string is a whole, usable IPv4 or IPv6 address (see {@link #isValidIP()}). */
	public static boolean isValidIP(String s)
	{
		try
		{
			return IPAddressFactory.create(s).isValidIP();
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if the string names the local host: <tt>localhost</tt> or a
	 * loop-back address such as 127.0.0.1 or ::1.
	 */
	public static boolean isLocalHost(String host)
	{
		if (host == null)
		{
			return false;
		}
		host = host.trim();
		if ("localhost".equalsIgnoreCase(host))
		{
			return true;
		}
		try
		{
			IPAddress ip = IPAddressFactory.create(host);
			return ip.isValidIP() && ip.isLoopback();
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Returns <code>true</code> if every byte of the address was given and it is not the
	 * unspecified address (0.0.0.0, ::).
	 */
	public boolean isValidIP()
	{
		if (_given != (1 << _addr.length) - 1)
		{
			return false;
		}
		for (int i = 0; i < _addr.length; i++)
		{
			if (_addr[i] != 0)
			{
				return true;
			}
		}
		return false;
	}

	boolean isLoopback()
	{
		try
		{
			return InetAddress.getByAddress(_addr).isLoopbackAddress();
		}
		catch (UnknownHostException e)
		{
			return false;
		}
	}

	/** Looks up the fully qualified name of this address (its text if there is none). */
	public String getCanonicalHostName() throws UnknownHostException
	{
		return InetAddress.getByAddress(_addr).getCanonicalHostName();
	}

	/** Returns a copy of the address bytes, most significant first; an octet not given is 0. */
	public byte[] getAsByteArray()
	{
		return _addr.clone();
	}

	/** The address as an unsigned number. */
	public long getAsLong()
	{
		long value = 0;
		for (int i = 0; i < _addr.length; i++)
		{
			value = (value << 8) | (_addr[i] & 0xff);
		}
		return value;
	}

	public Short getField1()
	{
		return getOctet(0);
	}

	public Short getField2()
	{
		return getOctet(1);
	}

	public Short getField3()
	{
		return getOctet(2);
	}

	public Short getField4()
	{
		return getOctet(3);
	}

	private Short getOctet(int i)
	{
		return (_given & (1 << i)) != 0 ? Short.valueOf((short) (_addr[i] & 0xff)) : null;
	}

	/** Field <i>i</i> of the address: octet <i>i</i> of IPv4, 16-bit group <i>i</i> of IPv6. */
	public short getField(int i)
	{
		if (_addr.length == 4)
		{
			return (short) (_addr[i] & 0xff);
		}
		return (short) (((_addr[2 * i] & 0xff) << 8) | (_addr[2 * i + 1] & 0xff));
	}

	/** The prefix length: the one given, else 8 bits for each octet given (32 for a whole IPv4 address). */
	public int getBits()
	{
		return _bits;
	}

	/**
	 * Returns <code>true</code> if the first <i>bits</i> bits of this address and the first
	 * <i>otherBits</i> of the other give the same range.
	 */
	public boolean isRangeEqual(int bits, IPAddress other, int otherBits)
	{
		if (bits != otherBits || _addr.length != other._addr.length)
		{
			return false;
		}
		for (int i = 0; i < bits && i < 8 * _addr.length; i++)
		{
			if (bit(i) != other.bit(i))
			{
				return false;
			}
		}
		return true;
	}

	private int bit(int i)
	{
		return (_addr[i / 8] >> (7 - i % 8)) & 1;
	}

	/**
	 * Checks the address as an IP filter range and returns it as <i>address</i><tt>/</tt><i>bits</i>,
	 * with any octet not given written as 0.
	 * @throws IllegalArgumentException if the prefix length is out of range or the address has
	 * 	bits set past the prefix.
	 */
	public String checkFilterValue() throws IllegalArgumentException
	{
		if (_bits < 0 || _bits > 8 * _addr.length)
		{
			throw new IllegalArgumentException("Invalid prefix length: " + _bits);
		}
		for (int i = _bits; i < 8 * _addr.length; i++)
		{
			if (bit(i) != 0)
			{
				throw new IllegalArgumentException("Address has bits set past the prefix: " + this);
			}
		}
		return whole(_addr).getJustIP() + "/" + _bits;
	}

	/** The address without its prefix length. */
	public String getJustIP()
	{
		StringBuffer buf = new StringBuffer();
		int last = 0;
		for (int i = 0; i < 4; i++)
		{
			if ((_given & (1 << i)) != 0)
			{
				last = i + 1;
			}
		}
		for (int i = 0; i < last; i++)
		{
			if (i > 0)
			{
				buf.append('.');
			}
			if ((_given & (1 << i)) != 0)
			{
				buf.append(_addr[i] & 0xff);
			}
		}
		return buf.toString();
	}

	/** The address, with <tt>/</tt><i>bits</i> when a prefix length was given. */
	public String toString()
	{
		return _hasPrefix ? getJustIP() + "/" + _bits : getJustIP();
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof IPAddress))
		{
			return false;
		}
		IPAddress ip = (IPAddress) obj;
		return Arrays.equals(_addr, ip._addr) && _given == ip._given && _bits == ip._bits;
	}

	public int hashCode()
	{
		return Arrays.hashCode(_addr) * 31 + _bits;
	}

	public int compareTo(Object obj)
	{
		IPAddress ip = (IPAddress) obj;
		if (_addr.length != ip._addr.length)
		{
			return _addr.length - ip._addr.length;
		}
		for (int i = 0; i < _addr.length; i++)
		{
			int rc = (_addr[i] & 0xff) - (ip._addr[i] & 0xff);
			if (rc != 0)
			{
				return rc;
			}
		}
		return _bits - ip._bits;
	}
}
