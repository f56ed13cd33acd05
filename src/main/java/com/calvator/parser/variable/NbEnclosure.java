package com.calvator.parser.variable;

import com.calvator.parser.Severity;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.util.NBVersion;

/**
 * Class representing an enclosure.
 *
 */
public class NbEnclosure extends Variable implements NbLocatable, NbIconable
{
    /** Base enclosure VarID. */
    public static final String BASE_ID = "nbBaseEnclosure";

    /** Enclosure vendor field. */
    public static final String VENDOR_KEY = "vendor";
    /** Enclosure type field. */
    public static final String TYPE_KEY = "type";
    /** Enclosure model field. */
    public static final String MODEL_KEY = "model";
    /** Enclosure sub model field. */
    public static final String SUB_MODEL_KEY = "submodel";
    /** Enclosure serial number field. */
    public static final String SERIAL_NUM_KEY = "serial_num";
    /** Enclosure APC serial number field. */
    public static final String APC_SERIAL_NUM_KEY = "apc_serial_num";
    /** Enclosure manufacturer field. */
    public static final String MANUFACTURER_KEY = "manufacturer";
    /** Enclosure manufacturer date field. */
    public static final String MANUFACTURER_DATE_KEY = "manuf_date";
    /** Enclosure revision field. */
    public static final String VERSION_KEY = "revision";
    /** Enclosure boot version field. */
    public static final String BOOT_VERSION_KEY = "bootversion";
    /** Enclosure app version field. */
    public static final String APP_VERSION_KEY = "appversion";

    /** The ID of the enclosure that the base is docked to. */
    public static final String SLOT_DOCKED_TO_ENC_ID = "nbDockedToEncID";
    /** Whether this "Sensor Pod" can be integrated into an "Environmental Sensor Watcher". */
    public static final String SLOT_IS_INTEGRATED_POD = "nbIsIntegratedPod";
    /** The time (in seconds since 1970) that this enclosure was last scanned. */
    public static final String SLOT_LAST_SCAN_TIME = "nbLastScanTime";
    /** Struct containing all product info for enclosure. */
    public static final String SLOT_PRODUCT_DATA = "nbProductData";

    /** The default error severity to report if this enclosure is unplugged. */
    public static final String SLOT_UNPLUG_SEV = "nbEncUnplugSev";
    /** The profileID that you want to apply to this device. */
    public static final String SLOT_UNPLUG_PROFILE = "nbEncUnplugProfile";

    // Internally used slots
    /** The folder that all devices underneath this object are stored in. */
    protected static final String SLOT_ENC_FOLDER_ID = "nbEncFolderID";
    /** The internal error state of the enclosure. */
    protected static final String SLOT_ENUM = "nbEnum";
    /** The error status of the device. */
    protected static final String SLOT_ERROR_STATUS = "nbErrorStatus";
    /** CalvaTor Collector icon name. */
    protected static final String SLOT_NBC_ICON = "nbEncNBCIcon";
    /** The parent enclosure varid. */
    protected static final String SLOT_PARENT_ENC = "nbParentEnc";

    /** The class label, if set by the device. */
    private static final String SLOT_CLASS_LABEL = "nbClassLabel";
    /** The serial number of the enclosure. */
    private static final String SLOT_SERIAL_NUM = "nbSerialNum";
    /** The config varid for remotely monitoring the enclosure. */
    private static final String SLOT_REMOTE_CONFIG = "nbRmtLinkCfgID";
    /** The remote enclosure id. */
    private static final String SLOT_REMOTE_ENCID = "nbRmtLinkObjectID";
    /** The remote serial number. */
    private static final String SLOT_REMOTE_HOST_SERIAL = "nbRmtHostSerialNum";
    /** Startup time. */
    private static final String SLOT_STARTUP_TIME = "nbStartupTime";

