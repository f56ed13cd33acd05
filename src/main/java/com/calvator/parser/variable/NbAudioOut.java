package com.calvator.parser.variable;

/**
 * Variable for an audio output on an enclosure.
 * 
 * Setting the value of the label slot on an NbAudioOut object is not supported. To change the
 * label, use setLabel() or setDisplayLabel() on the AEnclosure object.
 */
public class NbAudioOut extends Variable
{
	private static final String SLOT_ENC_ID = "nbEncID";
	private static final String SLOT_INTERACTIVE_AUDIO = "nbAudioIntSupported";
	
	/**
	 * This constructor should be called by the poll() in order to get a populated
	 * object with the current settings for this audio output. 
	 */
	protected NbAudioOut()
	{
	}

	/**
	 * Sets the display label of the audio output. The display label is the value that is displayed in the web UI and
	 * console software wherever an audio capture device is shown. The display label includes the sensor pod label of
	 * the sensor pod to which the audio capture device is attached.
	 * <p>
	 * The full display label for this audio playback device is derived by concatenating the sensor pod label, a space,
	 * an open parenthesis, the audio output label, and a close parenthesis.
	 * <p>
	 * For example, if the sensor pod has the label "AudioDevice" and the audio capture has the label "inside", then the
	 * capture device has the full display label "AudioDevice (inside)".
	 * 
	 * @param podLabel the label of the sensor pod to which the audio capture device is attached.
	 */
	@Override
	public void setDisplayLabel(String podLabel)
	{
		String label = getLabel();
		// Same rule as NbAudioIn: an empty label keeps the pod label unchanged.
		if (label.length() == 0)
			super.setDisplayLabel(podLabel);
		else
			super.setDisplayLabel(podLabel + " (" + label + ')');
	}

	/**
	 * Returns the enclosure id associated with this audio output.
	 * 
	 * @return the enclosure id
	 */
	public String getEnclosureId()
	{
		return getStringValue(SLOT_ENC_ID);
	}

	/**
	 * Returns true if the enclosure supports live audio and there is an 
	 * audio output to play the incoming audio stream. 
	 * 
	 * @return true if supported
	 */
	public boolean isInteractiveAudioSupported()
	{
		return getBool(SLOT_INTERACTIVE_AUDIO);
	}
}
