package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StructType;

/**
 * Variable for an audio input on an enclosure.
 *
 * Setting the value of the label slot on an NbAudioIn object is not supported. To change the
 * label, use setLabel() or setDisplayLabel() on the AEnclosure object.
 */
public class NbAudioIn extends Variable
{
    public static final String SLOT_CAPTURE_DEF = "nbAudioCaptureDef";

    public static final String SLOT_AUDIO_SOURCES = "nbAudioSources";

    public static final String SLOT_AUDIO_SOURCE_MODE= "nbAudioSourceMode";

    private static final String SLOT_CAPTURE_CAP = "nbAudioCaptureCap";
    private static final String SLOT_ENC_ID = "nbEncID";

    public static final String SLOT_ENABLED = "nbAudioIntEnable";

    public static final String SLOT_ENABLED_ON_ALARM = "nbAudioIntEnableOnAlarm";

    private AudioCaptureCapabilities _caps;

    public NbAudioIn(NbAudioIn audio)
    {
        super(audio);
    }

    /**
     * This constructor should be called by the poll() in order to get a populated
     * object with the current settings for this audio input.
     */
    protected NbAudioIn()
    {
    }

    /**
     * Sets the display label of the audio input. The display label is the value that is displayed
     * in the web UI and console software wherever an audio capture device is shown. The display
     * label includes the sensor pod label of the sensor pod to which the audio capture device is
     * attached.
     * <p>
     * The full display label for this audio capture device is derived by concatenating the sensor
     * pod label, a space, an open parenthesis, the audio capture label, and a close parenthesis.
     * <p>
     * For example, if the sensor pod has the label "AudioDevice" and the audio capture has the
     * label "inside",
     * then the capture device has the full display label "AudioDevice (inside)".
     *
     * @param podLabel the label of the sensor pod to which the audio capture device is attached.
     */
    @Override
    public void setDisplayLabel(String podLabel)
    {
        // With an empty label the pod label is used alone, e.g. "AudioDevice" instead of
        // "AudioDevice ()". A null label throws.
        String label = getLabel();
        if (label.length() == 0)
            super.setDisplayLabel(podLabel);
        else
            super.setDisplayLabel(podLabel + " (" + label + ')');
    }

    /**
     * Returns the enclosure id associated with this audio input.
     *
     * @return the enclosure id
     */
    public String getEnclosureId()
    {
        // Uses the literal key, which has the same value as SLOT_ENC_ID.
        return getStringValue("nbEncID");
    }

    /**
     * Returns the URL that can be read to stream audio from this audio input. It can be read
     * multiple times until the stream is rewound.
     *
     * Example; /audiocapogg/cam1.ogg
     *
     * @return the URL that can be read to stream audio from this audio input.
     */
    public String getStreamURL()
    {
        // Built from the variable id; for example an id of "cam1" gives "/audiocapogg/cam1.ogg".
        return "/audiocapogg/" + getId() + ".ogg";
    }

    /**
     * Returns a descriptor that describes the capabilities supported by this audio input.
     *
     * @return the capabilities supported by this audio input
     */
    public AudioCaptureCapabilities getCaptureCapabilities()
    {
        // Cached on first use, so later changes to the capability slot are not seen by this
        // object.
        if (_caps == null)
            _caps = new AudioCaptureCapabilities((StructType) get(SLOT_CAPTURE_CAP));
        return _caps;
    }

    /**
     * Returns configuration settings for audio capture. Manipulate these and then send them back
     * to the device via setCaptureSettings() to change the parameters of the capture.
     * <p>
     * When the data is polled, this method returns the last settings sent to the audio input via
     * setCaptureSettings().
     *
     * @return the audio capture configuration settings
     */
    public AudioCaptureSettings getCaptureSettings()
    {
        // A new wrapper on each call, but it wraps the live slot struct, so its setters change
        // this variable even before setCaptureSettings is called.
        return new AudioCaptureSettings((StructType) get(SLOT_CAPTURE_DEF));
    }

    /**
     * Sends audio capture configuration settings to the device. Use getCaptureSettings() to
     * retrieve the current configuration and then make any desired changes to them before sending
     * them back to the device with this method.
     *
     * @param settings new audio capture configuration settings
     */
    public void setCaptureSettings(AudioCaptureSettings settings)
    {
        // Stores the settings struct itself, without copying it.
        put(SLOT_CAPTURE_DEF, settings.getStruct());
    }

    /**
     * Returns the list of audio source strings that can be passed to the enclosure. The exact format
     * of the strings is specific to the enclosure type.
     * <p>
     * May return null if the audio capture device does not support source selection at all.
     *
     * @return a list of strings
     */
    public String[] getAudioSources()
    {
        NlsStringListType list = (NlsStringListType) get(SLOT_AUDIO_SOURCES);
        if (list != null)
            return list.toStringArray();
        else
            return null;
    }

    /**
     * Returns the index into list of audio sources returned by getAudioSources() that identifies
     * the currently selected audio source.
     * <p>
     * May return -1 if the audio input does not support source selection at all.
     *
     * @return the index into the source list for the currently selected audio source
     */
    public int getAudioSourceIndex()
    {
        // The value is taken as it is read; -1 is the case where source selection is not
        // supported.
        return getInt(SLOT_AUDIO_SOURCE_MODE);
    }

    /**
     * Returns true if enable/disable is supported on this audio input.
     *
     * @return true if supported.
     */
    public boolean isEnableSupported()
    {
        return get(SLOT_ENABLED) != null;
    }

    /**
     * Enables or disables this audio input. Requires read/write access to the device.
     * This only has an effect if enable/disable functionality is supported by the device.
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        // When the slot is absent the call does nothing, so devices without enable support are
        // never sent this slot.
        if (isEnableSupported())
            put(SLOT_ENABLED, BoolType.valueOf(enabled));
    }

    /**
     * Returns true if this audio input is enabled. True is returned if enable/disable is not
     * supported.
     *
     * @return true if enabled.
     */
    public boolean isEnabled()
    {
        // An absent slot reads as enabled.
        boolean enabled = true;
        BoolType data = (BoolType) get(SLOT_ENABLED);
        if (data != null)
            enabled = data.getValue();
        return enabled;
    }

    /**
     * Returns true if enabled on alarm is supported on this audio input.
     *
     * @return true if supported.
     */
    public boolean isEnableOnAlarmSupported()
    {
        return get(SLOT_ENABLED_ON_ALARM) != null;
    }

    /**
     * Enables or disables this audio input. Requires read/write access to the device.
     * This only has an effect if enabled on alarm functionality is supported by the device.
     * @param enabled
     */
    public void setEnabledOnAlarm(boolean enabled)
    {
        // Writes only when the device already reports this slot.
        if (isEnableOnAlarmSupported())
            put(SLOT_ENABLED_ON_ALARM, BoolType.valueOf(enabled));
    }

    /**
     * Returns true if enabled on alarm is configured for this audio input.
     * Returns false if enabled on alarm is not supported.
     *
     * @return true if enabled.
     */
    public boolean isEnabledOnAlarm()
    {
        // An absent slot reads as not enabled on alarm, the reverse of isEnabled().
        boolean enabled = false;
        BoolType data = (BoolType) get(SLOT_ENABLED_ON_ALARM);
        if (data != null)
            enabled = data.getValue();
        return enabled;

    }
}
