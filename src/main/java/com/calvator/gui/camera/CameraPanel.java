/*
 * Shows a camera stream as an image panel and runs at most one job at a time. start() first stops
 * any previous job. It then finds the resolution mode for the requested size, builds the stream
 * URL through the host and creates a RaptorCameraJob. The job's image is installed before the job
 * starts. The popup menu items open the recorder preferences dialog or start recording on the
 * current job.
 */
package com.calvator.gui.camera;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImagePanel;
import com.calvator.widgets.NBMenuItem;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;

/**
 * Panel that displays a Raptor camera image.
 */
public class CameraPanel extends ImagePanel {
	// -------------------------------------------------------------------------
	// Fields
	private NbCamera _nbCamera;
	private CameraJob _job;
	private Host _host;
	private NBMenuItem _recordMenuItem, _prefsMenuItem;

	// -------------------------------------------------------------------------
	// Setup
	public CameraPanel (Host host) {
		_host = host;
		
		_prefsMenuItem = new NBMenuItem(NLS.getString("camera.prefs"), 2000);
		_recordMenuItem = new NBMenuItem(NLS.getString("camera.record"), 1000);
		// Add the popup menu items for controlling the camera functions
		addPopupMenuItem (_prefsMenuItem);
		addPopupMenuItem (_recordMenuItem);
		
		setIgnoreRepaint(true);
		
		// The private _..._actionPerformed handlers below have no direct callers in this class, so
		// their link to the menu items rests on this call.
		EventInitializer.addEventListeners(this);
	}
	
	public NbCamera getCamera() {
		return _nbCamera;
	}
	
	public void start(NbCamera camera, Dimension size, int interval) {
		// Without this, a replaced job would keep streaming and repainting this panel after the
		// new one starts.
		stop();
		int mode = camera.getModeResolutionIndex(size);
		String page = camera.getStreamURL(mode, interval);
		try {
			_nbCamera = camera;
			_job = new RaptorCameraJob(this, _host, camera, _host.createURL(page), size);
			// The decoder's initial image is shown before streaming begins, so the connecting
			// message the job draws into it is visible.
			setImage(_job.getImage(), size.equals(getPreferredSize()));
			_job.start();
		}
		catch (MalformedURLException e) { error (NLS.getString("camera.error.invalidURL", _host.createURLAsString(page)), e); }
	}
	
	public void stop() {
		if (_job != null) {
			_job.stop();
			// Clearing the reference makes the record menu item do nothing until the next start().
			_job = null;
		}
	}
	
	private void error(String msg, Throwable exception) {
		Logger.getLogger(getClass()).error(msg, exception);
	}
	
	private void _prefsMenuItem_actionPerformed(ActionEvent ev) {
		(new CameraPrefsDialog(GuiUtils.findParentFrame(this))).setVisible(true);
	}

	/**
	 * Ignored when no job is running, for example after stop() or after a malformed URL in
	 * start().
	 */
	private void _recordMenuItem_actionPerformed(ActionEvent ev) {
		if (_job != null) {
			_job.startRecording();
		}
	}
}
