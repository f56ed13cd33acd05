/*
 * Describes one capture mode by its id, display label and resolution, taken either from the
 * camera's mode table at an index or from explicit values. Ordering is by pixel area and equality
 * by resolution, so the id and label affect neither.
 */
package com.calvator.camera;

import com.calvator.parser.variable.NbCamera;

import java.awt.Dimension;

public class CameraMode implements Comparable {

    private String _id;
    private String _label;
    private Dimension _size;

    public CameraMode (NbCamera camera, int modeIndex) {
        _id = camera.getMode (modeIndex);
        _label = camera.getModeLabel (modeIndex);
        _size = camera.getModeResolution (modeIndex);
    }

    public CameraMode (String id, String label, int width, int height) {
        _id = id;
        _label = label;
        _size = new Dimension (width, height);
    }

    public String getId() {
        return _id;
    }

    public String getLabel() {
        return _label;
    }

    public Dimension getSize() {
        return _size;
    }

    public String toString() {
        return _label;
    }

    public int compareTo (Object obj) {
        CameraMode other = (CameraMode) obj;
        // Returns the difference in pixel area: 640x480 against 320x240 gives 307200 - 76800 =
        // 230400, so the larger resolution sorts later.
        return _size.width * _size.height - other._size.width * other._size.height;
    }

    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        CameraMode other = (CameraMode) obj;
        return getSize().equals (other.getSize());
    }
}
