package com.calvator.camera;

import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;

/**
 * <code>CameraBlockOutSettings</code> is a container for the block-out feature
 * settings.  It is also a conduit for converting the camera block-out data of
 * the device to the network protocol form.
 */
public class CameraBlockOutSettings {

    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_BLOCKMASK = "blockmask";

    /**
     * Block-out starts enabled, so a struct without an "enabled" field leaves the feature on.
     */
    private boolean _enabled = true;
    private byte[] _mask;

    public CameraBlockOutSettings() {
    }

    /**
     * Reads the device block-out configuration; each field that is missing keeps its default.
     */
    public CameraBlockOutSettings(NbCamera camera) {
        StructType struct = (StructType) camera.get("nbCameraBlockOutCfg");
        if (struct != null) {
            if (struct.get(FIELD_ENABLED) != null) {
                setEnabled(struct.getBoolean(FIELD_ENABLED));
        }
            OctetType mask = (OctetType) struct.get(FIELD_BLOCKMASK);
            if (mask != null) {
                setMask(mask.getValue());
            }
        }
        else {
            // With no configuration, a one-byte mask stands in so that getMask never returns null
            // here.
            _mask = new byte[1];
        }
    }

    /** Creates a deep-copy of the specified <code>CameraBlockOutSettings</code> object. */
    public CameraBlockOutSettings (CameraBlockOutSettings settings) {
        _enabled = settings.isEnabled();
        byte[] mask = settings.getMask();
        _mask = new byte[mask.length];
        System.arraycopy(mask, 0, _mask, 0, mask.length);
    }

    public void setEnabled(boolean b) {
        _enabled = b;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public byte[] getMask() {
        return _mask;
    }

    public void setMask(byte[] v) {
        _mask = v;
    }

    /**
     * Any non-zero byte, including one with its high bit set, counts as set here.
     */
    public boolean isMaskSet() {
        if (_mask != null) {
            for (int i = 0; i < _mask.length; i++) {
                if (_mask [i] != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Zeroes the mask in place, which also changes any array shared through getMask or setMask.
     */
    public void clearMask() {
        if (_mask != null)
            for (int i = 0; i < _mask.length; i++)
                _mask[i] = (byte) 0;
    }

    public StructType toStruct() {
        StructType struct = new StructType();
        struct.putBool(FIELD_ENABLED, isEnabled());
        struct.put(FIELD_BLOCKMASK, new OctetType(getMask()));
        return struct;
    }
}
