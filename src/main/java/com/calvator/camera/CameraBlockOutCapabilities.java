/*
 * Holds the block-out capability of a camera: the capture mode that block-out works in and the
 * size of one block-out patch. The camera constructor reads these from the camera's
 * "nbCameraBlockOutCap" struct. toStruct writes the patch resolution and the stored mode index
 * back into a new StructType. The mode index is kept only for toStruct, and setMode does not
 * change it.
 */
package com.calvator.camera;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;

import java.awt.Dimension;

public class CameraBlockOutCapabilities {

    private static final String FIELD_MODEINDEX = "modeindex";
    private static final String FIELD_PATCH_XRES = "patch_xres";
    private static final String FIELD_PATCH_YRES = "patch_yres";

    private int _modeIndex;
    private Dimension _patchSize;
    private CameraMode _mode;

    public CameraBlockOutCapabilities() {
    }

    public CameraBlockOutCapabilities(NbCamera camera) {
        StructType struct = (StructType) camera.get("nbCameraBlockOutCap");
        if (struct != null) {
            _modeIndex = struct.getInt(FIELD_MODEINDEX);
            // The index is first turned into a mode id string, and that id is then passed to a
            // second getMode overload whose result is stored as the CameraMode.
            _mode = camera.getMode(camera.getMode(_modeIndex));
            setPatchSize(struct.getInt(FIELD_PATCH_XRES), struct.getInt(FIELD_PATCH_YRES));
        }
        else {
            // -1 marks that the camera reported no block-out capability; in this case the mode and
            // patch size stay null.
            _modeIndex = -1;
        }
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

    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        CameraBlockOutCapabilities other = (CameraBlockOutCapabilities) obj;
        // Only mode and patch size take part, and CameraMode equality compares resolution alone,
        // so the mode index has no effect.
        return getMode().equals(other.getMode())
            && getPatchSize().equals(other.getPatchSize());
    }

    public String toString() {
        return "mode = " + getMode() + "; patch size = " + getPatchSize();
    }

     /** Returns a <code>StructType</code> object representation of this <code>CameraBlockOutCapabilities</code> object. */
    public StructType toStruct() {
        StructType struct = new StructType();
        Dimension patch = getPatchSize();
        struct.setUInt32(FIELD_PATCH_XRES, patch.width);
        struct.setUInt32(FIELD_PATCH_YRES, patch.height);
        // This is the index read at construction: -1 when the struct was absent, and 0 after the
        // no-argument constructor.
        struct.setUInt32(FIELD_MODEINDEX, _modeIndex);
        return struct;
    }

}
