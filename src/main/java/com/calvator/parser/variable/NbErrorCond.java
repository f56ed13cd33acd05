package com.calvator.parser.variable;

import com.calvator.parser.Severity;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UtcMsecType;
import com.calvator.parser.datatype.VaridListType;

import java.util.Date;
import java.util.HashMap;

/**
 * Class representing an error condition.
 *
 */

public class NbErrorCond extends Variable
{
    /** The device id that this error condition is for. */
    private static final String SLOT_ENC_ID = "nbEncID";
    /** The device id that this error condition is for. */
    private static final String SLOT_PORT_ID = "nbPortID";
    /** The device id that this error condition is for. */
    private static final String SLOT_SENSOR_ID = "nbSensorID";
    private static final String SLOT_ERROR_RESOLVED = "nbErrorResolved";

    private static final String FIELD_ALERTPROFILE = "alertprofile";
    private static final String FIELD_CAMERALIST = "cameralist";
    private static final String FIELD_ERRORTYPE = "errortype";
    private static final String FIELD_RESOLVETIME = "resolvetime";
    private static final String FIELD_SEVERITY = "severity";
    private static final String FIELD_STARTTIME = "starttime";
    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_USER_URL = "user_url";
    private static final String FIELD_USER_DESC = "user_resp_desc";
    public static final String FIELD_MANUAL_RESOLVE = "manual_resolve";
    public static final String FIELD_MANUAL_RESOLVE_UID = "manual_resolve_uid";
    public static final String FIELD_MANUAL_RESOLVE_NOTE = "manual_resolve_note";

    /** The relevant sensors for this error. */
    public static final String RELEVANT_SENSORS = "relevant_sensors";
    
    private Severity _severity;

    protected NbErrorCond()
    {
    }

    public NbErrorCond(String varId)
    {
        super(varId, "/nbErrorCond");
        setValue(new StructType());
    }

    /** Returns true if there is a camera list for this error. */
    public boolean isCameraList()
    {
        boolean rc = false;
        VaridListType list = (VaridListType)getStruct().get(FIELD_CAMERALIST);
        if (list != null) {
            rc = list.size() > 0;
        }
        return rc;
    }

    /** Returns true if the error is resolved. */
    public boolean isResolved()
    {
        return getStruct().get(FIELD_RESOLVETIME) != null;
    }

    /** Returns the error type id. */
    public String getErrorTypeId()
    {
        return getStruct().getStringValue(FIELD_ERRORTYPE);
    }

    /** Returns the alert profile id. */
    public String getAlertProfileId()
    {
        return getStruct().getStringValue(FIELD_ALERTPROFILE);
    }

    /** Returns the start time of the error in milliseconds. */
    public long getStartTimeInMillis()
    {
        // since start time will always be in millis, use that type
        long rc = 0;
        UtcMsecType utc = (UtcMsecType)getStruct().get(FIELD_STARTTIME);
        if (utc != null) {
            rc = utc.getValue();
        }
        return rc;
    }

    /** Returns the start time of the error. */
    public Date getStartTime()
    {
        Date rc = null;
        long time = getStartTimeInMillis();
        // 0 means no start time, so the epoch itself is reported as null.
        if (time != 0) {
            rc = new Date(time);
        }
        return rc;
    }

    /** Returns the resolve time of the error in milliseconds. */
    public long getResolveTimeInMillis()
    {
        long rc = 0;
        UtcMsecType utc = (UtcMsecType)getStruct().get(FIELD_RESOLVETIME);
        if (utc != null) {
            rc = utc.getValue();
        }
        return rc;
    }

    /** Returns the resolve time of the error. */
    public Date getResolveTime()
    {
        Date rc = null;
        long time = getResolveTimeInMillis();
        if (time != 0) {
            rc = new Date(time);
        }
        return rc;
    }

    /** Returns the severity for this error. */
    public Severity getSeverity()
    {
        // The severity is parsed once and cached; later changes to the severity field are not
        // seen.
        if (_severity == null) {
            String sev = getStruct().getStringValue(FIELD_SEVERITY);
            _severity = Severity.getInstance(sev);
        }
        return _severity;
    }

    /** Returns the device id of where this error condition is occurring. */
    public String getDeviceId()
    {
        // The lookup order is sensor, then enclosure, then port, so the most specific device id
        // wins.
        String id = getStringValue(SLOT_SENSOR_ID);
        if (id != null) {
            return id;
        }
        else {
            id = getStringValue(SLOT_ENC_ID);
            if (id != null) {
                return id;
            }
            else {
                return getStringValue(SLOT_PORT_ID);
            }
        }
    }

