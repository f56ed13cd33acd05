/*
 * Wraps an Alert with two UptimeString values for the start and resolve times, built in display
 * mode 2 when show24 is set and 1 otherwise; the other getters read through to the alert.
 * Resolution is derived from the resolve time, not stored separately. Because update replaces only
 * the resolve time, an entry becomes resolved once an updated alert carries a positive resolve
 * time.
 */
package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.calvator.util.UptimeString;

/**
 * A table entry that corresponds to an alert
 */
class AlertTableEntry {
	/**
	 * update() does not replace this reference, so every field other than the resolve time stays
	 * as it was at construction.
	 */
	private Alert _alert;
	private UptimeString _start;
	private UptimeString _resolve;

	public AlertTableEntry(Device device, Alert alert, boolean show24) {
		// display mode 2 for 24-hour time, 1 otherwise
		int timeMode = show24 ? 2 : 1;
		_alert = alert;
		_start = new UptimeString(alert.getStartTimeInMillis(), timeMode);
		_resolve = new UptimeString(alert.getResolveTimeInMillis(), timeMode);
	}

	public Alert getAlert() {
		return _alert;
	}

	/**
	 * Both time strings change mode in place; the table fires row updates afterwards so the new
	 * text is painted.
	 */
	public void updateDateTimeMode(boolean show24) {
		int mode = show24 ? 2 : 1;
		_start.setDisplayMode(mode);
		_resolve.setDisplayMode(mode);
	}

	public void update(Alert alert) {
		_resolve.setDate(alert.getResolveTimeInMillis());
	}

	public String getGuid() {
		return _alert.getGuid();
	}

	public String getDeviceId() {
		return _alert.getDeviceId();
	}

	public boolean isResolved() {
		// For example, a resolve time of 0 gives false, so the alert counts as active.
		return _resolve.getTimeInMillis() > 0;
	}

	public UptimeString getStartTime() {
		return _start;
	}

	public UptimeString getResolveTime() {
		return _resolve;
	}

	public String getType() {
		return _alert.getType();
	}

	public Severity getSeverity() {
		return _alert.getSeverity();
	}

	public String getDescription() {
		return _alert.getDescription();
	}

	public String getSensorLabel() {
		return _alert.getSensorLabel();
	}

	public boolean hasPictures() {
		return _alert.hasPictures();
	}

	public boolean hasSound() {
		return _alert.hasSound();
	}
}
