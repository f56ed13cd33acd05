// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: IPv6Address,
// the IPv6 kind of IPAddress that IPAddressFactory makes for an IPv6 address. The literal is
// parsed by java.net.InetAddress.
package com.apc.isxc.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv6 address (16 bytes), optionally with a <tt>/</tt><i>bits</i> prefix length.
 */
public class IPv6Address extends IPAddress
{
	IPv6Address(byte[] addr)
	{
		super(addr, -1);
	}

	IPv6Address(byte[] addr, int bits)
	{
		super(addr, bits);
	}

	/**
	 * Parses an IPv6 literal, optionally in brackets and with a <tt>/</tt><i>bits</i>.
	 * @throws IllegalArgumentException if it is not one.
	 */
	static IPv6Address parse(String ip) throws IllegalArgumentException
	{
		String text = ip.trim();
		int bits = -1;
		int slash = text.indexOf('/');
		if (slash != -1)
		{
			try
			{
				bits = Integer.parseInt(text.substring(slash + 1).trim());
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("Invalid prefix length: " + ip);
			}
			text = text.substring(0, slash).trim();
		}
		if (text.startsWith("[") && text.endsWith("]"))
		{
			text = text.substring(1, text.length() - 1);
		}
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.digit(c, 16) == -1 && c != ':' && c != '.')
			{
				throw new IllegalArgumentException("Invalid IPv6 address: " + ip);
			}
		}
		try
		{
			// Text holding a colon is taken by InetAddress as an IPv6 literal only, never looked up.
			InetAddress addr = InetAddress.getByName(text);
			if (!(addr instanceof Inet6Address))
			{
				throw new IllegalArgumentException("Not an IPv6 address: " + ip);
			}
			return new IPv6Address(addr.getAddress(), bits);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Invalid IPv6 address: " + ip);
		}
	}

	public String getJustIP()
	{
		try
		{
			return InetAddress.getByAddress(getAsByteArray()).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}
}
