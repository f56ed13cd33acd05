/*
 * Wraps a StructType holding a button's sensor, unpressed and pressed labels, its pressed-is-on
 * flag, active time and audio clip, and reads and writes each of them by field name. Labels are
 * stored as NlsStringType, the clip as VaridType, the flag as a bool and active time as a signed
 * 32-bit int. The package constructor wraps an existing struct, so setters write into that
 * caller's struct; the public one starts from an empty struct. getStruct returns the same struct
 * for the package and subclasses.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

public class ButtonParms
{
 	 /* field names */
 	private static final String FIELD_SENSOR_LABEL = "sensor_label";
 	private static final String FIELD_UNPRESSED_LABEL = "unpressed_label";
 	private static final String FIELD_PRESSED_LABEL = "pressed_label";
 	private static final String FIELD_PRESSED_IS_ON = "pressed_is_on";
 	private static final String FIELD_ACTIVE_TIME = "active_time";
 	private static final String FIELD_AUDIOCLIP = "audioclip";
 	
 	private StructType _struct;
 	
 	/* package access */
 	ButtonParms(StructType struct)
 	{
 		_struct = struct;
	}
 	
 	public ButtonParms()
 	{
 		_struct = new StructType();
 	}
 	
 	public void setSensorLabel(String v)
 	{
 		_struct.put(FIELD_SENSOR_LABEL, new NlsStringType(v));
 	}
 	
 	public void setUnpressedLabel(String v)
 	{
 		_struct.put(FIELD_UNPRESSED_LABEL, new NlsStringType(v));
 	}
 	
 	public void setPressedLabel(String v)
 	{
 		_struct.put(FIELD_PRESSED_LABEL, new NlsStringType(v));
 	}
 	
 	public void setPressedIsOn(boolean v)
 	{
 		_struct.putBool(FIELD_PRESSED_IS_ON, v);
 	}
 	
 	public void setActiveTime(int v)
 	{
 		_struct.setInt32(FIELD_ACTIVE_TIME, v);
 	}
 	
 	public void setAudioClip(String v)
 	{
 		_struct.put(FIELD_AUDIOCLIP, new VaridType(v));
 	}
 	
 	public String getSensorLabel()
 	{
 		return _struct.getStringValue(FIELD_SENSOR_LABEL);
 	}
 	
 	public String getUnpressedLabel()
 	{
 		return _struct.getStringValue(FIELD_UNPRESSED_LABEL);
 	}
 	
 	public String getPressedLabel()
 	{
 		return _struct.getStringValue(FIELD_PRESSED_LABEL);
 	}
 	
 	public boolean getPressedIsOn()
 	{
 		return _struct.getBoolean(FIELD_PRESSED_IS_ON);
 	}
 	
 	public int getActiveTime()
 	{
 		return _struct.getInt32(FIELD_ACTIVE_TIME);
 	}
 	
 	public String getAudioClip()
 	{
 		String ac = null;
	    // The cast assumes the audioclip field holds a VaridType; when the lookup yields null, the
	    // method returns null instead of dereferencing it.
	    VaridType vt = (VaridType) _struct.get(FIELD_AUDIOCLIP);
	    if (vt != null)
	    {
	    	ac = vt.getValue();
	    }
	    return ac;
	}

 	
 	protected StructType getStruct()
 	{
 		return _struct;
 	}

}
