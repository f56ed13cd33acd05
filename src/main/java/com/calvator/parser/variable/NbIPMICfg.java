/*
 * Keeps the settings for one IPMI device as named fields inside the variable's struct value. Each
 * getter and setter reads or writes a single key through getStruct(). The no-argument constructor
 * passes "nbIPMICfg_*" and "/nbIPMICfg" to the superclass and then seeds the scan interval with
 * 60, while the copy constructor only delegates to the superclass. setHostname also writes the
 * label, so the two move together whenever the hostname is set through this class.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

/**
 * This Variable is used to track an IPMI device.
 *
 */
public class NbIPMICfg extends Variable {

    /**
     * Keys of the struct fields; a getter and its setter must use the same constant, or values
     * written by one are invisible to the other.
     */
    private static final String FIELD_HOSTNAME = "hostname";
    private static final String FIELD_USERID = "userid";
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_PROTOCOL = "protocol";
    private static final String FIELD_SCAN_INTERVAL = "interval";
    private static final String FIELD_SCAN_ASAP = "scan_asap";
    private static final String FIELD_INC_PWR_SWITCH = "inc_pwr_switch";
    private static final String FIELD_INC_PWR_CYCLE = "inc_pwr_cycle";
    private static final String FIELD_INC_CPU_RESET = "inc_cpu_reset";
    private static final String FIELD_INC_SOFT_PWR_OFF = "inc_soft_pwr_off";

    public NbIPMICfg() {
        super("nbIPMICfg_*", "/nbIPMICfg");
        // Default interval, written through setScanInterval so it is stored the same unsigned way
        // as later updates.
        setScanInterval(60);
    }

    public NbIPMICfg(NbIPMICfg ipmiCfg) {
        // Does not reapply the default interval of 60, so the copy keeps whatever the source
        // variable carries.
        super(ipmiCfg);
    }

    public String getHostname() {
        return getStruct().getStringValue(FIELD_HOSTNAME);
    }

    public void setHostname(String v) {
        getStruct().setString(FIELD_HOSTNAME, v);
        // also set the label to the hostname
        this.setLabel(v);
    }

    public String getUserId() {
        return getStruct().getStringValue(FIELD_USERID);
    }

    public void setUserId(String v) {
        getStruct().setString(FIELD_USERID, v);
    }

    /**
     * Get the password.
     *
     * @return password value. If no password was set in this variable, then null
     * will be returned.
     */
    public char[] getPassword() {
        // The cast throws ClassCastException if the password key holds anything other than a
        // PasswordType.
        PasswordType password = (PasswordType) getStruct().get(FIELD_PASSWORD);
        if (password == null) {
            return null;
        }
        return password.getValue();
    }

    public void setPassword(char[] password) {
        // Each call wraps the array in a fresh PasswordType under the password key; removePassword
        // deletes that key again, after which getPassword returns null.
        getStruct().put(FIELD_PASSWORD, new PasswordType(password));
    }

    /**
     * Remove the Password Field from the varid.
     */
    public void removePassword() {
        getStruct().remove(FIELD_PASSWORD);
    }

    public String getProtocol(){
        return getStruct().getStringValue(FIELD_PROTOCOL);
    }

    public void setProtocol(String v){
        getStruct().setString(FIELD_PROTOCOL,v);
    }

    public int getScanInterval() {
        // Reads the same "interval" key that the no-argument constructor seeds with 60.
        return getStruct().getInt(FIELD_SCAN_INTERVAL);
    }

    public void setScanInterval(int v) {
        getStruct().setUInt32(FIELD_SCAN_INTERVAL, v);
    }

    /**
     * Indicate that the interval should be ignored and the device scanned
     * as soon as possible.
     *
     * @param scanNow Whether the scan interval should be ignored.
     */
    public void setScanNow(boolean scanNow) {
        // The scan_asap flag has no getter in this class; it is only written here.
        getStruct().putBool(FIELD_SCAN_ASAP, scanNow);
    }

    /**
     * Each of the four has/setHas pairs maps one boolean to its own inc_* key.
     */
    public boolean hasPowerSwitch() {
        return getStruct().getBoolean(FIELD_INC_PWR_SWITCH);
    }

    public void setHasPowerSwitch(boolean v) {
        getStruct().putBool(FIELD_INC_PWR_SWITCH, v);
    }

    public boolean hasPowerCycle() {
        return getStruct().getBoolean(FIELD_INC_PWR_CYCLE);
    }

    public void setHasPowerCycle(boolean v) {
        getStruct().putBool(FIELD_INC_PWR_CYCLE, v);
    }

    public boolean hasCPUReset() {
        return getStruct().getBoolean(FIELD_INC_CPU_RESET);
    }

    public void setHasCPUReset(boolean v) {
        getStruct().putBool(FIELD_INC_CPU_RESET, v);
    }

    public boolean hasSoftPowerOff() {
        return getStruct().getBoolean(FIELD_INC_SOFT_PWR_OFF);
    }

    public void setHasSoftPowerOff(boolean v) {
        getStruct().putBool(FIELD_INC_SOFT_PWR_OFF, v);
    }
    
}
