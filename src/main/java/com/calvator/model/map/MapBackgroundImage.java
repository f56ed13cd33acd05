/*
 * Persists a map background image tied to a device group by id, with a display style kept as an
 * unsigned 32-bit slot that the constructor leaves unset.
 */
package com.calvator.model.map;

import com.calvator.model.image.NbImage;

public class MapBackgroundImage extends NbImage {

    public static final String CLASS_PATH = "/nbImage/nbMapBackgroundImage";

    public static final String SLOT_DEVICE_GROUP_ID = "nbDeviceGroupID";

    public static final String SLOT_STYLE = "style";

    /**
     * The style constants run from 0 to 3; setStyle accepts any int and does not check it against
     * them.
     */
    public static final short CENTER_IMAGE  = 0; // Centered
    public static final short NORMAL_IMAGE  = 1;
    public static final short STRETCH_IMAGE = 2;
    public static final short TILE_IMAGE    = 3;

    private static final short DEFAULT_STYLE = NORMAL_IMAGE;

    public MapBackgroundImage() {
        setId("nbMapBackgroundImage_*");
        setClassPath(CLASS_PATH);

        // The style is not pre-initialized.
    }

    public int getStyle() {
        return getInt(SLOT_STYLE);
    }

    public void setStyle(int style) {
        putUInt32(SLOT_STYLE, style);
    }

    public String getDeviceGroupId() {
        return getString(SLOT_DEVICE_GROUP_ID);
    }

    /**
     * Written as a variable id but read back by getDeviceGroupId through getString.
     */
    public void setDeviceGroupId(final String deviceGroupId) {
        putVarId(SLOT_DEVICE_GROUP_ID, deviceGroupId);
    }

}
