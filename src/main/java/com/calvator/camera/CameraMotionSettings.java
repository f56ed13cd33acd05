/*
 * Holds the motion detection configuration read from the camera's "nbCameraMotionCfg" struct: an
 * enable flag, sensitivity, motion size, custom sensitivity, custom threshold blocks, an outline
 * flag and a byte mask. The copy constructor makes a separate mask array, while setMask and
 * getMask share the caller's array. toStruct writes every field back, with the numbers as UInt32
 * and the mask as OctetType. When the struct is absent, the camera constructor leaves every number
 * at zero and the mask null.
 */
package com.calvator.camera;

import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;

/**
 * <code>CameraMotionSettings</code> is a container for the motion detection
 * feature settings.  It is also a conduit for converting the camera motion
 * detection data of the device to the network protocol form.
 */
public class CameraMotionSettings {

    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_MOTIONMASK = "motionmask";
    private static final String FIELD_MOTIONSIZE = "motionsize";
    private static final String FIELD_SENSITIVITY = "sensitivity";
    private static final String FIELD_SHOWOUTLINE = "showoutline";

    private static final String FIELD_CUSTOM_SENSITIVITY = "custom_sensitivity";
    private static final String FIELD_CUSTOM_THRESHOLDBLOCKS = "custom_thresholdblocks";

    private boolean _enabled;
    /**
     * setMask stores and getMask returns this same array reference, so clearMask also zeroes any
     * array the caller passed in or obtained.
     */
    private byte[] _mask;

    private int _motionSize;
    private int _sensitivity;
    private int _custom_blocks;
    private int _custom_sensitivity;

    private boolean _outline;

    public CameraMotionSettings() {
    }

    public CameraMotionSettings (NbCamera camera) {
        StructType struct = (StructType) camera.get ("nbCameraMotionCfg");
        if (struct != null) {
            setEnabled (struct.getBoolean (FIELD_ENABLED));
            setSensitivity (struct.getInt (FIELD_SENSITIVITY));
            setCustomSensitivity (struct.getInt (FIELD_CUSTOM_SENSITIVITY));
            setShowOutline(struct.getBoolean (FIELD_SHOWOUTLINE));
            setMotionSize (struct.getInt (FIELD_MOTIONSIZE));
            setThresholdBlocks (struct.getInt (FIELD_CUSTOM_THRESHOLDBLOCKS));

            // A missing mask is replaced by one zero byte so that toStruct still has an array to
            // wrap.
            OctetType mask = (OctetType) struct.get (FIELD_MOTIONMASK);
            if (mask != null) {
                setMask (mask.getValue());
            }
            else {
                /// Mask is not set or is missing, set a reasonable default.
                byte [] m = new byte [1];
                m[0] = (byte) 0;
                setMask (m);
            }
        }
    }

    /** Creates a deep-copy of the specified <code>CameraMotionSettings</code> object. */
    public CameraMotionSettings (CameraMotionSettings settings) {
        // A null source yields the same values as a copy of a source whose mask has no nonzero
        // byte.
        if (settings != null) {
            _enabled = settings.isEnabled();
            _motionSize = settings.getMotionSize();
            _sensitivity = settings.getSensitivity();
            _custom_blocks = settings.getThresholdBlocks();
            _custom_sensitivity = settings.getCustomSensitivity();
            _outline = settings.isShowOutline();

            // Only masks with a nonzero byte are copied; any other mask collapses to a single
            // zero byte, whatever its length.
            if (settings.isMaskSet()) {
                byte[] mask = settings.getMask();
                _mask = new byte[mask.length];
                // Copying here means that clearMask or later edits on either object leave the
                // other object's mask unchanged.
                System.arraycopy (mask, 0, _mask, 0, mask.length);
            }
            else {
                /// Mask is not set, set a reasonable default.
                _mask = new byte [1];
                _mask[0] = (byte) 0;
            }
        }
        else {
            /// Creates reasonable defaults when no data is specified.
            _enabled = false;
            // These fields already default to these values; the assignments state the defaults
            // explicitly, and the mask line is the one that differs from a null default.
            _motionSize = 0;
            _sensitivity = 0;
            _custom_blocks = 0;
            _custom_sensitivity = 0;
            _outline = false;
            _mask = new byte [1];
            _mask[0] = (byte) 0;
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled (boolean v) {
        _enabled = v;
    }

    public int getSensitivity() {
        return _sensitivity;
    }

    public void setSensitivity (int v) {
        _sensitivity = v;
    }

    public int getMotionSize() {
        return _motionSize;
    }

    public void setMotionSize (int v) {
        _motionSize = v;
    }

    public int getCustomSensitivity() {
        return _custom_sensitivity;
    }

    public void setCustomSensitivity (int v) {
        _custom_sensitivity = v;
    }

    public int getThresholdBlocks() {
        return _custom_blocks;
    }

    public void setThresholdBlocks (int v) {
        _custom_blocks = v;
    }

    public boolean isShowOutline() {
        return _outline;
    }

    public void setShowOutline (boolean v) {
        _outline = v;
    }

    public byte[] getMask() {
        return _mask;
    }

    public void setMask (byte[] v) {
        _mask = v;
    }

    /**
     * Any nonzero byte, including values of 0x80 and above, counts as set.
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
     * Zeroes the bytes in place and keeps the array length; a null mask is left null.
     */
    public void clearMask() {
        if (_mask != null)
            for (int i = 0; i < _mask.length; i++)
                _mask[i] = (byte) 0;
    }


    /**
     * The enabled and outline flags go out as booleans; the other four values are written as
     * UInt32 fields named after the constants that were read.
     */
    public StructType toStruct() {
        StructType struct = new StructType();
        struct.putBool (FIELD_ENABLED, isEnabled());
        struct.setUInt32 (FIELD_SENSITIVITY, getSensitivity());
        struct.setUInt32 (FIELD_MOTIONSIZE, getMotionSize());
        struct.setUInt32 (FIELD_CUSTOM_SENSITIVITY, getCustomSensitivity());
        struct.setUInt32 (FIELD_CUSTOM_THRESHOLDBLOCKS, getThresholdBlocks());
        struct.putBool (FIELD_SHOWOUTLINE, isShowOutline());
        // getMask's array is handed to OctetType as it stands, so after the camera constructor
        // with no struct this is a null mask.
        struct.put (FIELD_MOTIONMASK, new OctetType (getMask()));
        return struct;
    }
}
