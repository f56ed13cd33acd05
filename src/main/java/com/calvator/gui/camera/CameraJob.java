/*
 * Abstract base for a background job that feeds camera images to a CameraPanel. It keeps the
 * panel, host and camera passed at construction, and reads the fps-display preference once. It
 * also holds a done flag that subclasses poll to end their work. stop() and isDone() are both
 * synchronized, so a flag set on one thread is seen by the worker thread. setShowPopup moves the
 * panel change onto the Swing event thread and waits for it to finish.
 */
package com.calvator.gui.camera;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.util.Preferences;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

abstract class CameraJob {
	// -------------------------------------------------------------------------
	/* (non-javadoc)
	 * 'fps' preferences
	 */
	protected static final String PREF_SHOW_FPS = "camera.fps";
	
	private Host _host;
	private NbCamera _camera;
	private CameraPanel _panel;
	private boolean _isDone, _showFps;
	
	protected CameraJob(CameraPanel panel, Host host, NbCamera camera) {
		_panel = panel;
		_host = host;
		_camera = camera;
		// The preference is read only here, so changing it later has no effect on a job that is
		// already running.
		_showFps = Preferences.getInstance().getBoolean(PREF_SHOW_FPS, false);
	}
	
	abstract Image getImage();
	abstract void start();
	abstract void startRecording();
	abstract void stopRecording();
	
	public synchronized void stop() {
		_isDone = true;
	}
	
	protected boolean isShowFPS() {
		return _showFps;
	}
	
	protected Host getHost() {
		return _host;
	}
	
	protected NbCamera getCamera() {
		return _camera;
	}
	
	protected CameraPanel getPanel() {
		return _panel;
	}
	
	protected void repaint() {
		_panel.repaint();
	}
	
	/**
	 * Subclasses check this between blocking steps, so stop() only takes effect at the next check.
	 */
	protected synchronized boolean isDone() {
		return _isDone;
	}
	
	protected void setShowPopup(final boolean allow) {
		try {
			Runnable r = new Runnable() {
				public void run() {
					_panel.setShowPopup(allow);
				}
			};
			// invokeAndWait blocks the caller until the panel is updated, and it cannot be called
			// from the event dispatch thread itself.
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			warn(NLS.getString("camera.warn.cannotSetZoom"), e);
		} catch (InterruptedException e) {
			warn(NLS.getString("camera.warn.cannotSetZoom"), e);
		}
	}
	
	protected void warn(String msg, Throwable exception) {
		Logger.getLogger(getClass()).warn(msg, exception);
	}
}
