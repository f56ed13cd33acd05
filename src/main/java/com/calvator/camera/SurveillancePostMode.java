/*
 * Fixed set of four posting modes, each holding a message key whose localized text serves as label
 * and toString, so the JComboBox from buildComboBox shows translated names. Equality compares
 * those localized labels, which the settings class's mode checks rely on.
 */
package com.calvator.camera;

import com.calvator.nls.NLS;

import javax.swing.JComboBox;

public class SurveillancePostMode {
	
	/**
	 * The constructor is private, so these four are the only instances.
	 */
	public static final SurveillancePostMode DISABLED = new SurveillancePostMode("surveillance.disabled");
	public static final SurveillancePostMode ALERTS = new SurveillancePostMode("surveillance.contDuringAlertMode");
	public static final SurveillancePostMode MOTION = new SurveillancePostMode("surveillance.motionDetectMode");
	public static final SurveillancePostMode MOTION_ALERTS = new SurveillancePostMode("surveillance.motionDetectAlertMode");
	
	public static JComboBox buildComboBox() {
		JComboBox combo = new JComboBox();
		
		combo.addItem(SurveillancePostMode.DISABLED);
		combo.addItem(SurveillancePostMode.ALERTS);
		combo.addItem(SurveillancePostMode.MOTION);
		combo.addItem(SurveillancePostMode.MOTION_ALERTS);
		
		return combo;
	}
	
	private String _label;
	
	private SurveillancePostMode(String label) {
		_label = label;
	}
	
	public String getLabel() {
		return NLS.getString(_label);
	}
	
	public String toString() {
		return getLabel();
	}
	
	/**
	 * Two modes are equal when their localized labels match; the getClass check rejects any other
	 * type.
	 */
	public boolean equals(Object obj) {
		if ((null == obj) || !obj.getClass().equals(getClass()))
			return false;
		SurveillancePostMode that = (SurveillancePostMode) obj;
		return this.getLabel().equals(that.getLabel());
	}
}
