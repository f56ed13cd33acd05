/*
 * Carries one event log entry that an outside system writes to the appliance. Category, severity,
 * description and timestamp are all held as strings in the variable's struct. The four-argument
 * constructor runs the no-argument one first, then fills each field and stamps the current time.
 * The getters read the same slots back, and toString returns the description.
 */
package com.calvator.parser.variable;

//-----------------------------------------------------------------------------
// NbEventLogExternalWrite
//-----------------------------------------------------------------------------

/**
 * External systems write eventlog data to the appliance via a 
 * nbEventLogExternalWrite variable. It has category, severity and description.
 */

public class NbEventLogExternalWrite extends Variable {

	//-------------------------------------------------------------------------
	// Slots
	//-------------------------------------------------------------------------

	private static final String FIELD_CATEGORY = "category";
	private static final String FIELD_SEVERITY = "severity";
	private static final String FIELD_DESCRIPTION = "description";
	/**
	 * The timestamp has no getter here; it is only written, as text, by setTimeStamp.
	 */
	private static final String FIELD_TIMESTAMP = "timestamp";
	
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	
	// categories
	public static final String CATEGORY_RACKACCESS = "RackAccess";

	// severities
	public static final String SEVERITY_INFO = "Info";
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	public NbEventLogExternalWrite() {
		super("nbEventLogExternalWrite_*", "/nbEventLogExternalWrite");
	}

	public NbEventLogExternalWrite(String category, String severity, String description) {
		// this() must run first so the base variable gets its id and path before any slot is
		// written.
		this();
			setCategory(category);
			setSeverity(severity);
			setDescription(description);
			// System.currentTimeMillis() gives milliseconds since the epoch on the machine that
			// builds the entry.
			setTimeStamp(System.currentTimeMillis());
	}

	//--------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------

	public String getCategory()
	{
		return getStruct().getStringValue(FIELD_CATEGORY);
	}

	public String getSeverity()
	{
		return getStruct().getStringValue(FIELD_SEVERITY);
	}

	@Override
	public String getDescription()
	{
		return getStruct().getStringValue(FIELD_DESCRIPTION); 
	}

	//-------------------------------------------------------------------------
	// Mutators
	//-------------------------------------------------------------------------

	public void setCategory(String category) {
		getStruct().setString(FIELD_CATEGORY, category);
	}
	
	public void setSeverity(String severity) {
		getStruct().setString(FIELD_SEVERITY, severity);
	}

	public void setDescription(String description) {
		getStruct().setString(FIELD_DESCRIPTION, description);
	}

	public void setTimeStamp(long timestamp) {
		// Stored as the decimal text of the long, so 12345 becomes "12345".
		getStruct().setString(FIELD_TIMESTAMP, Long.toString(timestamp));
	}

	//-------------------------------------------------------------------------
	// Object
	//-------------------------------------------------------------------------

	@Override
	public String toString() {

		// Delegates to getDescription, so the entry prints as its description text alone.
		return getDescription();
	}
}