    /** The table of severities to alarm sounds on this device. */
    private static final String SLOT_ALARM_OPTIONS = "nbErrorStatusAlarmOpts";
    /** The supported severities. */
    private static final String FIELD_SEVERITIES = "severity_enum";
    /** The supported alarm sounds. */
    private static final String FIELD_ALARM_SOUNDS = "alarm_enum";
    /** The alarm sound to play for each alarm list severity. */
    public static final String SLOT_ALARM_CONFIG = "nbErrorStatusAlarmCfg";
    /** The severity field. */
    private static final String FIELD_ALARM_SEVERITY = "severity_";

    /** The identifier for sending an error status alarm test command to a device. */
    public static final String SLOT_ALARM_TEST = "nbErrorStatusAlarmTest";

    /** The identifier for setting the include UPS shutdown setting on a supporting device. */
    public static final String SLOT_UPS_SHUTDOWN = "nbUPSIncludeShutdownBtn";

    // enclosure node constants
    /** Disconnected state. */
    public static final int DISCONNECTED = 0;
    /** Error state. */
    public static final int ERROR = 1;
    /** Normal state. */
    public static final int NORMAL = 2;
    /** Upgrade state. */
    public static final int UPGRADE = 3;

    protected static final String CLASSPATH = "/nbEnclosure";

    private LocationData _locationData;
    private String _massConfigLabel = null;
    private String _linkInfo;

    public NbEnclosure(String label)
    {
        super(BASE_ID, CLASSPATH);
        // A new enclosure starts in the NORMAL state so getState() and the icon lookups work
        // before any device update.
        put(SLOT_ENUM, new UInt32Type(NORMAL));
        put("nbLabel", new NlsStringType(label));
    }

    /** Create an enclosure that is a copy of another one. */
    public NbEnclosure(NbEnclosure enc)
    {
        super(enc);
    }

    protected NbEnclosure()
    {
    }

    public NbEnclosure(String id, String classpath)
    {
        super(id, classpath);
    }

    public NBVersion getVersion()
    {
        NBVersion rc = null;
        String version = getProductString(APP_VERSION_KEY);
        if (version != null) {
            // Returns null when the product data or its app version is missing.
            rc = NBVersion.buildNBVersion(version);
        }
        return rc;
    }

    /**
     * Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.<p>
     *
     * The base enclosure sorts first, then docked enclosures; everything
     * else is compared by the superclass.
     */
    public int compareTo(Object obj)
    {
        Variable var = (Variable)obj;
        if (var instanceof NbEnclosure) {
            NbEnclosure enc = (NbEnclosure)var;
            // The base check on this object runs first, so two base enclosures compared either way
            // both return -1; the ordering is only consistent while at most one base exists.
            if (this.isBaseEnclosure()) return -1;
            if (enc.isBaseEnclosure()) return 1;
            // Among non-base enclosures, docked ones sort before undocked ones; two docked or two
            // undocked fall through to the superclass.
            if (this.isDocked() && !enc.isDocked()) return -1;
            if (!this.isDocked() && enc.isDocked()) return 1;
        }
        return super.compareTo(obj);
    }

