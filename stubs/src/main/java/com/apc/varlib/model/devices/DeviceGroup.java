// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// DeviceGroup, a named group of devices in the group tree, with the roles it grants.
package com.apc.varlib.model.devices;

import com.apc.botzware.interfaces.nbVarValue;
import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.botzware.interfaces.nbVarVarIDList;
import com.apc.isxc.util.Predicate;
import com.apc.varlib.impl.LabeledPersistentImpl;
import com.apc.varlib.model.security.Role;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A group of devices. The root group (no parent) holds every device. Any other group holds the
 * devices listed in its nbDeviceSet slot, the appliances its bot expression selects with all their
 * enclosures, and the enclosures its pod expression selects.
 * <p>
 * A group grants roles on its devices to users and to user groups, by name; a group's grants
 * hold in its sub-groups too. Groups sort by label and are equal when their ids are.
 */
public class DeviceGroup extends LabeledPersistentImpl<nbVarValue> implements Comparable<DeviceGroup>
{
    public static final String SLOT_PARENT_ID = "nbDeviceGroupParentID";
    public static final String SLOT_MY_ROOT = "myRoot";
    public static final String SLOT_DEVICES = "nbDeviceSet";
    public static final String SLOT_BOT_EXPRESSION = "botexpression";
    public static final String SLOT_POD_EXPRESSION = "podexpression";

    private boolean _alerting;
    private Map<String, Set<Role>> _userRoles = new HashMap<String, Set<Role>>();
    private Map<String, Set<Role>> _groupRoles = new HashMap<String, Set<Role>>();

    public String getParentId()
    {
        return getString(SLOT_PARENT_ID);
    }

    public boolean isRoot()
    {
        return getParentId() == null;
    }

    /** @return true for the group the server shows this user as the top of his group tree */
    public boolean isMyRoot()
    {
        return getBool(SLOT_MY_ROOT);
    }

    public boolean isAlerting()
    {
        return _alerting;
    }

    public void setAlerting(boolean alerting)
    {
        _alerting = alerting;
    }

    /** @return a predicate that selects the appliances and enclosures in this group by themselves */
    public Predicate<Device> getDevicePredicate()
    {
        return new Predicate<Device>()
        {
            public boolean evaluate(Device device)
            {
                if (isRoot() || getDeviceIds().contains(device.getId()))
                {
                    return true;
                }
                String expr = getString(device instanceof Pod ? SLOT_POD_EXPRESSION : SLOT_BOT_EXPRESSION);
                return expr != null && expr.length() > 0 && new DeviceExpression(expr).evaluate(device);
            }
        };
    }

    /**
     * @param device an appliance or an enclosure
     * @param bot the device's appliance, or null when it is not known
     * @return true if the group holds the device, itself or through its appliance
     */
    public boolean contains(Device device, Bot bot)
    {
        Predicate<Device> predicate = getDevicePredicate();
        return predicate.evaluate(device) || (bot != null && predicate.evaluate(bot));
    }

    private Set<String> getDeviceIds()
    {
        Set<String> ids = new HashSet<String>();
        nbVarVarIDList list = (nbVarVarIDList)get(SLOT_DEVICES);
        if (list != null)
        {
            for (nbVarVarID id : list)
            {
                ids.add(id.getValue());
            }
        }
        return ids;
    }

    public void grantUserRole(String username, Role role)
    {
        grant(_userRoles, username, role);
    }

    public void grantGroupRole(String groupName, Role role)
    {
        grant(_groupRoles, groupName, role);
    }

    private static void grant(Map<String, Set<Role>> grants, String name, Role role)
    {
        Set<Role> roles = grants.get(name);
        if (roles == null)
        {
            roles = new HashSet<Role>();
            grants.put(name, roles);
        }
        roles.add(role);
    }

    /** @return the roles this group itself grants to the user of that name */
    public Set<Role> getUserRoles(String username)
    {
        Set<Role> roles = _userRoles.get(username);
        return roles == null ? Collections.<Role>emptySet() : roles;
    }

    /** @return the roles this group itself grants to the user group of that name */
    public Set<Role> getGroupRoles(String groupName)
    {
        Set<Role> roles = _groupRoles.get(groupName);
        return roles == null ? Collections.<Role>emptySet() : roles;
    }

    public int compareTo(DeviceGroup other)
    {
        String a = getLabel() == null ? "" : getLabel();
        String b = other.getLabel() == null ? "" : other.getLabel();
        int rc = a.compareToIgnoreCase(b);
        if (rc == 0 && getId() != null && other.getId() != null)
        {
            rc = getId().compareTo(other.getId());
        }
        return rc;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof DeviceGroup))
        {
            return false;
        }
        String id = ((DeviceGroup)obj).getId();
        return getId() == null ? id == null : getId().equals(id);
    }

    public int hashCode()
    {
        return getId() == null ? 0 : getId().hashCode();
    }
}
