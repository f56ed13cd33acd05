package com.calvator.parser.variable;

/**
 * Representing a feature of the unit
 * 
 */
public class NbFeature extends Variable {

	/** The maximum value for this feature, if it applies */
	private static final String SLOT_MAX_VALUE = "nbMaxValue";

	/** If this feature requires a license */
	private static final String SLOT_LICENSE_REQUIRED = "nbLicenseRequired";

	/** If this feature is licensed */
	private static final String SLOT_LICENSE_ENABLED = "nbLicenseEnabled";

	/** If this feature is enabled */
	private static final String SLOT_IS_ENABLED = "nbIsEnabled";

	/**
	 * Has no name or path of its own; those come from the Variable default constructor.
	 */
	public NbFeature() {
		super();
	}

	public boolean isLicenseRequired() {
		return getBool(SLOT_LICENSE_REQUIRED);
	}

	public boolean isLicenseEnabled() {
		return getBool(SLOT_LICENSE_ENABLED);
	}

	public boolean isEnabled() {
		return getBool(SLOT_IS_ENABLED);
	}

	public void setEnabled(boolean value) {
		putBool(SLOT_IS_ENABLED, value);
	}

	/**
	 * Only the presence of the slot is checked, so callers should test this before relying on
	 * getMaxValue.
	 */
	public boolean hasMaxValue() {
		return get(SLOT_MAX_VALUE) != null;
	}

	/**
	 * Read as an unsigned 32-bit value and widened to long, so values above Integer.MAX_VALUE stay
	 * positive.
	 */
	public long getMaxValue() {
		return getUInt32(SLOT_MAX_VALUE);
	}
}
