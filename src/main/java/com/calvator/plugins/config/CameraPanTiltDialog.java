package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraMotionSettings;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.CameraSettingsUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;
import com.calvator.request.CameraRequester;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This dialog is shown when the user wants to adjust the camera pan & tilt
 * settings for a CalvaTor Owl.
 * 
 */
public class CameraPanTiltDialog extends NBDialog implements RequesterWorker.Listener,
        FeedbackListener {
	/** List of slots updated by this dialog */
	private static final String[] slotList = {
			"nbCameraCaptureDef", "nbCameraFlip", //$NON-NLS-1$ //$NON-NLS-2$
			"nbCameraFullView", "nbCameraMotionCfg" };		//$NON-NLS-1$ //$NON-NLS-2$

	private Host _host;

	/** Id of the camera being edited */
	private String _encId;

	/** Filled in by action requester */
	private NbCamera _nbCamera;

	private CameraPanTiltPanel _panTiltPanel;

	/** True if this is a mass config operation */
	private boolean _isMassConfig;

	/** If this is a mass config op, this indicates the key */
	private String _massConfigKey;

	/**
	 * Create the dialog.
	 * 
	 * @postOnly
	 *            If this is true, then the owl cannot read back data written by
	 *            this dialog
	 * 
	 */
	public CameraPanTiltDialog(Dialog owner, Host host, String encId,
			String encLabel, boolean massConfig, boolean postOnly) {
		super(owner, NLS.getString("config.panTilt.title"), true); //$NON-NLS-1$
		init(host, encId, encLabel, massConfig, null, postOnly);
	}

	/**
	 * Create the dialog.
	 * 
	 * @postOnly
	 *            If this is true, then the owl cannot read back data written by
	 *            this dialog
	 * 
	 */
	public CameraPanTiltDialog(Frame owner, Host host, String encId,
			String encLabel, boolean massConfig, boolean postOnly) {
		super(owner, NLS.getString("config.panTilt.title"), true); //$NON-NLS-1$
		init(host, encId, encLabel, massConfig, null, postOnly);
	}

	/**
	 * Create the dialog for mass config. The key indicates the mass config key
	 * for uploads. host indicates where test images should be obtained
	 * 
	 * @postOnly
	 *            If this is true, then the owl cannot read back data written by
	 *            this dialog
	 * 
	 */
	public CameraPanTiltDialog(Dialog owner, Host host, String encId,
			String encLabel, String massConfigKey, boolean postOnly) {
		super(owner, NLS.getString("config.panTilt.title"), true); //$NON-NLS-1$
		init(host, encId, encLabel, true, massConfigKey, postOnly);
	}

	private void init(Host host, String encId, String encLabel,
			boolean massConfig, String massConfigKey, boolean postOnly) {
		_isMassConfig = massConfig;
		_massConfigKey = massConfigKey;
		_host = host;

		_encId = encId;
		_panTiltPanel = new CameraPanTiltPanel(host, massConfig, postOnly);

		// Create a title label
		JLabel label = GuiUtils.createTitleLabel(NLS
				.getString("config.owl.camera") //$NON-NLS-1$
				+ " - " + encLabel); //$NON-NLS-1$

		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(_panTiltPanel, BorderLayout.CENTER);
	}

	/** Return the camera being edited here */
	public NbCamera getCamera() {
		return _nbCamera;
	}

	/** Display the dialog */
	@Override
	public void setVisible(boolean vis) {
		if (vis) {
			// Load the enclosure
			CameraRequester req = new CameraRequester(_host, _encId);
			if (!_isMassConfig) {
				// For non-mass config uploads, do things asynch
				new RequesterWorker(this, req, this).start();
			} else {
				// For mass config: We need a mass config requester, since the
				// data will be returned via that.
				// First, just assemble the package aggregates
				MassConfigDataContainer container = new MassConfigDataContainer(
						_host, req, null, _massConfigKey, 0, -1);
				ArrayList aggList = new ArrayList<Object>(1);
				aggList.add(container);

				// Now fill in the data packet
				MassConfigPayload payload = new MassConfigPayload(aggList);

				// Assemble the request. This does the reads on the owl and
				// returns the data to the
				// feedbackReceived method
				MassConfigRequester job = new MassConfigRequester(null,
						payload, "getMassConfigSettings", //$NON-NLS-1$
						this);

				// Both paths finish in handleLoad: here through feedbackReceived with the
				// unwrapped CameraRequester, so requestFinished gets a MassConfigRequester and
				// matches neither branch.
				new RequesterWorker(this, job, this).start();

				// In mass config the dialog is shown at once, before the read completes; the
				// non-mass path shows it only from handleLoad after a successful load.
				pack();
				setSize(800, 740);
				centerInFrame();
				super.setVisible(vis);
			}
		} else {
			super.setVisible(false);
		}

	}

	/** Clean up this dialog */
	@Override
	public void dispose() {
		// Stops the panel before disposing it; fields are cleared after super.dispose so later
		// calls see nulls.
		if (_panTiltPanel != null) {
			_panTiltPanel.stop();
			_panTiltPanel.dispose();
		}
		super.dispose();
		_encId = null;
		_nbCamera = null;
		_panTiltPanel = null;
		_massConfigKey = null;
	}

	/** Return a list of the slots used by this dialog */
	public String[] getSlotList() {
		// Returns the shared array itself; callers that modify it change the slots written by
		// every dialog.
		return slotList;
	}

	/**
	 * Internal check before the update. If a motion mask is set and the panel
	 * has changed, the user must confirm clearing the mask; otherwise return
	 * FALSE to abort the update
	 */
	public boolean validatePanel() {
		CameraMotionSettings motion = _nbCamera.getMotionSettings();

		// Motion video masking can be tricky. If the user is adjusting the pan
		// and tilt, we need
		// to blow away any motion mask that is currently set
		if (motion.isMaskSet() && _panTiltPanel.hasChanged()) {
			int resp = AlertDialog.ask(this, NLS
					.getString("config.panTilt.confirmMask.msg")); //$NON-NLS-1$
			// Any answer other than 1 aborts the update, leaving the mask and the camera
			// untouched.
			if (resp != AlertDialog.YES_OPTION)
				return false;

			// This clears the current mask
			motion.clearMask();
		}

		return true;
	}

	/**
	 * Return the writer requester
	 */
	public CameraWriteRequester getWriterRequester() {
		// The copy is built before validatePanel runs, but capture and motion are taken from
		// _nbCamera itself, so setPanX/setPanY and a cleared mask change the loaded camera too,
		// not only the copy.
		NbCamera camera = new NbCamera(_nbCamera);
		CameraCaptureSettings capture = _nbCamera.getCaptureSettings();
		CameraMotionSettings motion = _nbCamera.getMotionSettings();

		if (!validatePanel())
			return null;

		capture.setPanX(_panTiltPanel.getPanX());
		capture.setPanY(_panTiltPanel.getPanY());

		camera.setCaptureSettings(capture);
		camera.setFlip(_panTiltPanel.isFlip());
		camera.setFullView(_panTiltPanel.isFullView());
		camera.setMotionSettings(motion);

		CameraWriteRequester req = new CameraWriteRequester(_host);

		// This is REQUIRED so that the calling dialog can identify
		// the data being updated!
		req.setRequestKey(_nbCamera.getEnclosureId());

		// One write per slot in slotList, all taken from the same updated copy, so adding a slot
		// here also requires setting it on the copy above.
		for (int cnt = 0; cnt < slotList.length; cnt++) {
			// Write each slot of the updated camera copy
			req.add(camera, slotList[cnt]);
		}

		return req;
	}

	/**
	 * Don't publish to the Owl until the user has hit OK.
	 */
	@Override
	public void ok() {
		// A null requester means the user declined to clear the motion mask; the dialog stays
		// open.
		CameraWriteRequester req = getWriterRequester();
		if (req == null)
			return;

		// The requester package has been updated. Publish it. When finished,
		// the
		// code will arrive at method "handleSave" below
		new RequesterWorker(this, req, this).start();
	}

	// Implement RequesterWorker.Listener.requestFinished
	@Override
	public void requestFinished(Requester req, Throwable exception) {
		if (req instanceof CameraRequester) {
			handleLoad((CameraRequester) req, exception);
		} else if (req instanceof CameraWriteRequester) {
			handleSave((CameraWriteRequester) req, exception);
		}
	}

	/** Initialize the dialog with the camera information */
	private void handleLoad(CameraRequester req, Throwable exception) {
		if (req.isSuccess()) {
			VariableSet set = req.getVariableSet();

			// Assume the first camera instance. If anyone ever
			// puts more than one in an Owl, this code will definitely
			// need to change :-)
			for (int i = 0; i < set.getVariableSize(); i++) {
				Variable variable = set.getVariable(i);
				if (variable instanceof NbCamera) {
					_nbCamera = (NbCamera) variable;
					_panTiltPanel.setCamera(_nbCamera);
					break;
				}
			}

			pack();
			centerInFrame();

			if (!_isMassConfig) {
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Calls the superclass method directly, because this class's
						// setVisible(true) would start another camera read.
						CameraPanTiltDialog.super.setVisible(true);
					}
				};				
				// Deferred to the event dispatch thread, since handleLoad can be called off it by
				// the worker.
				SwingUtilities.invokeLater(runnable);
			}
		} else {
			// On a failed load the dialog is disposed, so no edits can be made against a null
			// camera.
			error(NLS.getString("config.motion.error.save"), exception); //$NON-NLS-1$
			dispose();
		}
	}

	private void handleSave(CameraWriteRequester req, Throwable exception) {
		if (req.isSuccess()) {

			// Let any events clear
			try {
				// Blocks whichever thread calls requestFinished for two seconds before the update
				// event is sent and the dialog closes.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// Do nothing
			}

			if (_host != null) {
				EventChannel.getInstance().send(
						new CameraSettingsUpdateEvent(_host));
			}
			// Closes the dialog only after the save succeeded and the update event was sent.
			super.ok();
		} else {
			// On a failed save the dialog stays open so the user can retry with OK.
			error(NLS.getString("config.motion.error.save"), exception); //$NON-NLS-1$
		}
	}

	/**
	 * Called when our mass config operation has completed
	 */
	@Override
	public void feedbackReceived(NBCRequester source, Object event) {
		// If this is a mass config requester, we got here because of a
		// request to read back the config
		if (source instanceof MassConfigRequester) {
			MassConfigRequester massConfig = (MassConfigRequester) source;
			String request = massConfig.getRequestType();
			// Other request types on a MassConfigRequester are ignored.
			if (request.equals("getMassConfigSettings")) { //$NON-NLS-1$
				if (!(event instanceof MassConfigDataContainer)) {
					error(NLS.getString(
							"plugin.massconfig.wrongResultType", //$NON-NLS-1$
							event.getClass().getName()));
					return;
				}

				MassConfigDataContainer data = (MassConfigDataContainer) event;
				// Get the requester we sent down so we can get back the values
				// found
				// on the Owl
				MassConfigSetRequester req = data.getReadRequester();
				// Anything other than a CameraRequester in the returned container is ignored, and
				// the dialog keeps no camera.
				if (req instanceof CameraRequester) {
					CameraRequester owlReq = (CameraRequester) req;
					handleLoad(owlReq, null);
				}
			}
		}
	}

}
