// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Permission, a right a role grants, and the registry of the known permissions.
package com.apc.varlib.model.security;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A permission, known by its name. Every permission in use is registered once; permissions are
 * equal when their names are.
 */
public class Permission implements Serializable
{
    private static final Map<String, Permission> _registry = new LinkedHashMap<String, Permission>();

    public static final Permission PERM_NBC_SERVER_ADMIN = createPermission("nbc.server.admin");
    public static final Permission PERM_NBC_DEVICEGROUP_ADMIN = createPermission("nbc.devicegroup.admin");
    public static final Permission PERM_PROXY_ACCESS = createPermission("proxy.access");
    public static final Permission PERM_BOT_CONFIG = createPermission("bot.config");
    public static final Permission PERM_BOT_VIEW_SENSORS = createPermission("bot.view.sensors");
    public static final Permission PERM_BOT_VIEW_CAMERAS = createPermission("bot.view.cameras");
    public static final Permission PERM_BOT_OUTPUT_CONTROL = createPermission("bot.output.control");
    public static final Permission PERM_SURV_VIEW = createPermission("surv.view");

    private String _name;

    private Permission(String name)
    {
        _name = name;
    }

    /**
     * @return the registered permission of that name, registered now if it is new
     */
    public static synchronized Permission createPermission(String name)
    {
        Permission p = _registry.get(name);
        if (p == null)
        {
            p = new Permission(name);
            _registry.put(name, p);
        }
        return p;
    }

    public String getName()
    {
        return _name;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof Permission && _name.equals(((Permission)obj)._name);
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    public String toString()
    {
        return _name;
    }
}
