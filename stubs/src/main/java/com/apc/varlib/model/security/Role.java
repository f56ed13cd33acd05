// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Role, a named set of permissions that a licence may enable, and the registry of known roles.
package com.apc.varlib.model.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A role grants its permissions while it is licensed. The roles in use are registered once, by
 * name; the core roles are the three the user editor sets with check boxes. Roles are equal when
 * their names are, and sort by name.
 */
public class Role implements Serializable, Comparable<Role>
{
    private static final Map<String, Role> _registry = new LinkedHashMap<String, Role>();

    public static final Role ROLE_NBC_USER = register(new Role("nbc.user", true));
    public static final Role ROLE_NBC_PROXY = register(new Role("nbc.proxy", true,
        Permission.PERM_PROXY_ACCESS));
    public static final Role ROLE_NBC_ADMIN = register(new Role("nbc.admin", true,
        Permission.PERM_NBC_SERVER_ADMIN,
        Permission.PERM_NBC_DEVICEGROUP_ADMIN,
        Permission.PERM_PROXY_ACCESS,
        Permission.PERM_BOT_CONFIG,
        Permission.PERM_BOT_VIEW_SENSORS,
        Permission.PERM_BOT_VIEW_CAMERAS,
        Permission.PERM_BOT_OUTPUT_CONTROL,
        Permission.PERM_SURV_VIEW));

    private String _name;
    private boolean _core;
    private boolean _licensed = true;
    private Set<Permission> _permissions = new HashSet<Permission>();

    public Role(String name, boolean core, Permission... permissions)
    {
        _name = name;
        _core = core;
        for (Permission p : permissions)
        {
            _permissions.add(p);
        }
    }

    private static synchronized Role register(Role role)
    {
        _registry.put(role._name, role);
        return role;
    }

    /**
     * Makes the registered role of the same name like the given one (a role the server sent):
     * same permissions and licence. A role not yet known is registered as a non-core role.
     *
     * @return the registered role
     */
    public static synchronized Role replicateRole(Role role)
    {
        Role local = _registry.get(role._name);
        if (local == null)
        {
            local = register(new Role(role._name, false));
        }
        Set<Permission> permissions = new HashSet<Permission>();
        for (Permission p : role._permissions)
        {
            permissions.add(Permission.createPermission(p.getName()));
        }
        local._permissions = permissions;
        local._licensed = role._licensed;
        return local;
    }

    /**
     * @return the registered role of the given one's name, or the given role when none is
     *         registered
     */
    public static synchronized Role getRegistered(Role role)
    {
        Role local = _registry.get(role._name);
        return local != null ? local : role;
    }

    /** @return a new set of the registered roles that are licensed */
    public static Set<Role> allLicensedRoles()
    {
        return getLicensed(null);
    }

    /** @return a new set of the licensed core roles */
    public static Set<Role> getLicensedCoreRoles()
    {
        return getLicensed(Boolean.TRUE);
    }

    /** @return a new set of the licensed roles that are not core roles */
    public static Set<Role> getLicensedNonCoreRoles()
    {
        return getLicensed(Boolean.FALSE);
    }

    private static synchronized Set<Role> getLicensed(Boolean core)
    {
        Set<Role> roles = new HashSet<Role>();
        for (Role r : _registry.values())
        {
            if (r._licensed && (core == null || core.booleanValue() == r._core))
            {
                roles.add(r);
            }
        }
        return roles;
    }

    public String getName()
    {
        return _name;
    }

    public boolean isLicensed()
    {
        return _licensed;
    }

    public void setLicensed(boolean licensed)
    {
        _licensed = licensed;
    }

    public Set<Permission> getPermissions()
    {
        return _permissions;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof Role && _name.equals(((Role)obj)._name);
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    public int compareTo(Role other)
    {
        return _name.compareTo(other._name);
    }

    public String toString()
    {
        return _name;
    }
}
