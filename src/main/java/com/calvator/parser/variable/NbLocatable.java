package com.calvator.parser.variable;

/**
 * Interface used to represent Variables that can have a location in a SiteMap
 *
 */
public interface NbLocatable {

    /**
     * Slot name under which implementers keep their site map location.
     */
    public static final String SLOT_LOCATION_DATA =  "nbLocationData";

    public boolean isLocationData();

    public LocationData getLocationData();
}
