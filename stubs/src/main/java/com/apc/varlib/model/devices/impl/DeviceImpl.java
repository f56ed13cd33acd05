// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// DeviceImpl, the data every device holds.
package com.apc.varlib.model.devices.impl;

import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.LabeledPersistentImpl;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Location;
import com.apc.varlib.model.devices.ProductData;
import com.apc.varlib.model.devices.Status;
import com.calvator.parser.Severity;

/**
 * A device kept in slots. Two devices are equal when they are of the same class and have the same
 * id, so an updated copy sent by the server replaces the one held. Devices sort by label.
 */
public abstract class DeviceImpl extends LabeledPersistentImpl<nbVarValue> implements Device
{
    public static final String SLOT_SEVERITY = "severity";
    public static final String SLOT_MODEL = "model";
    public static final String SLOT_TYPE = "type";
    public static final String SLOT_PARENT_ID = "parentId";
    public static final String SLOT_LOCATION = "location";
    public static final String SLOT_PRODUCT_DATA = "productData";
    public static final String SLOT_CURRENT_STATE_ICON = "currentStateIcon";
    public static final String SLOT_NORMAL_STATE_ICON = "normalStateIcon";
    public static final String SLOT_MAP_ICON = "mapIcon";

    private Status _status = new Status(true, "");

    public Severity getSeverity()
    {
        return get(SLOT_SEVERITY) == null ? Severity.NONE : Severity.getInstance(getInt(SLOT_SEVERITY));
    }

    public Status getStatus()
    {
        return _status;
    }

    public void setStatus(Status status)
    {
        _status = status;
    }

    public String getModel()
    {
        return getString(SLOT_MODEL);
    }

    public String getType()
    {
        return getString(SLOT_TYPE);
    }

    /** @return the parent set in the parentId slot, else the device's appliance */
    public String getParentId()
    {
        String id = getString(SLOT_PARENT_ID);
        return id != null ? id : getBotId();
    }

    public Location getLocation()
    {
        return new Location(getStruct(SLOT_LOCATION));
    }

    public String getGenericLocation()
    {
        return getLocation().getGenericLocation();
    }

    public ProductData getProductData()
    {
        return new ProductData(getStruct(SLOT_PRODUCT_DATA));
    }

    public String getCurrentStateIcon()
    {
        return getString(SLOT_CURRENT_STATE_ICON);
    }

    public String getNormalStateIcon()
    {
        return getString(SLOT_NORMAL_STATE_ICON);
    }

    public String getMapIcon()
    {
        return getString(SLOT_MAP_ICON);
    }

    /** @return the struct in the slot, an empty one when the slot is not set */
    protected nbVarStruct getStruct(String slot)
    {
        nbVarStruct s = (nbVarStruct)get(slot);
        return s != null ? s : VarUtils.makeStruct(null);
    }

    protected long getLong(String slot)
    {
        nbVarInt64 v = (nbVarInt64)get(slot);
        return v == null ? 0 : v.getValue();
    }

    public int compareTo(Device other)
    {
        String a = getLabel() == null ? "" : getLabel();
        String b = other.getLabel() == null ? "" : other.getLabel();
        return a.compareToIgnoreCase(b);
    }

    public boolean equals(Object obj)
    {
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        String id = ((DeviceImpl)obj).getId();
        return getId() == null ? id == null : getId().equals(id);
    }

    public int hashCode()
    {
        return getId() == null ? 0 : getId().hashCode();
    }
}
