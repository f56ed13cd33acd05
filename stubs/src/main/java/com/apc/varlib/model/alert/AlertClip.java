// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// AlertClip, the pictures (and sound) a camera recorded around an alert.
package com.apc.varlib.model.alert;

import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.impl.LabeledPersistentImpl;

public class AlertClip extends LabeledPersistentImpl<nbVarValue>
{
    public static final String SLOT_DEVICE_ID = "deviceId";
    public static final String SLOT_TIME = "time";
    public static final String SLOT_ALERT_GUID = "alertGuid";
    public static final String SLOT_CAMERA_VAR_ID = "cameraVarId";
    public static final String SLOT_WIDTH = "width";
    public static final String SLOT_HEIGHT = "height";
    public static final String SLOT_HAS_SIGNATURE = "hasSignature";

    public String getDeviceId()
    {
        return getString(SLOT_DEVICE_ID);
    }

    /** @return the time of the alert the clip belongs to */
    public long getTime()
    {
        nbVarInt64 v = (nbVarInt64)get(SLOT_TIME);
        return v == null ? 0 : v.getValue();
    }

    public String getAlertGuid()
    {
        return getString(SLOT_ALERT_GUID);
    }

    /** @return the variable id of the camera on its appliance */
    public String getCameraVarId()
    {
        return getString(SLOT_CAMERA_VAR_ID);
    }

    public int getWidth()
    {
        return getInt(SLOT_WIDTH);
    }

    public int getHeight()
    {
        return getInt(SLOT_HEIGHT);
    }

    /** @return true if the clip's pictures are signed */
    public boolean hasSignature()
    {
        return getBool(SLOT_HAS_SIGNATURE);
    }
}
