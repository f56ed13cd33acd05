package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.UInt32Type;

/**
 * This structure contains various configuration settings for the event log file
 * 
 */
public class NbEventLogSettings extends Variable {

	/** Whether the event log is enabled */
	private static final String FIELD_ENABLED = "enabled";

	/** Extended pathname of the log file */
	private static final String FIELD_EXT_PATH_NAME = "extended_pathname";

	/** Pathname of the log file */
	private static final String FIELD_PATH_NAME = "pathname";

	/** Maximum size of the log file before looping */
	private static final String FIELD_MAXSIZE = "maxsize";

	/*******************************************************************************************************************
	 * This field represents how many files to create
	 */
	private static final String FIELD_MAXFILES = "maxfiles";

	/** How many pages to create before looping */
	private static final String FIELD_PAGES = "pages";

	/*******************************************************************************************************************
	 * This field represents a save period of all unsaved information
	 */
	private static final String FIELD_PERIOD = "period";

	/**
	 * Binds this variable to the name "nbEventLogSettings" and the path "/nbEventLogSettings".
	 */
	public NbEventLogSettings() {
		super("nbEventLogSettings", "/nbEventLogSettings");
	}

	/**
	 * Returns false when the "enabled" field is absent from the struct.
	 */
	public boolean isEnabled() {
		boolean rc = false;
		BoolType data = (BoolType) getStruct().get(FIELD_ENABLED);
		if (data != null) {
			rc = data.getValue();
		}

		return rc;
	}

	public void setEnabled(boolean value) {
		// Replaces any earlier value held under "enabled".
		getStruct().put(FIELD_ENABLED, BoolType.valueOf(value));
	}

	public String getExtPathName() {
		return getStruct().getStringValue(FIELD_EXT_PATH_NAME);
	}

	public void setExtPathName(String value) {
		getStruct().setString(FIELD_EXT_PATH_NAME, value);
	}

	public String getPathName() {
		return getStruct().getStringValue(FIELD_PATH_NAME);
	}

	public void setPathName(String value) {
		getStruct().setString(FIELD_PATH_NAME, value);
	}

	/**
	 * Returns 0 when "maxsize" is absent, so a missing field reads the same as a size of zero.
	 */
	public int getMaxSize() {
		int rc = 0;
		UInt32Type data = (UInt32Type) getStruct().get(FIELD_MAXSIZE);
		if (data != null) {
			// The value is narrowed to an int, so an unsigned value above Integer.MAX_VALUE comes
			// back negative.
			rc = data.intValue();
		}

		return rc;
	}

	public void setMaxSize(int value) {
		// Each setter stores a new UInt32Type rather than changing the one already held in the
		// struct.
		UInt32Type data = new UInt32Type();
		data.setValue(value);
		getStruct().put(FIELD_MAXSIZE, data);
	}

	/**
	 * Returns 0 when "pages" is absent.
	 */
	public int getPages() {
		int rc = 0;
		UInt32Type data = (UInt32Type) getStruct().get(FIELD_PAGES);
		if (data != null) {
			rc = data.intValue();
		}

		return rc;
	}

	public void setPages(int value) {
		UInt32Type data = new UInt32Type();
		data.setValue(value);
		getStruct().put(FIELD_PAGES, data);
	}

	/**
	 * Returns 0 when "maxfiles" is absent.
	 */
	public int getMaxFiles() {
		int rc = 0;
		UInt32Type data = (UInt32Type) getStruct().get(FIELD_MAXFILES);
		if (data != null) {
			rc = data.intValue();
		}

		return rc;
	}

	public void setMaxFiles(int value) {
		UInt32Type data = new UInt32Type();
		data.setValue(value);
		getStruct().put(FIELD_MAXFILES, data);
	}

	/**
	 * Returns 0 when "period" is absent.
	 */
	public int getPeriod() {
		int rc = 0;
		UInt32Type data = (UInt32Type) getStruct().get(FIELD_PERIOD);
		if (data != null) {
			rc = data.intValue();
		}

		return rc;
	}

	public void setPeriod(int value) {
		UInt32Type data = new UInt32Type();
		data.setValue(value);
		getStruct().put(FIELD_PERIOD, data);
	}
}
