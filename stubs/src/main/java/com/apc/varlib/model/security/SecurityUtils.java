// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// SecurityUtils, which works out the permissions a user holds.
package com.apc.varlib.model.security;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Permissions come from licensed roles only: the user's own roles hold everywhere, and a device
 * group's grants (to the user or to one of his user groups) hold on that group and its
 * sub-groups.
 */
public final class SecurityUtils
{
    private SecurityUtils()
    {
    }

    /**
     * @return the permissions the device group and its ancestors grant the user; none for a null
     *         group
     */
    public static Set<Permission> calculateUserPermissions(User user, DeviceGroup group, Collection<DeviceGroup> groups)
    {
        Set<Permission> perms = new HashSet<Permission>();
        Set<String> seen = new HashSet<String>();
        DeviceGroup g = group;
        // the id check ends the walk should the groups' parents form a loop
        while (g != null && seen.add(g.getId()))
        {
            addPermissions(perms, g.getUserRoles(user.getUsername()));
            for (Group userGroup : user.getGroups())
            {
                addPermissions(perms, g.getGroupRoles(userGroup.getName()));
            }
            g = findGroup(groups, g.getParentId());
        }
        return perms;
    }

    /**
     * @return the user's own permissions and those that any of the groups grants him
     */
    public static Set<Permission> normalizeUserPermissions(User user, Collection<DeviceGroup> groups)
    {
        Set<Permission> perms = getUserPermissions(user);
        for (DeviceGroup g : groups)
        {
            perms.addAll(calculateUserPermissions(user, g, groups));
        }
        return perms;
    }

    /**
     * @return the user's own permissions and those he holds on every one of the devices, through
     *         the groups that hold it
     */
    public static Set<Permission> normalizeUserPermissions(User user, Collection<Device> devices, Collection<DeviceGroup> groups)
    {
        Set<Permission> common = null;
        for (Device device : devices)
        {
            Bot bot = device instanceof Bot ? (Bot)device : null;
            if (device instanceof Pod)
            {
                for (Device d : devices)
                {
                    if (d instanceof Bot && d.getId().equals(device.getBotId()))
                    {
                        bot = (Bot)d;
                    }
                }
            }
            Set<Permission> perms = new HashSet<Permission>();
            for (DeviceGroup g : groups)
            {
                if (g.contains(device, bot))
                {
                    perms.addAll(calculateUserPermissions(user, g, groups));
                }
            }
            if (common == null)
            {
                common = perms;
            }
            else
            {
                common.retainAll(perms);
            }
        }
        Set<Permission> result = getUserPermissions(user);
        if (common != null)
        {
            result.addAll(common);
        }
        return result;
    }

    /** @return a new set of the permissions of the user's own licensed roles */
    public static Set<Permission> getUserPermissions(User user)
    {
        Set<Permission> perms = new HashSet<Permission>();
        addPermissions(perms, user.getRoles());
        return perms;
    }

    private static void addPermissions(Set<Permission> perms, Collection<Role> roles)
    {
        for (Role role : roles)
        {
            Role registered = Role.getRegistered(role);
            if (registered.isLicensed())
            {
                perms.addAll(registered.getPermissions());
            }
        }
    }

    private static DeviceGroup findGroup(Collection<DeviceGroup> groups, String id)
    {
        if (id != null)
        {
            for (DeviceGroup g : groups)
            {
                if (id.equals(g.getId()))
                {
                    return g;
                }
            }
        }
        return null;
    }
}
