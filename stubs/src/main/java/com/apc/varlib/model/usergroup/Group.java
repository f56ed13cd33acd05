// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Group, a named group of users.
package com.apc.varlib.model.usergroup;

import java.io.Serializable;

/** A user group; groups are equal when their names are. */
public class Group implements Serializable
{
    private String _name;

    public Group(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof Group && _name.equals(((Group)obj)._name);
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    /** @return the name, as the group tables show it */
    public String toString()
    {
        return _name;
    }
}