    /** Returns true if enclosure contains any camera. */
    public boolean hasCamera(VariableSet set)
    {
        for (int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if (var instanceof NbCamera && contains((NbCamera)var)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the class label for this enclosure.  This method should only
     * be used for when we don't have a more detailed description of
     * the class of this enclosure.
     */
    public String getClassLabel()
    {
        String label = getStringValue(SLOT_CLASS_LABEL);
        if (label == null) {
            String path = getClassPath();
            // Only used when the device sets no class label; unknown class paths return null.
            if (path.endsWith("/nbOwlEnc")) {
                label = "Camera Pod";
            }
            else if (path.endsWith("/nbOwlCCTVEnc")) {
                label = "CCTV Pod";
            }
            else if (path.endsWith("/nbHawkEnc")) {
                label = "Sensor Pod";
            }
            else if (path.endsWith("/nbSNMPEnclosure")) {
                label = "SNMP Device";
            }
            else if (path.endsWith("/nbGPSEnc")) {
                label = "GPS Receiver";
            }
        }
        return label;
    }

    /** Returns true if enclosure contains the specified port. */
    public boolean contains(NbPort port)
    {
        boolean rc = false;
        VaridType varid = (VaridType)port.get("nbEncID");
        if (varid != null) {
            rc = getId().equals(varid.getValue());
        }
        return rc;
    }

    /** Returns true if enclosure contains the specified camera. */
    public boolean contains(NbCamera cam)
    {
        boolean rc = false;
        VaridType varid = (VaridType)cam.get("nbEncID");
        if (varid != null) {
            rc = getId().equals(varid.getValue());
        }
        return rc;
    }

    /**
     * Called after the tree is finished parsing so that docked and
     * integrated enclosures get their display label.
     */
    public void finishParse()
    {
        if (getDockedToEnclosureId() != null) {
            if (isIntegrated()) {
                // Integrated takes priority over docked, and both wrap the plain label through an
                // NLS pattern.
                setDisplayLabel(NLS.getString("nbEnclosure.integrated", getLabel()));
            }
            else {
                setDisplayLabel(NLS.getString("nbEnclosure.docked", getLabel()));
            }
        }
    }

    /** Override setLabel() so that enclosure labels work properly. */
    public void setLabel(String label)
    {
        super.setLabel(label);
        // getValue() is null until the state slot is set, so a label set during construction or
        // parsing does not build the docked display label here; finishParse() does it afterwards.
        if (getValue() != null && getDockedToEnclosureId() != null) {
            if (isIntegrated()) {
                setDisplayLabel(NLS.getString("nbEnclosure.integrated", getLabel()));
            }
            else {
                setDisplayLabel(NLS.getString("nbEnclosure.docked", getLabel()));
            }
        }
    }

    /** Returns true if this is the base enclosure. */
    public boolean isBaseEnclosure()
    {
        return BASE_ID.equals(getId());
    }

    /** Returns the parent varid. */
    public String getParentVarId()
    {
        String parent = null;
        VaridType varid = (VaridType)get(SLOT_PARENT_ENC);
        if (varid != null) {
            parent = varid.getStringValue();
        }
        return parent;
    }

    /** Returns true if the pod is in an disconnected state. */
    public boolean isDisconnected()
    {
        return (getState() == DISCONNECTED);
    }

    /** Returns true if the pod is in an error state. */
    public boolean isError()
    {
        return (getState() == ERROR);
    }

    /** Returns true if the pod is in an normal state. */
    public boolean isNormal()
    {
        return (getState() == NORMAL);
    }

    /** Returns true if there is location data for this enclosure. */
    public boolean isLocationData()
    {
        return get("nbLocationData") != null;
    }

    /** Returns the location data struct. */
    public LocationData getLocationData()
    {
        // Built lazily once from the struct and then cached; later changes to the slot are not
        // seen through this getter.
        if (_locationData == null) {
            StructType struct = (StructType)get("nbLocationData");
            if (struct != null) {
                _locationData = new LocationData(struct);
            }
        }
        return _locationData;
    }

    public void setLocationData(LocationData loc) {
        StructType struct = (StructType)get("nbLocationData");
        // Any existing location struct is removed before the new one is put; the cached
        // _locationData is reset so getLocationData() rebuilds it from the new struct.
        if (struct != null) {
            remove("nbLocationData");
        }
        put("nbLocationData", loc.getStruct());
        _locationData = null;
    }

    /** Return the enclosure id that this enclosure is docked to. */
    public String getDockedToEnclosureId()
    {
        return getStringValue(SLOT_DOCKED_TO_ENC_ID);
    }

    /** Return the folder id that contains all the enclosure's devices. */
    public String getEncFolderId()
    {
        return getStringValue(SLOT_ENC_FOLDER_ID);
    }

    /** Return true if this device supports integrated mode.. */
    public boolean isIntegratedSupported()
    {
        return get(SLOT_IS_INTEGRATED_POD) != null;
    }

    /** Return if the device is integrated into a Sensor watcher. */
    public boolean isIntegrated()
    {
        boolean rc = false;
        BoolType integrated = (BoolType)get(SLOT_IS_INTEGRATED_POD);
        if (integrated != null) {
            rc = integrated.getValue();
        }
        return rc;
    }

    /** Returns true if the enclosure is docked to another enclosure. */
    public boolean isDocked()
    {
        return get(SLOT_DOCKED_TO_ENC_ID) != null;
    }

    /** Returns true if this is a Hawk or pseudo enclosure. The pseudo enc is not a real pod but just a pseudo one that is used to hold devices. */
    public boolean isHawk()
    {
        String path = getClassPath();
        // A pseudo enclosure counts as a Hawk as well.
        return path.endsWith("/nbHawkEnc") || path.endsWith("/nbPseudoEnc");
    }

    /** Returns true if this is an Owl enclosure. */
    public boolean isOwl()
    {
        String path = getClassPath();
        return path.endsWith("/nbOwlEnc");
    }

    /** Return real icon to use for object. */
    public String getIconName()
    {
        String rc = null;
        StringListType list = (StringListType)get("nbEncMenuIcons");
        if (list != null) {
            int val = getState();
            // HACK: return errored icon when and if there is an error status.
            if (val != DISCONNECTED && val != UPGRADE && getStringValue(NbEnclosure.SLOT_ERROR_STATUS) != null) {
                val = NbEnclosure.ERROR;
            }
            // An out-of-range state or a short icon list yields the literal name "null" rather
            // than an exception, so the result is never null while the list exists.
            String icon = val < list.size() && val >= 0 ? list.get(val).getStringValue() : "null";
            rc = "/menu-images/" + icon;
        }
        return rc;
    }

    /** Return normal state icon. */
    public String getNormalIconName()
    {
        String rc = null;
        StringListType list = (StringListType)get("nbEncMenuIcons");
        if (list != null) {
            int val = NbEnclosure.NORMAL;
            // NORMAL is 2, so a list with fewer than three entries gives "/menu-images/null".
            String icon = val < list.size() && val >= 0 ? list.get(val).getStringValue() : "null";
            rc = "/menu-images/" + icon;
        }
        return rc;
    }

    /** Return the different icons names as string array for the device. */
    public String[] getIconNames()
    {
        String[] rc = null;
        StringListType list = (StringListType)get("nbEncMenuIcons");
        if (list != null) {
            rc = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // i is always below list.size() inside this loop, so the "null" fallback is never
                // taken here.
                String icon = i < list.size() ? list.get(i).getStringValue() : "null";
                rc[i] = "/menu-images/" + icon;
            }
        }
        return rc;
    }

    /** Return NBC icon to use for object. */
    public String getNBCIconName()
    {
        String rc = null;
        String icon = getStringValue(SLOT_NBC_ICON);
        if (icon != null) {
            rc = "/menu-images/" + icon;
        }
        return rc;
    }

    /** Return the product data */
    public StructType getProductData()
    {
        return (StructType) get(SLOT_PRODUCT_DATA);
    }

    /**
     * Returns a String attribute from product data struct.
     * If not found, returns null.
     */
    public String getProductString(String key)
    {
        String val = null;
        StructType data = getProductData();
        if (data != null) {
            val = data.getStringValue(key);
        }
        return val;
    }

    /** Returns the physical serial number of the enclosure. */
    public String getEnclosureSerial()
    {
        // The dedicated serial slot wins over the product-data serial.
        StringType serial = (StringType)get(SLOT_SERIAL_NUM);
        if (serial != null) {
            return serial.getStringValue();
        }
        else {
            return getProductString(SERIAL_NUM_KEY);
        }
    }

    /**
     * Set the mass configuration label for this enclosure. This label is only used
     * by the mass configuration GUI dialog tables.
     */
    public void setMassConfigLabel(String label)
    {
        _massConfigLabel = label;
    }

    /** Returns true if this device supports the unplugged severity slot. */
    public boolean isUnplugSeveritySupported()
    {
        return get(SLOT_UNPLUG_SEV) != null;
    }

    /** Returns the severity reported when this device is unplugged. */
    public Severity getUnplugSeverity()
    {
        // A missing slot reports ERROR, not NONE.
        Severity rc = Severity.ERROR;
        Int32Type slot = (Int32Type)get(SLOT_UNPLUG_SEV);
        if (slot != null) {
            int val = slot.intValue();
            // -2 is the stored encoding for "no severity"; setUnplugSeverity writes the same
            // value, so the two methods must change together.
            if (val == -2) {
                rc = Severity.NONE;
            }
            else {
                rc = Severity.getInstance(val);
            }
        }
        return rc;
    }

    /** Set the severity of the unplugged value. */
    public void setUnplugSeverity(Severity sev) {
        // sev must not be null; NONE is written as -2 so it can be told apart from real severity
        // values.
        if (sev.equals(Severity.NONE)) {
            put(SLOT_UNPLUG_SEV, new Int32Type(-2));
        } else {
            put(SLOT_UNPLUG_SEV, new Int32Type(sev.intValue()));
        }
    }

    /** Returns true if this device supports the unplugged profile slot. */
    public boolean isUnplugProfileSupported()
    {
        return get(SLOT_UNPLUG_PROFILE) != null;
    }

    /** Returns the VarID of the error profile used when this device is unplugged. */
    public String getUnplugProfile()
    {
        String rc = null;
        VaridType varid = (VaridType)get(SLOT_UNPLUG_PROFILE);
        if (varid != null) {
            rc = varid.getStringValue();
        }

        return rc;
    }

    /** Set the profile the user wants to use to when the device is unavailable. */
    public void setUnplugProfile(String varId) {
        put(SLOT_UNPLUG_PROFILE, new VaridType(varId));
    }

    public String toString()
    {
        if (_massConfigLabel == null) {
            return super.toString();
        }
        else {
            return _massConfigLabel;
        }
    }

    public int getState()
    {
        // The value must be a UInt32Type; a null value (e.g. the protected no-arg constructor
        // before parsing) throws NullPointerException here, which also breaks the is*State checks.
        UInt32Type type = (UInt32Type)getValue();
        return (int)type.getValue();
    }

    /**
     * Get the id of the configuration to remotely monitor the
     * enclosure.
     */
    public String getRmtLinkCfgId()
    {
        return getStringValue(SLOT_REMOTE_CONFIG);
    }

    /** Get the actual enclosure id of the remotely linked device. */
    public String getRmtEnclosureId()
    {
        return getStringValue(SLOT_REMOTE_ENCID);
    }

    /** Get the mac address from an enclosure that is remotely linked. */
    public String getRmtMacAddress()
    {
        return getStringValue(SLOT_REMOTE_HOST_SERIAL);
    }

    /** Returns true if the enclosure is a remote enclosure. */
    public boolean isRemote()
    {
        return get(SLOT_REMOTE_ENCID) != null;
    }

    /**
     * Returns the link info, such as MAC and port number of the
     * remote device, or null if none was set.
     */
    public String getLinkInfo()
    {
        return _linkInfo;
    }

    /**
     * Sets the link info, such as MAC and port number of the
     * remote device.
     */
    public void setLinkInfo(String linkInfo)
    {
        _linkInfo = linkInfo;
    }

    /**
     * If there is link info, appends that to the display label.
     */
    public String getDisplayLabel()
    {
        if (_linkInfo == null)
        {
            return super.getDisplayLabel();
        }
        else
        {
            // The link info is appended straight after the label with no separator, so any spacing
            // must be part of the link info itself.
            return super.getDisplayLabel() + _linkInfo;
        }
    }

    /**
     * Get the startup time for the pod.
     * Will return -1 if the property does not exist or not applicable.
     */
    public long getStartupTime()
    {
        long startuptime = -1;
        // Only the base enclosure reports a startup time; every other enclosure returns -1 even if
        // the slot exists.
        if (isBaseEnclosure())
        {
            UtcType ut = (UtcType)get(SLOT_STARTUP_TIME);
            if (ut != null)
            {
                startuptime = ut.getValue();
            }
        }
        return startuptime;
    }

    /** Returns true if this device supports audible alarms. */
    public boolean supportsAudibleAlarm()
    {
        return (get(SLOT_ALARM_OPTIONS) != null);
    }

    /** Get the list of audible severities for this device. */
    public String[] getStatusAlarmSeverities()
    {
        String[] rc = null;
        StructType struct = (StructType)get(SLOT_ALARM_OPTIONS);
        if (struct != null) {
            NlsStringListType list = (NlsStringListType)struct.get(FIELD_SEVERITIES);
            if (list != null) {
                rc = list.toStringArray();
            }
        }
        return rc;
    }

    /** Get the list of audible alarms for this device. */
    public String[] getStatusAlarmSounds()
    {
        String[] rc = null;
        StructType struct = (StructType)get(SLOT_ALARM_OPTIONS);
        if (struct != null) {
            NlsStringListType list = (NlsStringListType)struct.get(FIELD_ALARM_SOUNDS);
            if (list != null) {
                rc = list.toStringArray();
            }
        }
        return rc;
    }

    /** Get the current alarm index for the device. */
    public int getStatusAlarmIndex(int severity)
    {
        int rc = 0;
        StructType struct = (StructType)get(SLOT_ALARM_CONFIG);
        if (struct != null) {
            // Field names are the prefix plus the severity number, e.g. severity 3 reads
            // "severity_3"; a missing field gives index 0.
            Int32Type field = (Int32Type)struct.get(FIELD_ALARM_SEVERITY + severity);
            if (field != null) {
                rc = field.intValue();
            }
        }
        return rc;
    }

    /** Set the alarm index. */
    public void setStatusAlarmIndex(int severity, int alarmIndex)
    {
        StructType struct = (StructType)get(SLOT_ALARM_CONFIG);
        // A new struct is created when none exists, and the struct is put back so the change is
        // stored in the slot either way.
        if (struct == null) {
            struct = new StructType();
        }
        struct.put(FIELD_ALARM_SEVERITY + severity, new Int32Type(alarmIndex));
        put(SLOT_ALARM_CONFIG, struct);
    }

    /** Test the setting of the specified alarm index. */
    public void setStatusAlarmTest(int alarmIndex)
    {
        put(SLOT_ALARM_TEST, new Int32Type(alarmIndex));
    }

    /** Returns true if these devices report that the generate UPS SHUTDOWN event.
     *  This is not an indication of whether the device is part of the shutdown.
     */
    public boolean supportsIncludeUPSShutdown()
    {
        return get(SLOT_UPS_SHUTDOWN) != null;
    }

    public boolean isIncludeUPSShutdown()
    {
        boolean rc = false;
        BoolType data = (BoolType)get(SLOT_UPS_SHUTDOWN);
        if (data != null) {
            rc = data.getValue();
        }
        return rc;
    }

    public void setIncludeUPSShutdown(boolean includeUPSShutdown)
    {
        put(SLOT_UPS_SHUTDOWN, BoolType.valueOf(includeUPSShutdown));
    }

    /**
     * Returns the object id of the profile applied to the UPS shutdown event.
     * Always null for this enclosure.
     */
    public String getConfigObjectVarId()
    {
        return null;
    }

    /**
     * Get the time in milliseconds in which the last scan was completed.
     * It may be that the scan time does not exist, in which case -1
     * is returned.
     */
    public long getLastScanTime()
    {
        long scanTime = -1;
        UtcType st = (UtcType)this.get(SLOT_LAST_SCAN_TIME);
        if (st != null)
        {
            // Need to convert from seconds to milliseconds
            // Obtaining more accuracy is not possible at this
            // time.
            scanTime = st.getValue() * 1000;
        }
        return scanTime;
    }

    /**
     * Get the icon name for use in the web client.
     * 
     */
    public String getWebClientIconName()
    {
        String iconName = this.getString("nbIcon");
        
        if (iconName != null)
            iconName = "/imgs/" + iconName;
        else
            iconName = "/imgs/pods/sp155.png"; // Pseudo pod
        
        return iconName;
    }
}
