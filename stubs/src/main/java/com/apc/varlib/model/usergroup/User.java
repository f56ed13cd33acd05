// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// User, a user account of the central server.
package com.apc.varlib.model.usergroup;

import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.security.SecurityUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A user account: its details, its user groups and its own roles. Users are equal when their user
 * names are.
 */
public class User implements Serializable
{
    protected String username;
    /** the user name the server knows the account by, kept when the name is changed */
    protected String oldUsername;
    protected String fullName;
    protected String password;
    protected boolean enabled = true;
    protected String emailAddress;
    protected String description;
    protected Date expirationDate;
    protected Set<Group> groups = new HashSet<Group>();
    protected Set<Role> roles = new HashSet<Role>();

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        if (oldUsername == null)
        {
            oldUsername = this.username;
        }
        this.username = username;
    }

    public String getOldUsername()
    {
        return oldUsername;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /** @return the user's own set of groups */
    public Set<Group> getGroups()
    {
        return groups;
    }

    public void addGroup(Group group)
    {
        groups.add(group);
    }

    public void removeGroup(Group group)
    {
        groups.remove(group);
    }

    /** @return the user's own set of roles; changes to it change the user */
    public Set<Role> getRoles()
    {
        return roles;
    }

    /** @return true if one of the user's own licensed roles grants the permission */
    public boolean hasPermission(Permission permission)
    {
        return SecurityUtils.getUserPermissions(this).contains(permission);
    }

    /** @return true if the user holds the server administration permission */
    public boolean isAdmin()
    {
        return hasPermission(Permission.PERM_NBC_SERVER_ADMIN);
    }

    /** @return true if the administrator role is one of the user's own roles */
    public boolean isExplicitAdmin()
    {
        return roles.contains(Role.ROLE_NBC_ADMIN);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof User))
        {
            return false;
        }
        String name = ((User)obj).username;
        return username == null ? name == null : username.equals(name);
    }

    public int hashCode()
    {
        return username == null ? 0 : username.hashCode();
    }
}
