package com.calvator.util;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.nls.NLS;
import com.calvator.xfer.exceptions.InvalidIpRangeException;

import java.util.StringTokenizer;

/**
 * This class provides validation services for email, remote ip address, hostname,
 * etc. all information supplied by the user. <br>
 * 
 * <br>
 * 
 * It only handles validation tasks and does not handle reporting any errors.
 * It leaves that task to the calling class.
 *
 */

public final class NBValidate {
	
	/**
	 * Constructor
	 */
	private NBValidate() {
		// NOP
	}
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_OK = 0;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_NOT_ALPHA_NUMERIC = 1;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_INVALID_LENGTH = 2;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_INVALID_LAST_CHAR = 3;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_CONTAINS_WHITESPACE = 4;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_CONTAINS_NOCHAR = 5;
	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int PORT_INVALID = 6;

	/**
	 * Codes returned by {@link #checkHostname(String)} and {@link #isValidPort(int) isValidPort}.
	 */
	public static final int HOSTNAME_INVALID_FIRST_CHAR = 7;

	/**
	 * Punctuation characters that are allowed in an email address.
	 */
	private static final String EMAIL_SPECIAL_CHARS = ("@" +  //$NON-NLS-1$
														".-_^=*?~");  //$NON-NLS-1$
	
	/**
	 * This method returns the code representing the result of the validation.
	 * <br>
	 * 
	 * <br>
	 * 
	 * It will check the hostname supplied for the following:<br>
	 * <ul>
	 * <li>Valid length (>=2 and <256)</li>
	 * <li>Valid last character (a '-', '.' or ':' is not a valid last character)</li>
	 * <li>Contains non alphanumeric characters</li>
	 * <li>Hostname contains whitespace</li>
	 * <li>Hostname doesn't contain a character</li>
	 * </ul>
	 *  
	 * <br>
	 * 
	 * The following are valid:<br>
	 * <ul>
	 * <li>10.124.4.132 (IP Address)</li>
	 * <li>This-long-a-name.com (hyphens, numbers, and letters OK)</li>
	 * <li>email.server.com</li>
	 * </ul>
	 * 
	 * <br>
	 * 
	 * The following are invalid:<br>
	 * <ul>
	 * <li>2.0.2.1- (ends in hyphen)</li>
	 * <li>127.0.3 (we don't accept ip shorthand)</li>
	 * <li>empty field</li>
	 * </ul>
	 * 
	 * <br>
	 * 
	 * This api correctly handles numerically specified ip addresses, such as:<br>
	 * "[fe80:0:0:0:02e0:1ff:fe00:7b7f]" or <br>
	 * "fe80::2e0:1ff:fe00:7b7f".
	 * 
	 * 
	 * @param nameToCheck to be checked against rules. Can be ip address or a 
	 * hostname.
	 * @return one of the static hostname codes, for example: 
	 * <ul>
	 * <li>The name was o.k.</li>
	 * <li>The name was not alphanumeric</li>
	 * <li>The name was an illegal length</li>
	 * <li>The last character of the name is illegal</li>
	 * </ul>
	 */
	public static int checkHostname(String nameToCheck) {
		int result = HOSTNAME_OK;
		// validate
		// 1- field is not empty...
		// 1b- name doesn't contain spaces
		// 2- name is a valid ip address?
		// 3- name is correct length
		// 4- last char is not a dot or - char
		// 5- all chars alphanumeric
		// 6- name doesn't consist of numbers only
		if (nameToCheck == null) {
			// A null name is reported as a length error, since there is nothing to measure;
			// isValidIP is never reached with null.
			result = HOSTNAME_INVALID_LENGTH;
		}
		else if (NBValidate.isValidIP(nameToCheck)) {
			result = HOSTNAME_OK;
		}
		else if (!NBValidate.isAlphaNumeric(nameToCheck)){
			result = HOSTNAME_NOT_ALPHA_NUMERIC;
		}
		else if (StringUtil.containsWhiteSpace(nameToCheck)) {
			result = HOSTNAME_CONTAINS_WHITESPACE;
		}
		else if (nameToCheck.endsWith("-") || nameToCheck.endsWith(".") || nameToCheck.endsWith(":")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// last char is either a '-', '.' or ':'
			result = HOSTNAME_INVALID_LAST_CHAR;
		}
		else if (nameToCheck.length() < 2 || nameToCheck.length() > 255) {
			// can be ip address or hostname. But regardless, not acceptable outside
			// of that range.
			result = HOSTNAME_INVALID_LENGTH;
		}
		else {
			// check for first character of hostname to be alpha numeric...
			for (int i=0; i<nameToCheck.length(); i++) {
				char ch = nameToCheck.charAt(i);
				// A leading '[' is let through for bracketed addresses that isValidIP rejected;
				// any other non letter/digit first char fails.
				if (i == 0 && (!Character.isLetterOrDigit(ch) && ch != '[')) {
					return HOSTNAME_INVALID_FIRST_CHAR;
				}
				// check if first character after a period is a valid hostname char
				if (ch == '.') {
					// The i+1 bound check is only defensive here, since a trailing '.' was already
					// rejected above.
					if ( (i+1 < nameToCheck.length())
							&& !Character.isLetterOrDigit(nameToCheck.charAt(i+1))) {
						return HOSTNAME_INVALID_FIRST_CHAR;
					}
				}
			}
			// check entire name to see if there is a char.
			for (int i=0; i<nameToCheck.length(); i++) {
				// The name passes as soon as one char is neither '.' nor a digit; "10.1.2" ends as
				// HOSTNAME_CONTAINS_NOCHAR, while "10.1.2.a" is OK.
				if (nameToCheck.charAt(i) != '.' && !Character.isDigit(nameToCheck.charAt(i))) {
					result = HOSTNAME_OK;
					break;
				}
				result = HOSTNAME_CONTAINS_NOCHAR;
			}
		}
		return result;
	}
	/**
	 * This method returns the code representing the results of the 
	 * validation for a user's full name. It returns one of three static 
	 * ints.<br>
	 * 
	 * @param fullName to be validated.
	 * @return one of three static ints that represent one of three conditions: 
	 * <ul>
	 * <li>The name was o.k.</li>
	 * <li>The name was not valid.</li>
	 * <li>The name was null or empty.</li>
	 * </ul>
	 */
	public static int checkUserFullName(String fullName) {
		// Returns 0 for OK, 1 for a bad character, 2 for null or empty; there are no named
		// constants for these codes.
		int result = 0;
		if (fullName != null && fullName.length() != 0) {
			char[] data = fullName.toCharArray();
			for (int cnt = 0; cnt < data.length; cnt++) {
				if (!isValidUserFullNameCharacter(data[cnt])) {
					result = 1;
					// get out of for loop
					break;
				}
			}
		}
		else {
			result = 2;
		}
		return result;
	}
	/**
	 * This method checks to see if a password is in the correct length.
	 * @param password -- variable that needs to be validated. 
	 * @return true value if everything is validated otherwise false.
	 */
	public static boolean checkPassword(String password) {
		// Accepts 7 to 11 characters inclusive. A null password throws NullPointerException.
		if (password.length() >= 7 && password.length() <= 11) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * This method can be called to convert a hostname error code to a user 
	 * visible error string.
	 * @param code of the error. Must be one of the static class variables.
	 * @return string that is internationalized, explaining the problem.
	 * @throws IllegalArgumentException if the code is unknown.
	 */
	public static String getHostnameError(int code) {
		String answer = null;
		switch(code) {
		case HOSTNAME_NOT_ALPHA_NUMERIC:
			answer = NLS.getString("nbValidate.hostnameNotAlphaNumeric");  //$NON-NLS-1$
			break;
		case HOSTNAME_INVALID_LENGTH:
			answer = NLS.getString("nbValidate.hostnameInvalidLength");  //$NON-NLS-1$
			break;
		case HOSTNAME_INVALID_LAST_CHAR:
			answer = NLS.getString("nbValidate.hostnameInvalidLast");  //$NON-NLS-1$
			break;
		case HOSTNAME_CONTAINS_WHITESPACE:
			answer = NLS.getString("nbValidate.hostnameContainsWhitespace");  //$NON-NLS-1$
			break;
		case HOSTNAME_CONTAINS_NOCHAR:
			answer = NLS.getString("nbValidate.hostnameContainsNoChar");  //$NON-NLS-1$
			break;
		case PORT_INVALID:
			answer = NLS.getString("nbValidate.portInvalid");  //$NON-NLS-1$
			break;
		case HOSTNAME_INVALID_FIRST_CHAR:
			answer = NLS.getString("nbValidate.hostnameInvalidFirst");  //$NON-NLS-1$
			break;
		default:
			// HOSTNAME_OK has no message and falls into this branch, so callers must only pass
			// error codes.
			throw new IllegalArgumentException("Unknown error: " + code);  //$NON-NLS-1$
		}
		return answer;
	}
	/**
	 * helper method.
	 * @param str to verify.
	 * @return flag indicating if the string is alphanumeric (the null string is alphanumeric)
	 */
	public static boolean isAlphaNumeric(String str) {
		// A null or empty string counts as alphanumeric. The allowed set also includes space, '-',
		// '_', '.', ':', '[' and ']', which is wider than letters and digits.
		boolean result = true;
		if (str != null) {
			for (int i=0; i<str.length(); i++) {
				char character = str.charAt(i);
				if (Character.isLetterOrDigit(character) || character == '-' || character == '_' 
					|| character == ' ' || character == '.' || character == ':'
						|| character == '[' || character == ']') {
					result = true;
				}
				else {
					result = false;
					break;
				}
			}	
		}
		return result;
	}
	/**
	 * helper method to check if the supplied hostname char is a valid char.
	 * @param c char to check.
	 * @return true if the char is a valid hostname char. 
	 */
	public static boolean isValidHostnameCharacter(char c) {
		boolean result = true;
		if (!Character.isLetterOrDigit(c) && c != '-' && c != '_' &&
		    c != '.' && c != ':' && c != '[' && c != ']') {
			result = false;
		}
		return result;
	}
	/**
	 * helper method to check if the supplied UserFullName char is a valid char.
	 * @param c char to check.
	 * @return true if the char is a valid user full name char. 
	 */
	public static boolean isValidUserFullNameCharacter(char c) {
		boolean result = true;
		if (!Character.isLetterOrDigit(c) && c != '-' && c != '_' &&
		    c != '.' && c != ' ') {
			result = false;
		}
		return result;
	}
	
	/**
	 * This method verifies the supplied string is a syntactically correct 
	 * email address. It doesn't verify that an address is valid, only 
	 * that it is a properly formed address.
	 * 
	 * @param email with format *@*
	 * @return flag indicating if the email is correct. Return true for the null String.
	 */
	public static boolean isValidEmail(String email) {
		// validate
		// 1- field is not empty...
		// 2 - contains an @
		// 3 - doesn't end in an @
		// 4 - doesn't contain whitespace
		// 5 - forbid punctuation other than the allowed special chars
		boolean result = true;
		// A null or empty address is accepted, so callers that need the field present must check
		// that themselves.
		if (email == null || email.length() == 0) {
			result = true;
		}
		else if (email.endsWith("@") || email.indexOf('@') == -1) { //$NON-NLS-1$
			// last char is either a '@' or doesn't contain an '@'
			result = false;
		}
		else if (StringUtil.containsWhiteSpace(email)) {
			result = false;
		}
		else {
			// check if the address
			// contains a character that doesn't belong.
			for (int i=0; i<email.length(); i++) {
				char emailChar = email.charAt(i);
				// Only OTHER_PUNCTUATION chars are limited to the listed set. Chars of other
				// types, such as '+' (MATH_SYMBOL) or '(' (START_PUNCTUATION), are not rejected
				// here.
				if (Character.getType(emailChar) == Character.OTHER_PUNCTUATION
					&& EMAIL_SPECIAL_CHARS.indexOf(emailChar) == -1) {
					// it is not. do not validate
					result = false;
					break;
				}
			}
		}
		return result;
	}
	/**
	 * This method verifies that a string is a syntactically correct
	 * sms address (sms:...) whose target is digits or an email address.
	 * 
	 * @param smsString the string that identifies the cellular phone
	 * @return result true if the string passes all the logical tests.
	 */
	public static boolean isValidSMS(String smsString) {
		boolean result = false;
		// validate
		// 1- field is not empty...
		// 2- correct subject
		// 3- target is numeric or an email address
		if(smsString == null || smsString.length() == 0) {
			// An empty SMS field is accepted, as with isValidEmail.
			result = true;
		}
		else {
			// Exactly one ':' is required; "sms:a:b" gives three parts and fails. A trailing empty
			// part is dropped by split, so "sms:" gives one part and fails.
			String[] sms_string = smsString.split(":");//$NON-NLS-1$
			if(sms_string.length != 2) {
				result = false;
			}
			else {
				if(sms_string[0].equals("sms")) { //$NON-NLS-1$
					// the part after 'sms:' may be an email address,
					// so check if isValidEmail
					if(NBValidate.isValidEmail(sms_string[1]) == true) {
						result = true;
					}
					else {
						// Every char must be a digit. result ends true only if the loop finishes
						// without finding a non-digit.
						for (int i=0; i<sms_string[1].length(); i++) {
							if(Character.isDigit(sms_string[1].charAt(i)) != true) {
								result = false;
								break;
							}
							else {
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * this method returns true if the supplied int represents a valid port number.
	 * 
	 * @param port to check
	 * @return true if the port is in range: 0<range<65536
	 */
	public static boolean isValidPort(int port) {
		// Port 0 is rejected; the valid range is 1..65535.
		return ((port > 0) && (port < 65536));
	}
	/**
	 * this method returns true if the supplied int represents a valid timeout value.
	 * 
	 * @param value timeout value to check
	 * @return true if the timeout is in range: 5<=range<=60
	 */
	public static boolean isValidTimeout(int value) {
		return ((value >= 5) && (value <= 60));
	}
	/**
	 * This method routes all ip address checking to ISXC.
	 * @param ip ip address to be verified
	 * @return result true if the ip address is valid.
	 */
	public static boolean isValidIP(String ip) {
		boolean result=false;
		IPAddress tmpip = null;
		try {
			// Both parse failures and a null ip are mapped to false and never thrown to the
			// caller.
			tmpip = IPAddressFactory.create(ip);
		} catch(IllegalArgumentException iae) {
			result = false;
			return result;
		}
		catch (NullPointerException npe) {
			result = false;
			return result;
		}
		if(tmpip != null) {
			result = tmpip.isValidIP();
		}
		return result;
	}
	/** 
	 * This method verifies that the OID (sysObjectID) consists of
	 * non-negative numeric sub-ids. Also checks that the number of
	 * sub-ids is within a sane range. 
	 * 
	 * @param oid to check
	 * @return result true if sysobjectid is valid.
	 */
	public static boolean checkOID(String oid) {
		boolean result = true;
		// Empty sub-ids are skipped, so "1..3" passes, as does an empty string, which has zero
		// tokens. A null oid throws.
		StringTokenizer st = new StringTokenizer(oid, ".");  //$NON-NLS-1$
		
		int sids = st.countTokens();
		// More than 256 sub-ids is rejected before any of them are parsed.
		if(sids > 256) {
			return false;
		}
		int cnt = 0;
		int testInt = 0;
		String test = "";  //$NON-NLS-1$
		for(cnt = 0;cnt < sids;cnt++) {
			test = st.nextToken();
			try {
				// Sub-ids above Integer.MAX_VALUE fail with NumberFormatException and make the OID
				// invalid.
				testInt = Integer.parseInt(test);
				if(testInt < 0) {
					result = false;
					break;
				}
			} catch (NumberFormatException nfe) {
			    result = false; 
			    break;
			}
		}
		return result;
	}

    /**
     * Checks if the name of an SNMP community is valid.
     * Valid characters are in the range 32 (space) to 122 (lowercase z) inclusive and include
     * upper/lowercase alphabetic characters, numbers, and the following
     * characters: <code> [ \ ] ^ _ ' ! " # $ % & ( ) * + , - . /</code>
     * 
     * @param name The community string name
     * @return whether the community string name is valid
     */
	public static boolean isValidSNMPCommunity(String name)
	{
		boolean valid = true;

		if (name != null) {
			// Check each character to make sure it is a valid character
			for (int i = 0; i < name.length(); ++i)	{
				char c = name.charAt(i);

				// Only need to test range 0x20 (32 space) - 0x7A (122 lowercase z) inclusive
				if (c < ' ' || c > 'z') {
					valid = false;
					break;
				}
			}
		}
		
		return valid;
	}

	/**
	 * provides a test for valid ip range.
	 *
	 */
	public static void isValidIPRange(String ipIn)
	throws InvalidIpRangeException {
		// get rid of the port
		int index = ipIn.lastIndexOf(":");
		String ip = ipIn;
		if (index != -1) {
			// Everything from the last ':' onward is treated as a port and cut off before the
			// octets are checked.
			ip = ip.substring(0, index);
		}
		
		StringTokenizer st = new StringTokenizer(ip, ".");
		if(st.countTokens() != 4) {
			throw new InvalidIpRangeException("security.badIpRange_size", null);  //$NON-NLS-1$
		}
		String p1 = st.nextToken();
		String p2 = st.nextToken();
		String p3 = st.nextToken();
		String p4 = st.nextToken();
		// The first two octets must be explicit; only the last two may be wildcards.
		if (p1.indexOf("*") != -1 || p2.indexOf("*") != -1) {
			throw new InvalidIpRangeException("security.badIpRange_wild1", null); //$NON-NLS-1$ 
		}
		else {
			// p3 and p4 may only be a lone wildcard, which stands for the full range
			if(p3.indexOf("*") != -1 || p3.indexOf("%") != -1) {
				if(p3.length() > 1) {
					throw new InvalidIpRangeException("security.badIpRange_wild2", null);  //$NON-NLS-1$
				}
				else {
					p3 = "1-255";  //$NON-NLS-1$
				}
			}
			if(p4.indexOf("*") != -1 || p4.indexOf("%") != -1) {
				if(p4.length() > 1) {
					throw new InvalidIpRangeException("security.badIpRange_wild2", null);  //$NON-NLS-1$
				}
				else {
					p4 = "1-255";  //$NON-NLS-1$
				}
			}
			// now that we have a clean set of pieces, test each of them
			buildIP(p1);
			buildIP(p2);
			buildIP(p3);
			buildIP(p4);
		}
	}
	/**
	 * helper method to assist in isValidIPRange.
	 * @param p1ip
	 * @throws InvalidIpRangeException
	 */
	private static void buildIP(String p1ip) 
	throws InvalidIpRangeException{
		String part1ip = p1ip;
		String part2ip = p1ip;
		if(p1ip.indexOf("-") != -1) {
			// we have a range
			StringTokenizer st = new StringTokenizer(p1ip, "-");   //$NON-NLS-1$
			// "5-" gives a single token; a missing side is reported as not an integer.
			if(st.countTokens() < 2) {
				throw new InvalidIpRangeException("security.badIpRange_notInt", null);  //$NON-NLS-1$
			}
			part1ip = st.nextToken();
			part2ip = st.nextToken();
		}
		try {
			int octet1 = Integer.parseInt(part1ip);
			int octet2 = Integer.parseInt(part2ip);
			// Each side must be 0..255, and a range must be ascending: "10-20" is fine, "20-10"
			// fails with badOctetRange.
			if(octet1 < 0 || octet1 > 255 
			|| octet2 < 0 || octet2 > 255) {
				throw new InvalidIpRangeException("security.badIpRange_badOctet", null);  //$NON-NLS-1$
			}
			if(octet1 > octet2) {
				throw new InvalidIpRangeException("security.badIpRange_badOctetRange", new String[] {p1ip});  //$NON-NLS-1$
			}
		} catch(NumberFormatException nfe) {
			throw new InvalidIpRangeException("security.badIpRange_notInt", null);  //$NON-NLS-1$
		}
	}
}