    /** Returns the device id of where this error condition is occurring. */
    public String getEnclosureId()
    {
        return getStringValue(SLOT_ENC_ID);
    }

    /** Returns the device id of where this error condition is occurring. */
    public String getPortId()
    {
        return getStringValue(SLOT_PORT_ID);
    }

    /** Returns the device id of where this error condition is occurring. */
    public String getSensorId()
    {
        return getStringValue(SLOT_SENSOR_ID);
    }

    /** Returns the relevant action URL for the user handling error. */
    public String getUserURL()
    {
        return getStruct().getStringValue(FIELD_USER_URL);
    }
    
    /** Returns the relevant description for the user handling error. */
    public String getUserDescription()
    {
        ListType list = (ListType)getStruct().get(FIELD_USER_DESC);
        if (list != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                buf.append(list.get(i).getStringValue());
                buf.append('\n');
            }
            return buf.toString();
        }
        return null;
    }
    
    /** Returns the relevant sensors for this error as an id to value map */
    public HashMap getRelevantSensors()
    {
        StructType struct = (StructType)getStruct().get(RELEVANT_SENSORS);
        
        HashMap<String, DataType> relevantStruct = new HashMap<>();
        if (struct != null) {
            for (int i = 0; i < struct.size(); i++) {
                // Pairs are probed for indexes 0 through size-1; with two struct fields per pair,
                // this covers every pair, and missing ids are skipped.
                String id = struct.getString("id_" + i);  // keys are id_N / value_N pairs
                if (id != null) {
                    relevantStruct.put(id, struct.get("value_" + i));
                }
            }
        }
        return relevantStruct;
    }
    
    
    /** Returns true if there is GPS information about this error. */
    public boolean isGpsSupported()
    {
        return getStruct().get(FIELD_LATITUDE) != null;
    }

    /** Return the latitude where the error is taking place. */
    public double getLatitude()
    {
        return getStruct().getDouble(FIELD_LATITUDE);
    }

    /** Return the longitude where the error is taking place. */
    public double getLongitude()
    {
        return getStruct().getDouble(FIELD_LONGITUDE);
    }

    /** Returns true if the error can be manually resolved. */
    public boolean canManuallyResolve()
    {
        // Resolvable only when the field exists, it is not yet resolved, and the object is not
        // read-only.
        boolean rc = getStruct().get(FIELD_MANUAL_RESOLVE) != null;
        if (rc) {
            rc = !isManuallyResolved() && !isReadOnly();
        }
        return rc;
    }

    /** Returns true if the error has a manual resolve field. */
    public boolean hasManualField()
    {
        return getStruct().get(FIELD_MANUAL_RESOLVE) != null;
    }

    /**
     * Returns true if the error has been manually resolved.
     * This is only valid if hasManualField() returns true.
     */
    public boolean isManuallyResolved()
    {
        return getStruct().getBoolean(FIELD_MANUAL_RESOLVE);
    }

    /** Set the manually resolved field to resolved. */
    public void setManuallyResolved(boolean resolved)
    {
        getStruct().putBool(FIELD_MANUAL_RESOLVE, resolved);
    }

    /** Returns the UID of the user that manually resolved this error or null. */
    public String getResolvedUid()
    {
        return getStruct().getStringValue(FIELD_MANUAL_RESOLVE_UID);
    }

    /** Set the resolved user uid. */
    public void setResolvedUid(String uid)
    {
        getStruct().setString(FIELD_MANUAL_RESOLVE_UID, uid);
    }

    /** Set the resolve time if the error has been manually resolved. */
    public void setResolveTime(long value)
    {
        getStruct().put(FIELD_RESOLVETIME, new UtcMsecType(value));
    }

    /** Returns the resolved note, or null if it is empty. */
    public String getResolvedNote()
    {
        String note = getStruct().getStringValue(FIELD_MANUAL_RESOLVE_NOTE);
        if (note != null) {
            // null always becomes ""
            if (note.length() == 0) {
                note = null;
            }
        }
        return note;
    }

    /** Set the note for why the error was manually resolved. */
    public void setResolvedNote(String note)
    {
        getStruct().setString(FIELD_MANUAL_RESOLVE_NOTE, note);
    }

    /** Returns the value of the error resolved slot. */
    public boolean getErrorResolved() {
        return getBool(SLOT_ERROR_RESOLVED);
    }

    /** Sets the value of the error resolved slot. */
    public void setErrorResolved(boolean value) {
        putBool(SLOT_ERROR_RESOLVED, value);
    }
}
