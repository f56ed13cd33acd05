/*
 * Reads the camera's "nbCameraMotionCap" struct into a motion detection grid mode, a patch size,
 * outline and analytics flags, an analytic behaviors list, and a block-out flag. isSupported
 * records only whether that struct was present. toStruct writes the grid size, patch size, flags
 * and behaviors back into a new StructType, but not the block-out flag.
 */
package com.calvator.camera;

import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;

import java.awt.Dimension;

/** <code>CameraMotionCapabilities</code> is a container for the camera's
 * motion detection capabilities.
 */
public class CameraMotionCapabilities {

    private static final String FIELD_MOTION_XRES = "motion_xres";
    private static final String FIELD_MOTION_YRES = "motion_yres";
    private static final String FIELD_PATCH_XRES = "patch_xres";
    private static final String FIELD_PATCH_YRES = "patch_yres";
    private static final String FIELD_ANALYTICS = "analyticssupported";
    private static final String FIELD_ANALYTICS_ENABLED = "analyticsenabled";
    private static final String FIELD_ANALYTIC_BEHAVIORS  = "analyticbehaviors";
    private static final String FIELD_OUTLINE = "outlinesupported";
    /**
     * Only the presence of this field is checked; its value is never read.
     */
    public static final String FIELD_BLOCKOUT_LICENSED = "blockoutislicensed";
    
    private CameraMode _mode;
    private Dimension _patchSize;
    private boolean _isOutlineSupported;
    private boolean _blockoutCapable;
    private boolean _isSupported;
    private boolean _isAnalyticsSupported;
    private boolean _isAnalyticsEnabled;
    private ListType _behaviors;

    public CameraMotionCapabilities() {
    }

    public CameraMotionCapabilities(NbCamera camera) {
        StructType struct = (StructType) camera.get("nbCameraMotionCap");
        if (struct != null) {
            int width = struct.getInt (FIELD_MOTION_XRES);
            int height = struct.getInt (FIELD_MOTION_YRES);
            Dimension size = new Dimension (width, height);
            // Finds the camera mode whose resolution matches the motion grid and takes its id. The
            // label is built from the numbers instead, for example "352x240".
            int modeIndex = camera.getModeResolutionIndex (size);
            String mode = camera.getMode (modeIndex);

            // Block-out counts as available as soon as the licensed field exists, whatever value
            // it holds.
            _blockoutCapable = (struct.get(FIELD_BLOCKOUT_LICENSED) != null);
            setMode (new CameraMode (mode, width + "x" + height, width, height));
            setPatchSize (struct.getInt (FIELD_PATCH_XRES), struct.getInt (FIELD_PATCH_YRES));
            setOutlineSupported (struct.getBoolean (FIELD_OUTLINE));
            setAnalyticsSupported (struct.getBoolean (FIELD_ANALYTICS));
            setAnalyticsEnabled(struct.getBoolean (FIELD_ANALYTICS_ENABLED));
            _behaviors = (ListType) struct.get (FIELD_ANALYTIC_BEHAVIORS);
        }
        // This is set in both cases; when it is false, the mode and patch size stay null.
        _isSupported = (struct != null);
    }

    public boolean isSupported() {
        return _isSupported;
    }

    public CameraMode getMode() {
        return _mode;
    }

    public void setMode (CameraMode mode) {
        _mode = mode;
    }

    public Dimension getPatchSize() {
        return _patchSize;
    }

    public void setPatchSize (int width, int height) {
        _patchSize = new Dimension(width, height);
    }

    public void setPatchSize (Dimension size) {
        _patchSize = size;
    }

    public boolean isOutlineSupported() {
        return _isOutlineSupported;
    }

    public void setOutlineSupported(boolean v) {
        _isOutlineSupported = v;
    }

    public boolean isAnalyticsEnabled() {
        return _isAnalyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean v) {
        _isAnalyticsEnabled = v;
    }

    public boolean isAnalyticsSupported() {
        return _isAnalyticsSupported;
    }

    public void setAnalyticsSupported(boolean v) {
        _isAnalyticsSupported = v;
    }

    public void setBehaviors(ListType behaviors) {
        _behaviors = behaviors;
    }

    public ListType getBehaviors() {
        return _behaviors;
    }

    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        CameraMotionCapabilities other = (CameraMotionCapabilities) obj;

        // Two instances that both lack a mode are never equal. Analytics flags and behaviors are
        // not compared.
        if (getMode() == null || other == null || other.getMode() == null) {
            return false;
        }
        return getMode().equals (other.getMode())
            && getPatchSize().equals (other.getPatchSize())
            && isOutlineSupported() == other.isOutlineSupported();
    }

    public String toString() {
        return "mode = " + getMode() + "; patch size = " + getPatchSize() + "; outline = " + isOutlineSupported() + "; ";
    }

    /** Returns a <code>StructType</code> object representation of this <code>CameraMotionCapabilities</code> object. */
    public StructType toStruct() {
        StructType struct = new StructType();
        // The grid size comes from the mode's resolution, so the mode and the patch size must both
        // be set before this is called.
        Dimension size = getMode().getSize();
        Dimension patch = getPatchSize();
        struct.setUInt32(FIELD_MOTION_XRES, size.width);
        struct.setUInt32(FIELD_MOTION_YRES, size.height);
        struct.setUInt32(FIELD_PATCH_XRES, patch.width);
        struct.setUInt32(FIELD_PATCH_YRES, patch.height);
        struct.putBool(FIELD_OUTLINE, isOutlineSupported());
        struct.putBool(FIELD_ANALYTICS, isAnalyticsSupported());
        struct.putBool(FIELD_ANALYTICS_ENABLED, isAnalyticsEnabled());
        struct.put(FIELD_ANALYTIC_BEHAVIORS, getBehaviors());
        return struct;
    }

    public boolean isBlockoutCapable() {
        return _blockoutCapable;
    }
}
