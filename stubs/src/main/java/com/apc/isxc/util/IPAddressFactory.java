// Stand-in for the maker's com.apc.isxc.util library, which no registry serves:
// IPAddressFactory, which makes an IPAddress or an IPv6Address from its text.
package com.apc.isxc.util;

/**
 * Makes the IP address of the right kind for its text.
 */
public class IPAddressFactory
{
	private IPAddressFactory()
	{
	}

	/**
	 * @return an {@link IPv6Address} for text holding a colon, else an {@link IPAddress}.
	 * @throws IllegalArgumentException if <i>ip</i> is null or not an IP address.
	 */
	public static IPAddress create(String ip) throws IllegalArgumentException
	{
		if (ip != null && ip.indexOf(':') != -1)
		{
			return IPv6Address.parse(ip);
		}
		return new IPAddress(ip);
	}
}
