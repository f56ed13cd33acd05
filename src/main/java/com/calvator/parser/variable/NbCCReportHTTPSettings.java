package com.calvator.parser.variable;

public class NbCCReportHTTPSettings extends Variable
{
	private static final String FIELD_SECURITY_OPTION  = "secopt";

	/**
	 * Gets the attachment security type for the HTTP protocol. 
	 * @return the security option to use during transmission of the report file
	 */
	public int getSecurityOption()
	{
		return getStruct().getInt(FIELD_SECURITY_OPTION);
	}

	/**
	 * Sets the attachment security type for the HTTP protocol. Use the constants defined in 
	 * AutoCCReportSettings to represent values.
	 * @param v the security option
	 */
	public void setSecurityOption(int v)
	{
		// Stored as unsigned 32-bit.
		getStruct().setUInt32(FIELD_SECURITY_OPTION, v);
	}
}
