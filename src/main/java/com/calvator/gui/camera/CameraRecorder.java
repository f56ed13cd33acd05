/*
 * Contract for an object that saves streamed camera frame bytes, along with the preference keys
 * and defaults that the preferences dialog reads and writes.
 */
package com.calvator.gui.camera;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCamera;

import java.awt.Frame;
import java.io.File;

interface CameraRecorder {
	// -------------------------------------------------------------------------
	/* (non-javadoc)
	 * Preferences
	 */	
	String PREF_DIGITS = "camera.record.digits";
	String PREF_DIRECTORY = "camera.record.directory";
	String PREF_FILENAME = "camera.record.filename";
	String PREF_MAX_COUNT = "camera.record.maxCount";
	String PREF_MAX_SIZE = "camera.record.maxSize";
	
	/* (non-javadoc)
	 * Default values for preferences
	 */
	String DEFAULT_DIRECTORY = "${HOME}" + File.separator + "camera" + File.separator + "${LABEL}";
	String DEFAULT_FILENAME = "image${INDEX}.jpg";
	int DEFAULT_DIGITS = 6;
	
	// -------------------------------------------------------------------------
	void start(Frame owner, Host host, NbCamera camera);
	void stop();
	boolean isRecording();
	/**
	 * Receives the slice data[offset, offset+length) of a shared buffer, not a whole array.
	 */
	void save(byte[] data, int offset, int length);
}
