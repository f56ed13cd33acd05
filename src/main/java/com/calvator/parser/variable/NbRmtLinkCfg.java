package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;

import java.net.MalformedURLException;
import java.net.URL;

public class NbRmtLinkCfg extends Variable {

	// Struct field names
	private static final String FIELD_URL       	= "url";
	private static final String FIELD_USERID      	= "userid";
	private static final String FIELD_PASSWORD    	= "password";
	private static final String FIELD_SSLVERIFY   	= "sslverify";
	private static final String FIELD_ENC_IDS     	= "encids";
	private static final String FIELD_OFFLINE_TIMEOUT     	= "off_timeout";
    private static final String FIELD_CONFIG_PORT           = "config_port";
    private static final String FIELD_DEVICE_TYPE           = "device_type";

	// Device types
	public static final int DEVICE_TYPE_UNKNOWN = 0;
	public static final int DEVICE_TYPE_CAMERA = 1;
	public static final int DEVICE_TYPE_APPLIANCE = 2;



	/**
	 * To construct a remote device link configuration
	 *
	 */
	public NbRmtLinkCfg() {
		// The constructor fills in defaults: a 60 link timeout, config port 80 and an unknown
		// device type.
		super("nbRmtLinkCfg_*", "/nbRmtLinkCfg");
		// by default, ensure timeout, config port and device type values are set
        setLinkTimeout(60);
        setConfigPort(80);
		setDeviceType(DEVICE_TYPE_UNKNOWN);
	}

	/**
	 * To get access url
	 *
	 * @return  access url
	 */
	public String getURL() {
		return getStruct().getStringValue(FIELD_URL);
	}


	/**
	 * To set access url, also used as the label
	 *
	 * @param v access url
	 */
	public void setURL(String v) {
		getStruct().setString(FIELD_URL, v);
		// The URL doubles as the variable's label, so setting it renames the link.
		setLabel(v);
	}

	public String getRemoteHostname() {
		String hostname = null;
		// Returns null when the stored URL is not a well-formed URL.
		try{
			URL url = new URL(getURL());
			hostname = url.getHost();
		}catch(MalformedURLException mue){}
		return hostname;
	}

	/**
	 * To get remote device userid
	 *
	 * @return  userid
	 */
	public String getUserId() {
		return getStruct().getStringValue(FIELD_USERID);
	}


	/**
	 * To set remote device userid
	 *
	 * @param v userid
	 */
	public void setUserId(String v) {
		getStruct().setString(FIELD_USERID, v);
	}


	/**
	 * To get remote device password
	 *
	 * @return  password
	 */
	public char[] getPassword() {
		PasswordType password = (PasswordType)getStruct().get(FIELD_PASSWORD);
		if(password == null) return null;
		return password.getValue();
	}


	/**
	 * To set remote device password
	 *
	 * @param password
	 */
	public void setPassword(char[] password) {
		getStruct().put(FIELD_PASSWORD, new PasswordType(password));
	}

	/** remove the password object
	 *
	 */
	public void removePassword() {
		getStruct().remove(FIELD_PASSWORD);
	}


	/**
	 * To get SSLVERIFY option
	 *
	 * @return 1 - checked, 0 - unchecked
	 */
	public int getSSLOption() {
		// Stored through setUInt32 but read with getInt.
		return getStruct().getInt(FIELD_SSLVERIFY);
	}


	/**
	 * To set SSL option
	 *
	 * @param v 1 - checked, 0 - unchecked
	 */
	public void setSSLOption(int v) {
		getStruct().setUInt32(FIELD_SSLVERIFY, v);
	}


	/**
	 * To get list of remote enclosure ids that has been configured to
	 * be linked with this remote device.
	 *
	 * @return The list of remote enclosure id or VaridType is stored.
	 *         Note that the list may be null when it is nver set.
	 */
	public VaridListType getLinkedEnclosures() {
		return (VaridListType)getStruct().get(FIELD_ENC_IDS);
	}


	public void addLinkedEnclosure(String remoteEncId) {
		// Null ids are ignored, so the list never holds a null entry from this method.
		if(remoteEncId == null) return;

		VaridListType v = getLinkedEnclosures();

		boolean contains = false;

		if(v == null) {
			v = new VaridListType();
			// The new list is put into the struct before the add, so the id added below is stored
			// too.
			getStruct().put(FIELD_ENC_IDS, v);
		}
		else {
			for(int i = 0; i < v.size(); i++) {
				if(v.get(i).getValue().equals(remoteEncId)) {
					contains = true;
					break;
				}
			}
		}

		// Ids are kept unique; adding one already linked changes nothing.
		if(!contains) {
			v.add(new VaridType(remoteEncId));
		}


	}

	public void removeLinkedEnclosure(String remoteEncId) {
		VaridListType v = getLinkedEnclosures();
		if(v != null) {
			// Walks backwards so removing an item does not shift the ones still to be checked;
			// every matching copy is removed.
			for (int i = v.size() -1; i >= 0; i--) {
			  VaridType temp = v.get(i);
			    if (temp.getStringValue().equals(remoteEncId)) {
			      v.remove(i);
			    }
			}
		}

	}

    /**
     * To set the list of enclosure ids that has been configured to
     * be linked with this remote device.
     *
     * @param varids The list of enclosure ids as VaridType.
     */
    public void setLinkedEnclosures(VaridListType varids) {
        // Replaces the whole list with no duplicate check, unlike addLinkedEnclosure.
        getStruct().put(FIELD_ENC_IDS, varids);
    }


	/**
	 * To check if the given enclosure id is linked
	 *
	 * @param encId    - encId
	 * @return boolean   true - linked, false - not
	 */
	public boolean isEnclosureLinked(String encId) {
		boolean rc = false;
		VaridListType v = getLinkedEnclosures();

		if(v != null) {
			for(int i = 0; i < v.size(); i++) {
				if(v.get(i).getStringValue().equals(encId)) {
					rc = true;
					break;
				}
			}
		}

		return rc;
	}

	/**
	 * @return offline timeout of the link
	 */
	public int getLinkTimeout()
	{
	    return (int)getStruct().getUInt32(FIELD_OFFLINE_TIMEOUT);
	}

	/**
	 * @param v offline timeout of the link
	 */
	public void setLinkTimeout(int v)
	{
	    getStruct().setUInt32(FIELD_OFFLINE_TIMEOUT, v);
	}

    /**
     * @return configuration port of the remote device
     */
    public int getConfigPort()
    {
        return (int)getStruct().getUInt32(FIELD_CONFIG_PORT);
    }

    /**
     * @param v configuration port of the remote device
     */
    public void setConfigPort(int v)
    {
        getStruct().setUInt32(FIELD_CONFIG_PORT, v);
    }

	/**
	 * @return one of the DEVICE_TYPE_* values
	 */
	public int getDeviceType()
	{
	    return (int)getStruct().getUInt32(FIELD_DEVICE_TYPE);
	}

	/**
	 * @param v one of the DEVICE_TYPE_* values
	 */
	public void setDeviceType(int v)
	{
	    getStruct().setUInt32(FIELD_DEVICE_TYPE, v);
	}
}
