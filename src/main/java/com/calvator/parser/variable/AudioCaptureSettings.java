package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

/**
 * Variable for controlling an audio capture
 * 
 */
public class AudioCaptureSettings
{
	private static final String FIELD_DURATION = "duration";
	private static final String FIELD_DELAY = "delay";
	private static final String FIELD_VOLUME = "volume";
	private static final String FIELD_ENABLED = "enabled";

	private StructType _struct;

	/**
	 * Creates a new AudioCaptureSettings object. The settings begin initialized to their
	 * default values.
	 */
	public AudioCaptureSettings()
	{
		// Starts from an empty struct, so any field not set before sending is simply left out.
		this(new StructType());
	}
	
	/* package access */
	AudioCaptureSettings(StructType struct)
	{
		_struct = struct;
	}
	
	/**
	 * Returns the delay (in milliseconds) that the audio capture device will wait after
	 * initiation before it begins capturing audio.
	 * 
	 * @return the delay (in milliseconds)
	 */
	public int getDelay()
	{
		return _struct.getInt(FIELD_DELAY);
	}
	
	/**
	 * Sets the delay (in milliseconds) that the audio capture device will wait after
	 * initiation before it begins capturing audio.
	 * 
	 * @param v the delay (in milliseconds)
	 */
	public void setDelay(int v)
	{
		// Stored as an unsigned 32-bit value while the getter reads it back as int, so keep values
		// non-negative.
		_struct.setUInt32(FIELD_DELAY, v);
	}
	
	/**
	 * Returns the duration (in milliseconds) of audio that the audio capture device will
	 * capture.
	 * 
	 * @return the duration (in milliseconds)
	 */
	public int getDuration()
	{
		return _struct.getInt(FIELD_DURATION);
	}
	
	/**
	 * Sets the duration (in milliseconds) of audio that the audio capture device will
	 * capture.
	 * 
	 * @param v the duration (in milliseconds)
	 */
	public void setDuration(int v)
	{
		// Same unsigned storage as the delay; a negative duration will not come back unchanged.
		_struct.setUInt32(FIELD_DURATION, v);
	}
	
	/**
	 * Returns true if this audio capture device is enabled.
	 * 
	 * @return true if enabled
	 */
	public boolean isEnabled()
	{
		return _struct.getBoolean(FIELD_ENABLED);
	}
	
	/**
	 * Enables or disables this audio capture device.
	 * 
	 * @param v true if enabled
	 */
	public void setEnabled(boolean v)
	{
		_struct.putBool(FIELD_ENABLED, v);
	}
	
	/**
	 * Returns the volume of the capture. The valid values vary depending on the device.
	 * The capture device's maximum valid volume setting is provided by the getCaptureCapabilities()
	 * method of the NbAudioIn class.
	 * 
	 * @return the volume settings
	 */
	public int getVolume()
	{
		return _struct.getInt(FIELD_VOLUME);
	}
	
	/**
	 * Sets the volume of the capture. The valid vaues vary depending on the device.
	 * The capture device's maximum valid volume setting is provided by the getCaptureCapabilities()
	 * method of the NbAudioIn class.
	 * 
	 * @param v the volume setting
	 */
	public void setVolume(int v)
	{
		// The upper bound is device-specific and is not checked here; compare against
		// AudioCaptureCapabilities.getMaximumVolume() before calling.
		_struct.setUInt32(FIELD_VOLUME, v);
	}
	
	/**
	 * Package access so that NbAudioIn.setCaptureSettings can put this struct into its capture
	 * slot as it stands.
	 */
	StructType getStruct()
	{
		return _struct;
	}
}
