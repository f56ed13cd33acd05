package com.calvator.parser.variable;

/**
 * Class representing the global error condition settings for the web client.
 *
 */
public class NbErrorCondSettings extends Variable {
    private static final String FIELD_MAX_RESOLVED = "maxresolved";
    private static final String FIELD_MAX_RESOLVED_AGE = "maxresolvedage";

    /** Returns the maximum number of resolved errors setting. */
    public int getMaxResolved() {
        return getStruct().getInt(FIELD_MAX_RESOLVED);
    }

    /** Returns the maximum age of a resolved error in seconds (stored in minutes). */
    public int getMaxResolvedAge() {
        // The value is stored in minutes, e.g. 30 becomes 1800 seconds.
        return getStruct().getInt(FIELD_MAX_RESOLVED_AGE) * 60;
    }
}
