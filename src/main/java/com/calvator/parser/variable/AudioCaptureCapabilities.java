package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;

/**
 * Read-only view over a capability struct; it keeps no copy, so values track whatever the wrapped
 * struct holds.
 */
public class AudioCaptureCapabilities
{
	private static final String FIELD_MAX_VOLUME = "maxvolume";
	private static final String FIELD_DATARATE = "datarate";
	
	/**
	 * Edits made through the setters write straight into this struct, so a struct taken from a
	 * polled variable changes that variable too.
	 */
	private StructType _struct;
	
	/* package access */
	AudioCaptureCapabilities(StructType struct)
	{
		// The struct may be null when the slot is absent, in which case every getter here throws.
		_struct = struct;
	}
	
	/**
	 * Returns the maximum volume setting supported by the audio capture device.
	 * 
	 * @return
	 */
	public int getMaximumVolume()
	{
		return _struct.getInt(FIELD_MAX_VOLUME);
	}
	
	/**
	 * Returns the datarate supported by the audio capture device.
	 * 
	 * @return
	 */
	public int getDataRate()
	{
		return _struct.getInt(FIELD_DATARATE);
	}
}
