package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;

public class NbSMTPSettings extends Variable {

	/**
	 * Choices for "Use SSL" field in varid and in the CLI
	 */
	public static final int USESSL_NEVER              = 0;
	public static final int USESSL_WHENAVAIL          = 1;
	public static final int USESSL_ALWAYS_WEAK_CERT   = 2;
	public static final int USESSL_ALWAYS_VALID_CERT  = 3;
	public static final int USESSL_ALWAYS_STRICT_CERT = 4;


	/* Struct field names */
	private static final String FIELD_FROM           = "from";
	private static final String FIELD_HOSTNAME       = "hostname";
	private static final String FIELD_PORT           = "port";
	private static final String FIELD_USER           = "user";
	private static final String FIELD_PASSWORD       = "password";
	private static final String FIELD_USESSL         = "usessl";

	public NbSMTPSettings() {}
	public NbSMTPSettings(NbSMTPSettings settings) {
		super(settings);
	}

	/**
	 * Check if smtp server has been configured.
	 *
	 * @return true if there configured
	 */
	public boolean isConfigured() {
		// Only server slot 0 decides whether SMTP counts as configured.
		String host = getHostName(0);
		return host != null && host.length() > 0;
	}


	/**
	 * To get from address
	 *
	 * @return  from address
	 */
	public String getFromAddress() {
		return getStruct().getStringValue(FIELD_FROM);
	}


	/**
	 * To set from address
	 *
	 * @param from
	 */
	public void setFromAddress(String from) {
		getStruct().setString(FIELD_FROM, from);
	}


	/**
	 * To get SSL option
	 *
	 * @return USESSL_NEVER (0), USESSL_WHENAVAIL (1), USESSL_ALWAYS_WEAK_CERT (2), USESSL_ALWAYS_VALID_CERT (3),
	 *         or USESSL_ALWAYS_STRICT_CERT (4).
	 */
	public int getUseSSL(int num) {
		// Each server's settings live in their own struct under the key "mail_" plus the server
		// number.
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct != null) {
			return struct.getInt(FIELD_USESSL);
		}

		// With no struct for this server, SSL defaults to USESSL_WHENAVAIL, while other int fields
		// default to 0.
		return USESSL_WHENAVAIL;
	}


	/**
	 * To set SSL option
	 *
	 * @param value USESSL_NEVER (0), USESSL_WHENAVAIL (1), USESSL_ALWAYS_WEAK_CERT (2), USESSL_ALWAYS_VALID_CERT (3),
	 *         or USESSL_ALWAYS_STRICT_CERT (4).
	 */
	public void setUseSSL(int num, int value) {
		setInt(num, FIELD_USESSL, value);
	}


	/**
	 * To get mail server hostname
	 *
	 * @return mail server host
	 */
	public String getHostName(int num) {
		return getString(num, FIELD_HOSTNAME);
	}


	/**
	 * To set the mail host name
	 *
	 * @param hostname
	 */
	public void setHostName(int num, String hostname) {
		setString(num, FIELD_HOSTNAME, hostname);
	}


	/**
	 * To get mail server port
	 *
	 * @return mail server port
	 */
	public int getPort(int num) {
		return getInt(num, FIELD_PORT);
	}


	/**
	 * To set the mail host port
	 *
	 * @param port
	 */
	public void setPort(int num, int port) {
		setInt(num, FIELD_PORT, port);
	}


	/**
	 * To get mail server username
	 *
	 * @return mail server username
	 */
	public String getUser(int num) {
		return getString(num, FIELD_USER);
	}


	/**
	 * To set the mail host username
	 *
	 * @param user
	 */
	public void setUser(int num, String user) {
		setString(num, FIELD_USER, user);
	}


	/**
	 * To set the mail host password
	 *
	 * @param password
	 */
	public void setPassword(int num, char[] password) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct == null) {
			struct = new StructType();
			// Setters create the server struct on first use; getters never do, they return
			// defaults instead.
			getStruct().put("mail_" + num, struct);
		}
		struct.put(FIELD_PASSWORD, new PasswordType(password));
	}


	/**
	 * To get mail server password
	 *
	 * @return mail server password
	 */
	public char[] getPassword(int num) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct == null) return null;

		PasswordType password = (PasswordType)struct.get(FIELD_PASSWORD);
		if(password == null) return null;
		return password.getValue();
	}

	private String getString(int num, String field) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct != null) {
			return struct.getStringValue(field);
		}

		return null;
	}

	private void setString(int num, String field, String value) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct == null) {
			struct = new StructType();
			getStruct().put("mail_" + num, struct);
		}
		struct.setString(field, value);
	}

	private int getInt(int num, String field) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct != null) {
			return struct.getInt(field);
		}

		return 0;
	}

	private void setInt(int num, String field, int value) {
		StructType struct = (StructType)getStruct().get("mail_" + num);
		if(struct == null) {
			struct = new StructType();
			getStruct().put("mail_" + num, struct);
		}
		// Ints are written as uint32 and read back with getInt.
		struct.setUInt32(field, value);
	}

}
