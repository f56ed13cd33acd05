package com.calvator.parser.variable;

/**
 * An audio clip stored on the appliance (played by buttons, switches and alert actions).
 */
public class NbAudioClipFileObj extends NbFileObj
{
    private static final String NEW_VARID = "nbAudioClipFileObj_*";
    private static final String CLASSPATH = "/nbFileObj/nbAudioClipFileObj";
    private static final String FIELD_FORMAT = "format";

    /**
     * Sets no id or class path, unlike the two-argument constructor.
     */
    public NbAudioClipFileObj()
    {
    }

    /**
     * A new clip of the given audio format that can hold maxSize bytes.
     */
    public NbAudioClipFileObj(String format, int maxSize)
    {
        // A new clip gets the placeholder id and the audio clip class path.
        super(NEW_VARID, CLASSPATH);
        getStruct().setString(FIELD_FORMAT, format);
        setMaxSize(maxSize);
    }
}
