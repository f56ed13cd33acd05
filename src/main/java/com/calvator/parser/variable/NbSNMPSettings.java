package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.VaridListType;

/**
 * Typed accessors over the "nbSNMPAgent" variable's struct; the v1/v2c fields are always read,
 * while the v3 fields may be absent.
 */
public class NbSNMPSettings extends Variable {

    private static final String FIELD_ENABLED   = "enabled";
    private static final String FIELD_READ_COMM = "read_community";
    private static final String FIELD_WRITE_COMM= "read_write_community";    
    private static final String FIELD_PORT      = "port";

    private static final String FIELD_V3_IDS        = "snmpv3ids";
    private static final String FIELD_V3_MD         = "snmpv3md";
    private static final String FIELD_V3_ENCRYPT    = "snmpv3enc";

    /**
     * create an nbSNMPSettings instance
     */
    public NbSNMPSettings() {
        // The id is fixed, so every instance addresses the same single agent variable.
        super("nbSNMPAgent", "/nbSNMPSettings");
    }
    

    /////////////////////////////////////////
    // v1/v2c settings
    /////////////////////////////////////////
    
    
    /**
     * get current snmp enabled setting
     * @return true if snmp enabled, false if not
     */
    public boolean isEnabled() {
        return getStruct().getBoolean(FIELD_ENABLED);
    }
    
    /**
     * set snmp enabled
     * @param b true to enable snmp, false to disable it
     */
    public void setEnabled(boolean b) {
        getStruct().putBool(FIELD_ENABLED, b);
    }


    /**
     * set SNMP read community
     */
    public void setReadCommunity(char[] cmd) {
        // The community is held as a PasswordType rather than a plain string, so it is stored as a
        // password value.
        getStruct().put(FIELD_READ_COMM, new PasswordType(cmd));
    }

    /**
     * get SNMP read community
     */
    public char[] getReadCommunity() {
        // No null check here, unlike getV3Users: if the read community was removed or never set,
        // this throws a NullPointerException.
        PasswordType pt = (PasswordType) getStruct().get(FIELD_READ_COMM);
        return pt.getValue();
    }
    
    /**
     * remove SNMP read community
     */
    public void removeReadCommunity() {
        getStruct().remove(FIELD_READ_COMM);
    }


    /**
     * set SNMP read-write community
     */
    public void setReadWriteCommunity(char[] cmd) {
        getStruct().put(FIELD_WRITE_COMM, new PasswordType(cmd));
    }

    /**
     * get SNMP read-write community
     */
    public char[] getReadWriteCommunity() {
        // Same rule as the read community: this throws if the read-write community is absent.
        PasswordType pt = (PasswordType) getStruct().get(FIELD_WRITE_COMM);
        return pt.getValue();
    }

    /**
     * remove SNMP read-write community
     */
    public void removeReadWriteCommunity() {
        getStruct().remove(FIELD_WRITE_COMM);
    }


    /**
     * get current snmp port setting
     * @return the port number
     */
    public int getPort() {
        return getStruct().getInt(FIELD_PORT);
    }

    /**
     * set snmp port
     * @param i the port number
     */
    public void setPort(int i) {
        // The port is written as an unsigned 32-bit value but read back through getInt.
        getStruct().setUInt32(FIELD_PORT, i);
    }
    
    /////////////////////////////////////////
    // v3 settings (optional)
    /////////////////////////////////////////
    /**
     * Get the list of v3 users
     * @return the array of users
     */
    public String[] getV3Users() {
        VaridListType vlt = (VaridListType) getStruct().get(FIELD_V3_IDS);
        // Null means the struct has no v3 user list.
        return vlt != null ? vlt.toStringArray() : null;
    }
    
    /**
     * set the v3 users
     * @param users the list of users to set
     */
    public void setV3Users(VaridListType users) {
        getStruct().put(FIELD_V3_IDS, users);
    }
    
    /**
     * get the v3 message digest setting
     * @return the message digest setting
     */
    public String getV3MessageDigest() {
        return getStruct().getStringValue(FIELD_V3_MD);
    }
    
    /**
     * set the message digest
     * @param md the message digest algorithm
     */
    public void setV3MessageDigest(String md) {
        getStruct().setString(FIELD_V3_MD, md);
    }
    
    /**
     * get the v3 message encryption setting
     * @return the message encryption algorithm
     */
    public String getV3Encryption() {
        return getStruct().getStringValue(FIELD_V3_ENCRYPT);
    }
    
    /**
     * set the message encryption algorithm
     * @param encrypt the encryption algorithm
     */
    public void setV3Encryption(String encrypt) {
        getStruct().setString(FIELD_V3_ENCRYPT, encrypt);
    }
    
    /**
     * does this device support snmp v3
     * @return true if the device supports v3, false if it doesn't
     */
    public boolean supportsV3() {
        // v3 support is judged only by whether the digest field exists, not by the user or
        // encryption fields.
        return getStruct().get(FIELD_V3_MD) != null;
    }
    
}
