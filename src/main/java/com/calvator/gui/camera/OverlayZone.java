/*
 * Holds the overlay zone label the camera gives for a mode index, so toString shows that label.
 */
package com.calvator.gui.camera;

import com.calvator.parser.variable.NbCamera;

public class OverlayZone {
	// -------------------------------------------------------------------------
	private String _label;
	
	public OverlayZone(NbCamera camera, int modeIdx) {
		_label = camera.getOverlayZoneLabel(modeIdx);
	}
	
	public String toString() {
		return _label;
	}
}
