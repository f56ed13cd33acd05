// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Device, an appliance (Bot) or one of its enclosures (Pod) as the central server keeps it.
package com.apc.varlib.model.devices;

import com.apc.varlib.Persistent;
import com.calvator.parser.Severity;

/**
 * Devices sort by label.
 */
public interface Device extends Persistent, Locatable, Comparable<Device>
{
    String getLabel();

    /** @return the highest severity of the device's alerts, NONE when it has none */
    Severity getSeverity();

    Status getStatus();

    String getModel();

    String getType();

    /** @return the id of the device this one hangs under in the device tree */
    String getParentId();

    /** @return the id of the appliance the device belongs to; an appliance's own id for a Bot */
    String getBotId();

    /** @return the location, empty when none is set */
    Location getLocation();

    /** @return the product data, empty when none is set */
    ProductData getProductData();

    boolean getBool(String slot);

    /** @return the name of the icon for the device's present state */
    String getCurrentStateIcon();

    /** @return the name of the icon for the device's normal state */
    String getNormalStateIcon();

    /** @return the name of the icon shown on maps */
    String getMapIcon();
}
