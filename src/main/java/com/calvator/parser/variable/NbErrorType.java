/*
 * Builds a readable message for an error condition on a sensor from message templates held in the
 * struct. getDescriptionForSensor picks the entry text or the return text depending on whether the
 * error is resolved and joins the template's parts. It then fills placeholders from this type's
 * label, the sensor label, the error's device id and severity, and the given value.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.util.StringUtil;

//-----------------------------------------------------------------------------
// NbErrorType
//-----------------------------------------------------------------------------

/**
 * A type definition for an error, used to build descriptions for error
 * conditions.
 */

public class NbErrorType extends Variable
{
	//-------------------------------------------------------------------------
	// Slot Ids
	//-------------------------------------------------------------------------

	private static final String FIELD_TXT_MSG = "txtmsg";
	private static final String FIELD_RTNTXT_MSG = "rtn_txtmsg";
	
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

	public NbErrorType()
	{
		super();
	}
	
	public String getDescriptionForSensor(
		NbSensor sensor, NbErrorCond error, String value)
	{
		String rc = null;
		StringBuffer buf = null;

		// extract either enter or return string from struct
		NlsStringListType nlsList =
			(NlsStringListType) getStruct().get(
				!error.isResolved() ? 
					FIELD_TXT_MSG : FIELD_RTNTXT_MSG);
		// If the chosen slot is missing, buf stays null and the method returns null.
		if (nlsList != null) {
			for (int i = 0; i < nlsList.size(); i++) {
				if (buf == null) {
					// The buffer is created lazily, so an empty list also leaves buf null and
					// makes the result null.
					buf = new StringBuffer(); // init buffer
				}
				buf.append(nlsList.get(i).getStringValue());
			}
		}

		if (buf != null) {

			// substitute wild cards
			
			buf = StringUtil.substitute(buf, "{typename}", this.getLabel());

			// Each placeholder is replaced only when its source is non-null; a null source leaves
			// the token in the text.
			if (sensor.getLabel() != null)
				buf = StringUtil.substitute(buf, "{objname}", sensor.getLabel());

			if (error.getDeviceId() != null)
				buf = StringUtil.substitute(buf, "{objid}", error.getDeviceId());

			if (value != null)
				buf = StringUtil.substitute(buf, "{objval}", value);

			if (error.getSeverity() != null)
				buf = StringUtil.substitute(buf, "{sev}", error.getSeverity().toString());

			// discard descriptions that still contain unsubstituted wild cards
			rc = buf.toString();			
			// Both braces must appear somewhere in the text: "Sensor {objname} high" with a null
			// sensor label gives null, while a text with a lone "{" is kept.
			if (	
					rc.indexOf("{") != -1 && rc.indexOf("}") != -1) {
				rc = null;
			}

		}

		return rc;
	}
}
