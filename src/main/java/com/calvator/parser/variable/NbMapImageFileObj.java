package com.calvator.parser.variable;

/**
 * The background image of a map, stored on the appliance.
 */
public class NbMapImageFileObj extends NbFileObj
{
    /**
     * The same "name_*" id form that NbModbusMasterEnclosureSet uses for a newly built variable.
     */
    private static final String NEW_VARID = "nbMapImageFileObj_*";
    private static final String CLASSPATH = "/nbFileObj/nbMapImageFileObj";
    private static final String FIELD_FORMAT = "format";

    /**
     * Writes no format or size of its own.
     */
    public NbMapImageFileObj()
    {
    }

    /**
     * A new image of the given format (png, jpg, gif) that can hold maxSize bytes.
     */
    public NbMapImageFileObj(String format, int maxSize)
    {
        super(NEW_VARID, CLASSPATH);
        getStruct().setString(FIELD_FORMAT, format);
        setMaxSize(maxSize);
    }

    public String getFormat()
    {
        return getStruct().getStringValue(FIELD_FORMAT);
    }
}
