// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Alert, an alert a device raised, as the central server keeps it.
package com.apc.varlib.model.alert;

import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.PersistentImpl;
import com.calvator.parser.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert, kept in slots under its global id (the guid). Its clips (pictures and sound recorded
 * around it) come with it.
 */
public class Alert extends PersistentImpl<nbVarValue>
{
    public static final String SLOT_DEVICE_ID = "deviceId";
    public static final String SLOT_SENSOR_GUID = "sensorGuid";
    public static final String SLOT_SENSOR_LABEL = "sensorLabel";
    public static final String SLOT_TYPE = "type";
    public static final String SLOT_SEVERITY = "severity";
    public static final String SLOT_DESCRIPTION = "description";
    public static final String SLOT_START_TIME = "startTime";
    public static final String SLOT_RESOLVED = "resolved";
    public static final String SLOT_RESOLVE_TIME = "resolveTime";
    public static final String SLOT_MANUALLY_RESOLVABLE = "manuallyResolvable";
    public static final String SLOT_MANUALLY_RESOLVED = "manuallyResolved";
    public static final String SLOT_MANUAL_RESOLVE_NOTE = "manualResolveNote";
    public static final String SLOT_MANUAL_RESOLVE_USER = "manualResolveUser";
    public static final String SLOT_HAS_PICTURES = "hasPictures";
    public static final String SLOT_HAS_SOUND = "hasSound";
    public static final String SLOT_HAS_MAPS = "hasMaps";
    public static final String SLOT_USER_URL = "userUrl";
    public static final String SLOT_USER_DESCRIPTION = "userDescription";
    public static final String SLOT_LATITUDE_LONGITUDE = "latitudeAndLongitude";

    private List<AlertClip> _clips = new ArrayList<AlertClip>();

    public String getGuid()
    {
        return getId();
    }

    public String getDeviceId()
    {
        return getString(SLOT_DEVICE_ID);
    }

    /** @return the global id of the sensor that raised the alert */
    public String getSensorGuid()
    {
        return getString(SLOT_SENSOR_GUID);
    }

    public String getSensorLabel()
    {
        return getString(SLOT_SENSOR_LABEL);
    }

    public String getType()
    {
        return getString(SLOT_TYPE);
    }

    public Severity getSeverity()
    {
        return get(SLOT_SEVERITY) == null ? Severity.NONE : Severity.getInstance(getInt(SLOT_SEVERITY));
    }

    public String getDescription()
    {
        return getString(SLOT_DESCRIPTION);
    }

    public long getStartTimeInMillis()
    {
        return getLong(SLOT_START_TIME);
    }

    public boolean isResolved()
    {
        return getBool(SLOT_RESOLVED);
    }

    public long getResolveTimeInMillis()
    {
        return getLong(SLOT_RESOLVE_TIME);
    }

    /** @return true if the user may resolve the alert himself */
    public boolean isManuallyResolvable()
    {
        return getBool(SLOT_MANUALLY_RESOLVABLE);
    }

    public boolean isManuallyResolved()
    {
        return getBool(SLOT_MANUALLY_RESOLVED);
    }

    public String getManualResolveNote()
    {
        return getString(SLOT_MANUAL_RESOLVE_NOTE);
    }

    public void setManualResolveNote(String note)
    {
        putString(SLOT_MANUAL_RESOLVE_NOTE, note);
    }

    public String getManualResolveUser()
    {
        return getString(SLOT_MANUAL_RESOLVE_USER);
    }

    public void setManualResolveUser(String user)
    {
        putString(SLOT_MANUAL_RESOLVE_USER, user);
    }

    public boolean hasPictures()
    {
        return getBool(SLOT_HAS_PICTURES);
    }

    public void setPictures(boolean hasPictures)
    {
        putBool(SLOT_HAS_PICTURES, hasPictures);
    }

    public boolean hasSound()
    {
        return getBool(SLOT_HAS_SOUND);
    }

    public void setSound(boolean hasSound)
    {
        putBool(SLOT_HAS_SOUND, hasSound);
    }

    public boolean hasMaps()
    {
        return getBool(SLOT_HAS_MAPS);
    }

    public List<AlertClip> getClips()
    {
        return _clips;
    }

    public String getUserUrl()
    {
        return getString(SLOT_USER_URL);
    }

    public String getUserDescription()
    {
        return getString(SLOT_USER_DESCRIPTION);
    }

    public String getLatitudeAndLongitude()
    {
        return getString(SLOT_LATITUDE_LONGITUDE);
    }

    private long getLong(String slot)
    {
        nbVarInt64 v = (nbVarInt64)get(slot);
        return v == null ? 0 : v.getValue();
    }
}
