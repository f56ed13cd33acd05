/*
 * Shows the pods (enclosures) of one folder in a list, with buttons that open settings, capture,
 * masks, pan/tilt and sensor dialogs for the selected pod. A CameraPodRequester loads enclosures,
 * remote link status and cameras. handleSetRequest stores the cameras and status, adds remote
 * label and hostname text to each enclosure whose link config matches a status entry, fills the
 * list and recomputes which buttons are enabled. Selection changes rerun updateButtonState, which
 * also caches the selected camera's mask flags for the masks dialog. For remote pods that cannot
 * be edited here, the panel offers to switch the application frame to the remote unit's URL and
 * then closes.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.plugins.config.CameraCaptureDialog;
import com.calvator.plugins.config.CameraMasksDialog;
import com.calvator.plugins.config.CameraPanTiltDialog;
import com.calvator.plugins.config.CameraSettingsEditPanel;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBList;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

class CameraPodEditPanel extends VariableEditPanel {

	private NbEncFolder _folder;

	private EnclosureListPanel _encListPanel;

	private NBButton _settingsButton;
	private NBButton _sensorsButton;
	private NBButton _captureButton;
	private NBButton _masksButton;
	private NBButton _panTiltButton;
	private JPanel _btnPanel;

	/**
	 * Cameras from the last load; updateButtonState and the masks handler search it for the camera
	 * that belongs to the selected enclosure.
	 */
	private NbCamera[] _cameras;
	/**
	 * Mask flags cached by updateButtonState for the last selected pod that had a camera and
	 * passed to CameraMasksDialog; selecting a pod without a camera leaves the previous values in
	 * place.
	 */
	private boolean _blockoutMaskCapable;
	private boolean _blockoutMaskSupported;
	private boolean _motionMaskSupported;
	private boolean _analyticsSupported;
	/**
	 * Remote link status entries from the last load, matched to enclosures through each
	 * enclosure's link config id.
	 */
	private NbRmtLinkStatus[] _rmtStatus;
	
	// ---------------------------------------------------------------------

	public CameraPodEditPanel(Host host, NbEncFolder folder) {
		// The panel's title, description and icon come from the folder.
		super(
				null,
				host, 
				folder.getTitle(), 
				folder.getDescription(), 
				folder.getIconName()
		);

		_folder = folder;
		
		// Pod list panel.
		_encListPanel = new EnclosureListPanel(_folder);

		_settingsButton = new NBButton(NLS.getString("config.owl.settings"));
		_sensorsButton = new NBButton(NLS.getString("config.owl.sensors"));
		_captureButton = new NBButton(NLS.getString("config.owl.capture"));
		_masksButton = new NBButton(NLS.getString("config.owl.masks"));
		_panTiltButton = new NBButton(NLS.getString("config.owl.panTilt"));
		// Array order sets the left-to-right order in the bar, so Sensors appears last even though
		// it is created second.
		JButton[] buttons = { 
			_settingsButton, 
			_captureButton, 
			_masksButton,
			_panTiltButton,
			_sensorsButton
		};
		_btnPanel = ButtonBarFactory.buildLeftAlignedBar(buttons);

		setLayout(new BorderLayout(0, 5));
		add(_encListPanel, BorderLayout.CENTER);
		add(_btnPanel, BorderLayout.SOUTH);

		EventInitializer.addEventListeners(this);
		setShowCancelButton(false);
		
		// Sets the initial enabled state of the buttons from the list's current selection.
		updateButtonState();
	}

	// ---------------------------------------------------------------------

	public void setSelectedEnclosure(String encId) {
		_encListPanel.setSelectedEnclosure(encId);
	}

	// ---------------------------------------------------------------------

	public VariableSetRequester getLoadRequester() {
		// Each load uses a new requester for this panel's host; its query decides which variable
		// classes handleSetRequest receives.
		return new CameraPodRequester(getHost());
	}

	// ---------------------------------------------------------------------

	public void dispose() {
		// The null check lets a later dispose call pass, because the fields are cleared below.
		if (_encListPanel != null) {
			_encListPanel.dispose();
		}

		_folder = null;
		_encListPanel = null;
		_settingsButton = null;
		_sensorsButton = null;
		_captureButton = null;
		_masksButton = null;
		_panTiltButton = null;
		_btnPanel = null;
		_cameras = null;
		_rmtStatus = null;

		super.dispose();
	}

	// ---------------------------------------------------------------------

	protected void handleSetRequest(VariableSetRequester req) {
		_cameras = (NbCamera[]) req.getVariableArray(NbCamera.class);
		_rmtStatus = (NbRmtLinkStatus[])req.getVariableArray(NbRmtLinkStatus.class);
		NbEnclosure [] nbEncs = (NbEnclosure[])req.getVariableArray(NbEnclosure.class);

		// For each enclosure with a remote link config id, the first status entry whose
		// isStatusForCfg matches supplies the remote label and hostname for the link text;
		// enclosures with no id or no match get no link text.
		if (nbEncs != null && nbEncs.length > 0) {
			if (_rmtStatus != null && _rmtStatus.length > 0) {
				for (int i=0; i<nbEncs.length; i++) {
					NbEnclosure nbEnc = nbEncs[i];
					String rmtId = nbEnc.getRmtLinkCfgId();
					if (rmtId != null) {
						for (int j=0; j < _rmtStatus.length; j++) {
							if (_rmtStatus[j].isStatusForCfg(rmtId)) {
								nbEnc.setLinkInfo(" " + NLS.getString("config.enclosure.rmtlink.paren",
										_rmtStatus[j].getRemoteBotLabel(),
										_rmtStatus[j].getRemoteHostname()));
								break;
							}
						}
					}
				}
			}
		}
		
		_encListPanel.setEnclosures(nbEncs, false);

		// Masks are enabled when the motion masking feature is on;
		// updateButtonState() refines this for the selected pod.
		if (AVApp.isFeatureEnabled("nbCameraMotionMasking_Feature")) {
			_masksButton.setEnabled(true);
		}
		
		updateButtonState();
		
		// Reports a successful load only after the list and button states are updated.
		fireLoadEvent(true);
	}

	// ---------------------------------------------------------------------

	private void updateButtonState() {

		// Example: with no selection all five buttons are disabled; a remote pod with no matching
		// camera keeps only Sensors enabled; a local pod whose camera supports analytics gets
		// every button except Pan/Tilt enabled, with Masks depending on the camera's mask flags.
		NbEnclosure enc = _encListPanel.getSelectedEnclosure();
		NbCamera cam = null;
		
		if (enc != null) {

			// Find the camera
			for (int i=0; i < _cameras.length; i++) {
				// The first camera that the enclosure contains is taken as its camera; later
				// matches are ignored.
				if (enc.contains(_cameras[i])) {
					cam = _cameras[i];
					break;
				}
			}

			// Pan tilt depends on the camera's capabilities
			if (cam != null) {
				_analyticsSupported = cam.getMotionCapabilities().isAnalyticsSupported();
				if (_analyticsSupported) {
					_panTiltButton.setEnabled(false);
				} else {
					// Example: a local camera without full view gets Pan/Tilt disabled; a remote
					// enclosure enables it even without full view, unless the camera is a remote
					// V1 pod.
					_panTiltButton.setEnabled((cam.isFullViewSupported() || enc.isRemote()) && !cam.isRemoteV1Pod());
				}
			}

			_settingsButton.setEnabled(true);
			_captureButton.setEnabled(true);
			
			// Masks are only active when the camera supports some kind of mask
			if (cam != null) {
				// Masks are enabled when the camera has motion detection on, blockout enabled, or
				// blockout capability; these same three flags are later handed to the masks
				// dialog.
				_motionMaskSupported = !cam.isMotionDisabled();
				_blockoutMaskSupported = cam.isBlockoutEnabled(); 
				_blockoutMaskCapable = cam.isBlockoutCapable();
				_masksButton.setEnabled(_motionMaskSupported || _blockoutMaskSupported || _blockoutMaskCapable);
			}
			
			_sensorsButton.setEnabled(true);

			// A remote pod without a camera leaves only the sensors button enabled.
			if (enc.isRemote() && cam == null) {
				_settingsButton.setEnabled(false);
				_captureButton.setEnabled(false);
				_masksButton.setEnabled(false);
				_panTiltButton.setEnabled(false);
			}
		}
		else {
			_settingsButton.setEnabled(false);
			_captureButton.setEnabled(false);
			_masksButton.setEnabled(false);
			_panTiltButton.setEnabled(false);
			_sensorsButton.setEnabled(false);
			
		}
	}
		
	// ---------------------------------------------------------------------

	private void _encListPanel_nbListEvent(NBList.Event ev) {
		int type = ev.getType();

		// Opening a list entry acts like pressing Sensors; the handler does not read its event, so
		// null is passed.
		if (type == NBList.Event.OPEN) {
			_sensorsButton_actionPerformed(null);
		}
		else if (type == NBList.Event.SELECT || type == NBList.Event.NOSELECT) {
			updateButtonState();
		}
	}
	
	// ---------------------------------------------------------------------

	private void _settingsButton_actionPerformed(ActionEvent ev) {
		// Needs a selected enclosure; this button is enabled only when the list has one.
		CameraSettingsEditPanel editPanel = new CameraSettingsEditPanel(
			getHost(),
			_encListPanel.getSelectedEnclosure().getId()
		);

		VariableEditDialog dialog = new VariableEditDialog(
			GuiUtils.findParentDialog(this),
			editPanel
		);
		dialog.setVisible(true);

		// Reloads the panel after OK so the list and button states reflect the saved settings.
		if (dialog.isOk()) {
			load();
		}
	}
	
	// ---------------------------------------------------------------------

	private void _sensorsButton_actionPerformed(ActionEvent ev) {
		NbEnclosure enc = _encListPanel.getSelectedEnclosure();

		SensorListEditDialog dialog = new SensorListEditDialog(
			GuiUtils.findParentDialog(this),
			getHost(),
			_folder,
			enc
		);
		dialog.setVisible(true);
	}
	
	// ---------------------------------------------------------------------

	private void _captureButton_actionPerformed(ActionEvent ev) {
		NbEnclosure enc = _encListPanel.getSelectedEnclosure();

		CameraCaptureDialog dialog = new CameraCaptureDialog(
			GuiUtils.findParentDialog(this),
			getHost(),
			enc.getId(),
			enc.getDisplayLabel(),
			false,
			1,
			false
		);

		dialog.setVisible(true);
	}

	// ---------------------------------------------------------------------

	private void _masksButton_actionPerformed(ActionEvent ev) {
		NbEnclosure enc = _encListPanel.getSelectedEnclosure();
		String cameraObjectId = enc.getString("nbRmtLinkObjectID");
		
		boolean maskable = false;

		// For remote enclosures we have no way to directly edit the masks so we need to
		// handle it differently.
		if (enc.isRemote()) {
			// Remote pods are maskable only when their link object id is nbV1CameraEnclosure and a
			// camera with the same enclosure id reports motion support; any other remote pod gets
			// the remote jump prompt instead, while local pods are always maskable.
			if (cameraObjectId != null && cameraObjectId.equals("nbV1CameraEnclosure")) {
				for (int i = 0; i < _cameras.length; i++) {
					NbCamera camera = _cameras[i];
					if (camera != null) {
						if (camera.getEnclosureId().equals(enc.getId())) {
							if (camera.getMotionCapabilities().isSupported()) {
								maskable = true;
							}
						}
					}
				}
			}
		}
		else {
			maskable = true;
		}

		if (!maskable) {
			connectToRemoteEnclosure(enc, NLS.getString("av.rmtlink.mask.info"));
		}

		else {

			CameraMasksDialog dialog = new CameraMasksDialog(
					GuiUtils.findParentDialog(this),
					getHost(),
					enc.getId(),
					enc.getDisplayLabel(),
					false,
					false
			);
			
			// Flags come from the last updateButtonState run, which tells the dialog which mask
			// kinds to offer.
			dialog.setBlockoutMaskCapable(_blockoutMaskCapable);
			dialog.setBlockoutMaskSupported(_blockoutMaskSupported);
			dialog.setMotionMaskSupported(_motionMaskSupported);
			dialog.setVisible(true);
		}
	}

	// ---------------------------------------------------------------------
	
	private void _panTiltButton_actionPerformed(ActionEvent ev) {
		NbEnclosure enc = _encListPanel.getSelectedEnclosure();

		// Pan/tilt for any remote pod is offered only on the remote unit itself.
		if (enc.isRemote()) {
			connectToRemoteEnclosure(enc, NLS.getString("av.rmtlink.pantilt.info"));
		} else {
			CameraPanTiltDialog dialog = new CameraPanTiltDialog(
				GuiUtils.findParentDialog(this),
				getHost(),
				enc.getId(),
				enc.getDisplayLabel(),
				false,
				false
			);

			dialog.setVisible(true);
		}
	}

	/**
	 * Returns the first status entry matching the enclosure's link config id, or null when the
	 * enclosure has no id or nothing matches.
	 */
	private NbRmtLinkStatus getRmtLinkStatus(NbEnclosure enc) {
		NbRmtLinkStatus rls = null;
		String rmtId = enc.getRmtLinkCfgId();
		
		if (rmtId != null) {
			for (int j=0; j<_rmtStatus.length; j++) {
				if (_rmtStatus[j].isStatusForCfg(rmtId)) {
					rls = _rmtStatus[j];
					break;
				}
			}
		}

		return rls;
	}
	
	
	// --------------------------------------------------------------------
	
	private void connectToRemoteEnclosure (NbEnclosure enc, String infoText) {
		// Uses the first status entry matching the link config id; the hostname is shown in the
		// prompt, falling back to the URL when no hostname is set. No prompt appears when there is
		// no id, no match or no URL.
		String rmtId = enc.getRmtLinkCfgId();
		String host = null;
		String url = null;

		if (rmtId != null) {
			for (int j=0; j<_rmtStatus.length; j++) {
				if (_rmtStatus[j].isStatusForCfg(rmtId)) {
					host = _rmtStatus[j].getRemoteHostname();
					url = _rmtStatus[j].getURL();
					if (host == null) {
						host = _rmtStatus[j].getURL();
					}
					break;
				}
			}
		}

		if (url != null) {
			int rc = AlertDialog.ask(this,
									 NLS.getString("av.rmtlink.msg", host),
									 infoText);
			if (rc == AlertDialog.YES_OPTION) {
				Frame parentFrame = GuiUtils.findParentFrame(this);
				// The jump happens only when the parent frame is the application's main
				// AVAppFrame; otherwise the answer has no effect.
				if (parentFrame instanceof AVAppFrame) {
					AVAppFrame appFrame = (AVAppFrame)parentFrame;
					appFrame.jumpToBotz(url);
					// Closes this panel once the frame has switched to the remote unit.
					fireCloseEvent(false);
				}
			}
		}
		
	}
}
