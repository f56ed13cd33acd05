package com.calvator.parser.variable;

/**
 * This class provides status information about UPnP devices
 * found by the SC.
 */
public class NbUPnPStatus extends Variable {

    /** slot containing the serial number of this UPnP device */
    public static final String SLOT_STATUS_SERIAL = "serial_num";
    /** slot containing the MAC of the UPnP device */
    public static final String SLOT_STATUS_MAC = "mac";
    /** slot containing the IP address of the device */
    public static final String SLOT_STATUS_IP = "ipaddr";
    /** slot containing the device friendly name */
    public static final String SLOT_STATUS_NAME = "friendly_name";
    /** slot containing the model name of the device */
    public static final String SLOT_STATUS_MODEL = "model_name";
    /** slot containing the HTTP configuration port of the device */
    public static final String SLOT_STATUS_PORT = "config_port";

    /**
     * These slots, unlike those above, have no doc comments; they are read and written through the
     * matching accessors below.
     */
    public static final String SLOT_ANALYTICS = "analytics";
    public static final String SLOT_RESOLUTION = "resolution";
    public static final String SLOT_FRAMERATE = "framerate";
    public static final String SLOT_VERSION = "version";
    public static final String SLOT_SIZE = "size";

    public static final String BASE_ID = "nbUPnPStatus";

    /**
     * The alias used by the port-tagged constructor, here "/nbUPnPStatus".
     */
    protected static final String CLASSPATH = '/' + BASE_ID;
    
    /**
     * creates the uninitialised instance
     */
    public NbUPnPStatus() {
    }
    
    /**
     * creates the instance specifying the type to build
     * 
     * @param id name of the type to be used as a base for this instance
     * @param alias parser alias to be used by this instance
     */
    public NbUPnPStatus(String id, String alias) {
        super(id, alias);
    }
    

    /**
     * creates the instance specifying the id of the instance
     * 
     * @param port tag appended to the base id of the instance
     */
    public NbUPnPStatus(String port) {
        // For example, port "3" gives the id "nbUPnPStatus_3".
        super(BASE_ID + '_' + port, CLASSPATH);
    }
    
    
    public String getSerialNumber() {
        return getStruct().getString(SLOT_STATUS_SERIAL);
    }
    
    public void setSerialNumber(String serial) {
        getStruct().putString(SLOT_STATUS_SERIAL, serial);
    }
    
    public String getMac() {
        return getStruct().getString(SLOT_STATUS_MAC);
    }
    
    public void setMac(String mac) {
        getStruct().putString(SLOT_STATUS_MAC, mac);
    }
    
    public String getIp() {
        return getStruct().getString(SLOT_STATUS_IP);
    }
    
    public void setIp(String ip) {
        getStruct().putString(SLOT_STATUS_IP, ip);
    }
    
    public String getName() {
        return getStruct().getString(SLOT_STATUS_NAME);
    }
    
    public void setName(String name) {
        getStruct().putString(SLOT_STATUS_NAME, name);
    }
    
    public String getModel() {
        return getStruct().getString(SLOT_STATUS_MODEL);
    }
    
    public void setModel(String model) {
        getStruct().putString(SLOT_STATUS_MODEL, model);
    }

    public String getAnalytics() {
        return getStruct().getString(SLOT_ANALYTICS);
    }
    
    /**
     * The parameter is named ip, but it holds the analytics value.
     */
    public void setAnalytics(String analytics) {
        getStruct().putString(SLOT_ANALYTICS, analytics);
    }

    
    public int getPort() {
        // The slot is unsigned 32-bit; values above Integer.MAX_VALUE wrap to negative numbers in
        // this cast.
        return (int) getStruct().getUInt32(SLOT_STATUS_PORT);
    }
    
    public void setPort(int port) {
        getStruct().setUInt32(SLOT_STATUS_PORT, port);
    }
    
    public int getSize() {
        // The same narrowing cast as getPort: sizes past Integer.MAX_VALUE come back negative.
        return (int)getStruct().getUInt32(SLOT_SIZE);
    }
    
    public void setSize(int size) {
        getStruct().setUInt32(SLOT_SIZE, size);
    }
    
    
    public String getVersion() {
        return getStruct().getString(SLOT_VERSION);
    }
    
    public void setVersion(String version) {
        getStruct().putString(SLOT_VERSION, version);
    }
    
    public String getFramerate() {
        return getStruct().getString(SLOT_FRAMERATE);
    }
    
    public void setFramerate(String framerate) {
        getStruct().putString(SLOT_FRAMERATE, framerate);
    }

    public String getResolution() {
        return getStruct().getString(SLOT_RESOLUTION);
    }
    
    public void setResolution(String resolution) {
        getStruct().putString(SLOT_RESOLUTION, resolution);
    }
}
