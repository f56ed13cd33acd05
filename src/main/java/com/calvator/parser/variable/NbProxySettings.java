/*
 * Keeps SOCKS and HTTP proxy host, port, user id and password as named fields in the Variable's
 * struct, each getter and setter touching one key.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

/**
 * NbProxySettings is the configuration for the SOCKS proxy and HTTP proxy.
 */
public class NbProxySettings extends Variable {

	private static final String FIELD_SOCKS_HOST = "sockshost";
	private static final String FIELD_SOCKS_PORT = "socksport";
	private static final String FIELD_SOCKS_USERID = "socksuserid";
	private static final String FIELD_SOCKS_PASSWORD = "sockspassword";
	
	private static final String FIELD_HTTP_HOST = "httphost";
	private static final String FIELD_HTTP_PORT = "httpport";
	private static final String FIELD_HTTP_USERID = "httpuserid";
	private static final String FIELD_HTTP_PASSWORD = "httppassword";
	
	/**
	 * Protected, so an empty instance can only be made in this package or by a subclass; other
	 * callers copy an existing one through the copy constructor.
	 */
	protected NbProxySettings() {
	}

	public NbProxySettings(NbProxySettings proxy) {
		super (proxy);
	}
        
	public String getSocksHost() { 
		// Returns the struct's value directly, with no empty-string fallback, so an unset host can
		// be null.
		return this.getStruct().getStringValue(FIELD_SOCKS_HOST); 
	}
	public void setSocksHost(String v) { 
		this.getStruct().setString(FIELD_SOCKS_HOST, v); 
	}
	public int getSocksPort() {
		return this.getStruct().getInt(FIELD_SOCKS_PORT);
	}
	public void setSocksPort(int v) { 
		// Ports are written as unsigned 32-bit values but read back with getInt.
		this.getStruct().setUInt32(FIELD_SOCKS_PORT, v);
	}
	public String getSocksUserId() { 
		return this.getStruct().getStringValue(FIELD_SOCKS_USERID); 
	}
	public void setSocksUserId(String v) { 
		this.getStruct().setString(FIELD_SOCKS_USERID, v); 
	}
	public void setSocksPassword(char[] v) { 
		// The char array is wrapped in a PasswordType; getSocksPassword casts the slot back and
		// returns null when it was never written.
		this.getStruct().put(FIELD_SOCKS_PASSWORD, new PasswordType(v));
	}
	public char[] getSocksPassword() { 
		PasswordType pass = (PasswordType)this.getStruct().get(FIELD_SOCKS_PASSWORD);
		if (pass == null) {
			return null; 
		}
		return pass.getValue(); 
	}
	
	public String getHttpHost() { 
		return this.getStruct().getStringValue(FIELD_HTTP_HOST); 
	}
	public void setHttpHost(String v) { 
		this.getStruct().setString(FIELD_HTTP_HOST, v); 
	}
	public int getHttpPort() {
		return this.getStruct().getInt(FIELD_HTTP_PORT);
	}
	public void setHttpPort(int v) { 
		this.getStruct().setUInt32(FIELD_HTTP_PORT, v);
	}
	public String getHttpUserId() { 
		return this.getStruct().getStringValue(FIELD_HTTP_USERID); 
	}
	public void setHttpUserId(String v) { 
		this.getStruct().setString(FIELD_HTTP_USERID, v); 
	}
	public void setHttpPassword(char[] v) { 
		// The HTTP password is wrapped in a PasswordType, the same way the SOCKS password is.
		this.getStruct().put(FIELD_HTTP_PASSWORD, new PasswordType(v));
	}
	
}
