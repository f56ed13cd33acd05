// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// Locatable, something that has a location.
package com.apc.varlib.model.devices;

public interface Locatable
{
    /** @return the free-text location, or null when none is set */
    String getGenericLocation();
}
