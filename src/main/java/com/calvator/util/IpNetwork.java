package com.calvator.util;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;

import java.util.StringTokenizer;

/**
 * Representation of an IP Network.  Object is immutable.
 *
 */

public class IpNetwork {
    private final byte[] _addr = new byte[4];
    private final byte[] _mask = new byte[4];
    private final byte[] _bcst = new byte[4];
    private final byte[] _ntwk = new byte[4];

    /**
     * Accepts three forms: a wildcard such as "10.1.*.*", an address with "/bits" or "/m.m.m.m",
     * or a single address, which gets an all-ones mask.
     */
    public IpNetwork(String value)
                throws IllegalArgumentException {
        boolean isWildCard = false;
        boolean isSlash = false;

        if (null == value) {
            throw new NullPointerException("IpNetwork cannot be null");
        }
        if (value.length() == 0) {
            throw new IllegalArgumentException("IpNetwork is zero length");
        }
        // A trailing '.' is rejected explicitly because StringTokenizer drops empty tokens, so the
        // octet count alone would not catch it.
        if (value.endsWith(".")) {
            throw new IllegalArgumentException("IpNetwork ends with a '.': " + value);
        }

        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '/') {
                isSlash = true;
            } else if (ch == '*') {
                isWildCard = true;
            } else if (!Character.isDigit(ch) && ch != '.') {
                throw new IllegalArgumentException("IpNetwork contains an invalid character: " + value);
            }
        }
        // A wildcard and a slash cannot be combined in one value.
        if ((isSlash == true) && (isWildCard == true)) {
            throw new IllegalArgumentException("IpNetwork is invalid: " + value);
        }

        try {
            if (isWildCard != false) {
                parseWildCard(value);
            } else if (isSlash != false) {
                parseFull(value);
            } else {
                parseSingleIp(value);
            }
            // Network and broadcast are derived from _addr and _mask, so they must run after one
            // of the parse methods has filled both.
            parseNetwork();
            parseBroadcastIp();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("IpNetwork contains invalid octet: " + value);
        }
    }

	private void parseWildCard(String value) {
		StringTokenizer st = tokenize(value);
		for (int i = 0; i < 4; i++) {
		    String field = st.nextToken();
		    // A '*' octet gets a zero mask, so that octet matches any value in contains().
		    if (field.equals("*")) {
		    	_addr[i] = (byte)0;
		    	_mask[i] = (byte)0;
		    } else {
		    	int octet = Integer.parseInt(field);
		    	checkOctet(value, octet);
		    	_addr[i] = (byte)octet;
		        _mask[i] = (byte)-1;
		    }
		}
	}

    private void parseFull(String value) {
		int slash = value.indexOf('/');
		String addr = value.substring(0, slash);
		String mask = value.substring(slash + 1);

		StringTokenizer st = tokenize(addr);
		for (int i = 0; i < 4; i++) {
		    int octet = Integer.parseInt(st.nextToken());
		    checkOctet(value, octet);
		    _addr[i] = (byte)octet;
		}

		if (mask.indexOf('.') != -1) {
		    StringTokenizer st2 = tokenize(mask);
		    for (int i = 0; i < 4; i++) {
				int octet = Integer.parseInt(st2.nextToken());
				checkOctet(value, octet);
				_mask[i] = (byte)octet;
		    }
		} else {
		    int bits = Integer.parseInt(mask);
		    if (bits < 1 || bits > 32) {
				throw new IllegalArgumentException("IpNetwork contains invalid number of bits: " + value);
		    }
		    for (int i = 0; i < 4; i++) {
				if (bits < 8) {
					// Each octet takes up to 8 of the remaining bits. For /20 this gives 255, 255,
					// 240 (255 << 4 cut to a byte), then 0, because 255 << 8 cut to a byte is 0.
					_mask[i] = (byte)(255 << (8-bits));
				} else {
					_mask[i] = (byte)(-1);
				}
				bits -= 8;
		    }
		}
    }

    private void parseNetwork() {
    	// _mask is set when executing parseWildCard
    	if (null != _addr && null != _mask) {
			_ntwk[0] = (byte)(_addr[0] & _mask[0]);
			_ntwk[1] = (byte)(_addr[1] & _mask[1]);
			_ntwk[2] = (byte)(_addr[2] & _mask[2]);
			_ntwk[3] = (byte)(_addr[3] & _mask[3]);
    	}
    }

    private void parseBroadcastIp() {
    	// The _mask is set when executing parseWildcard
    	if (null != _addr && null != _mask) {
			_bcst[0] = (byte)((_addr[0] & _mask[0]) | (~_mask[0] & 255));
			_bcst[1] = (byte)((_addr[1] & _mask[1]) | (~_mask[1] & 255));
			_bcst[2] = (byte)((_addr[2] & _mask[2]) | (~_mask[2] & 255));
			_bcst[3] = (byte)((_addr[3] & _mask[3]) | (~_mask[3] & 255));
		}
	}

    private void parseSingleIp(String value) {
		// Single IP address, check only works on IPv4 addresses
		StringTokenizer st = tokenize(value);
		for (int i = 0; i < 4; i++) {
		    int octet = Integer.parseInt(st.nextToken());
		    checkOctet(value, octet);
		    _addr[i] = (byte)octet;
		    _mask[i] = (byte)-1;
		}
    }

    private StringTokenizer tokenize(String value) {
		StringTokenizer st = new StringTokenizer(value, ".");
		// Exactly four dot-separated octets are required.
		if (st.countTokens() != 4) {
		    throw new IllegalArgumentException("IpNetwork contains invalid number of octets: " + value);
		}
		return st;
    }

    private void checkOctet(String value, int octet) {
		if ((octet < 0) || (octet > 255)) {
		    throw new IllegalArgumentException("IpNetwork contains invalid octet: " + value);
		}
    }

    public boolean contains(IPAddress ip) {
    	byte[] ipAddr = ip.getAsByteArray();
		for (int i = 0; i < 4; i++) {
		    // Only bits covered by the mask are compared, so any host in the network matches.
		    if ((_addr[i] & _mask[i]) != (ipAddr[i] & _mask[i])) {
		    	return false;
		    }
		}
		return true;
    }

    public boolean contains(String ip) {
    	byte[] ipAddr = IPAddressFactory.create(ip).getAsByteArray();
		for (int i = 0; i < 4; i++) {
		    if ((_addr[i] & _mask[i]) != (ipAddr[i] & _mask[i])) {
		    	return false;
		    }
		}
		return true;
    }

    public boolean equals(Object obj) {
		if ((obj != null) && obj.getClass().equals(this.getClass())) {
		    IpNetwork other = (IpNetwork)obj;
		    for (int i = 0; i < 4; i++) {
				if ((_addr[i] & _mask[i]) != (other._addr[i] & other._mask[i])) {
				    return false;
				}
		    }
		    return true;
		}
		return false;
    }

    public String toString(){
	StringBuilder buf = new StringBuilder();
	for (int i = 0; i < 4; i++) {
	    if (i > 0) {
			buf.append('.');
	    }
	    buf.append(0xFF & _addr[i]);
	}
	buf.append('/');
	for (int i = 0; i < 4; i++) {
	    if (i > 0) {
			buf.append('.');
	    }
	    buf.append(0xFF & _mask[i]);
	}
	return buf.toString();
    }

	/**
	 * Get the Network IP address.
	 * The Network IP is one less than the minimum host address.
	 * 
	 * @return The Network IP address as a string.
	 */
    public String getNetworkIp(){
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < 4; i++) {
	    if (i > 0) {
			buf.append('.');
	    }
	    buf.append(0xFF & _ntwk[i]);
	}
	return buf.toString();
    }


	/**
	 * Get the BroadcastIP address.
	 * The Broadcast IP is one more than the max host address.
	 *
	 * @return The BroadcastIP address as a string.
	 */
    public String getBroadcastIp(){
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < 4; i++) {
	    if (i > 0) {
			buf.append('.');
	    }
	    buf.append(0xFF & _bcst[i]);
	}
	return buf.toString();
    }

	/**
	 * Return to smallest host ID in this subnet.
	 *
	 * @return String with the first host building a subnet
	 */
    public String getMinHost() {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < 4; i++) {
			if (i > 0) {
				buf.append('.');
            }
            if (i == 3) {
            	buf.append( (0xFF & _ntwk[i]) + 1);
            } else {
            	buf.append(0xFF & _ntwk[i]);
            }
        }
        return buf.toString();
	}

    /**
     * Return the largest host ID in this subnet.
     *
     * @return String with the largest host address an a subnet.
     */
    public String getMaxHost() {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < 4; i++) {
			if (i > 0) {
				buf.append('.');
            }
            if (i == 3) {
            	buf.append( (0xFF & _bcst[i]) - 1);
            } else {
            	buf.append(0xFF & _bcst[i]);
            }
        }
        return buf.toString();
	}

    /**
     * Get the netmask that makes up this IP Network.
     * 
     * @return number of bits set in the netmask
     */
    public int getNetmask() {
    	return getNetmask(_mask);
    }
    
    /**
     * Calculate the number of bits set in the mask.
     * Note [0]-[3] are the network portion of the mask.
     *  
     * @param mask
     * @return number of bits set
     */
    public static int getNetmask(byte[] mask) {
    	int x = ((mask[0] & 0xFF) << 24) |
    			((mask[1] & 0xFF) << 16) |
    			((mask[2] & 0xFF) << 8) |
    			(mask[3] & 0xFF);
    	return Integer.bitCount(x);
    }

	/**
	 * Network mask formatted from  0 -> 255.255.255.255.
	 */
	public static String getNetmaskString(int mask) {
		String result = "";
		
		// Values outside 0..32 return an empty string.
		if (mask > -1 && mask < 33) {
			int[] octet = {0,0,0,0};
			int expTotal = 0; 
			int calcOctet = 0;
			
			for (int index = 0; index < 4; index++) {
				if (mask >= 1) {
					calcOctet =0; 
					
					for (int i=7; i > -1; i--) {
						expTotal = 1;
						for (int j=0; j < i; j++) {
							expTotal = expTotal * 2;  
						}
						calcOctet = calcOctet + expTotal;
						mask--;
						if (mask < 1) {
							octet[index] = calcOctet;
							break;
						}
					}
					octet[index] = calcOctet;					
				} else {
					octet[index] = 0;
				}
			}
			result = new String(octet[0] + "" + "." + octet[1] + "." + octet[2] + "." + octet[3]);
		}
		return result;
	}

	/**
	 * Verifies that the string input is a representation of a valid
	 * IPv4 netmask.
	 * 
	 * @return True if the String contains a valid netmask, 
	 * 			false if it is not a valid netmask.
	 */
	public static boolean verifyNetmask(String netmask) {
		boolean result = true;
		
		if (null == netmask || !netmask.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+")) {
			result = false;
		} else {

			int[] mask = new int[4];

			String[] val = netmask.split("\\.");
			for (int i = 0; i < 4; i++) {
				mask[i] = Integer.parseInt(val[i]);
			}
			
			if (mask[0] > 255 || mask[0] < 0) {
				result = false;
			}
			if (mask[1] > 255 || mask[1] < 0) {
				result = false;
			}
			if (mask[2] > 255 || mask[2] < 0) {
				result = false;
			}
			if (mask[3] > 255 || mask[3] < 0) {
				result = false;
			}

			int maskVal = -1;
			
			if (mask[0] < 255) {
				if (mask[1] > 0 || mask[2] > 0 || mask[3] > 0) {
					result = false;
				}				
				maskVal = mask[0];
			} else if (mask[1] < 255) {
				if (mask[2] > 0 || mask[3] > 0) {
					result = false;
				}				
				
				maskVal = mask[1];
			} else if (mask[2] < 255) {
				if (mask[3] > 0) {
					result = false;
				}
				maskVal = mask[2];
			} else {
				// mask[0-2] == 255
				maskVal = mask[3];				
			}
			
			// netmask value can only be of a restricted range of values.
			if (255 != maskVal && 254 != maskVal && 252 != maskVal && 248 != maskVal && 240 != maskVal &&
				224 != maskVal && 192 != maskVal && 128 != maskVal && 0 != maskVal) {
				result = false;
			}
		}
			return result;
	}

	/**
	 * Get the netmask value for a given ip range size.
	 * 
	 * @param ipRangeSize
	 * @return netmask value
	 */
	public static int netmaskFromRangeSize(int ipRangeSize) {
		// add two for the network and broadcast addresses
		ipRangeSize += 2;
		
		int maskIPs = 0;
		do {
			maskIPs <<= 1;
			maskIPs++;
		} while ((maskIPs+1) < ipRangeSize);

		// byte reverse
		int t = maskIPs;
		byte[] mask = new byte[4];
		for (int i=0;i<=3;i++) {
			// Inverting the host-bit mask turns it into the network mask, with the lowest byte
			// stored last.
			mask[3-i] = (byte) (~t & 0xFF);
			t >>= 8;
		}
		
		return getNetmask(mask);
	}

	/**
	 * Get the IP range size specified between
	 * start and end IP address.
	 *  
	 * @param start IP address
	 * @param end IP address
	 * @return size of range between start and end
	 * @throws IllegalIpRangeException
	 */
	public static long getRangeSize(IPAddress start, IPAddress end) 
	throws IllegalIpRangeException 
	{
		long result = 0;
		if (null != start && null != end) {
			result = end.getAsLong() - start.getAsLong() + 1;
		}
		return result;
	}
}
