/*
 * Shows and edits the settings of one camera enclosure, its camera, optional audio in/out and
 * optional sensor associations, all read from a variable set loaded by a requester keyed on the
 * enclosure id. The load reply reaches handleSetRequest, which picks the matching variables, fills
 * the widgets and starts a camera image request. In normal mode the panel is built only when the
 * image reply arrives in handleRequest; in mass-config mode it is built straight away and frames
 * arrive through processCameraImage. getWriteRequester copies the widget values back into the same
 * variable objects and into a write request, for each feature only where the device reports
 * support. After a write, a settings-update event is sent for the host.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.parser.Severity;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.camera.CameraMode;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequestJob;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.CameraSettingsUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.CameraAssocSensors;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbAudioOut;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.OwlRequester;
import com.calvator.request.OwlWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.widgets.ButtonOverlayPanel;
import com.calvator.widgets.DualListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TimeScheduleDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * EditPanel for labelling and setting interactive rate of Owl cameras.
 */
public class CameraSettingsEditPanel extends VariableEditPanel
	implements GetCameraImageRequester.Callback{

	/**
	 * Target preview size: images of any other size are scaled to this in handleRequest, the
	 * sensor overlay panel is given the same size, and handleSetRequest first looks for a camera
	 * mode with this resolution.
	 */
	private static final int CAMERA_WIDTH = 320;
	private static final int CAMERA_HEIGHT = 240;

	/**
	 * Id of the enclosure being edited; used for the load request and to pick the matching
	 * NbEnclosure, because the loaded set can hold other enclosures (sensors refer to enclosures
	 * by id).
	 */
	private String _encId;
	private NbEnclosure _nbEnclosure;
	/**
	 * Device variables found in the loaded set; the audio ones stay null when the set has none,
	 * and the write path then skips them.
	 */
	private NbCamera _nbCamera;
	private NbAudioIn _nbAudioIn;
	private NbAudioOut _nbAudioOut;

	/**
	 * Created once in the constructor and filled on load; _severity and _profiles are instead
	 * created in buildPanel, and only for non-integrated enclosures that support unplug severity.
	 */
	private NBTextField _podField;
	private NBTextField _camField;
	private NBTextField _audioInField;
	private NBTextField _audioOutField;
	private NBSpinner _maxRate;
	private JComboBox _maxMode;
	private JComboBox _severity;
    private JCheckBox _cameraEnabled;
    private JComboBox _audioEnabled;
    private NBButton _schedule;
    private JComboBox _profiles;
    /**
     * Schedule string read from the camera on load and replaced when the schedule dialog is
     * confirmed; it is written back only when scheduling is supported and the feature flag is on.
     */
    private String _currentSchedule;
	/**
	 * Preview on the settings form; _cameraImage2 is a second preview inside the overlay panel on
	 * the sensors tab.
	 */
	private JLabel _cameraImage;
	/**
	 * Set to null by buildPanel when the set has no sensors, which is why both image handlers
	 * check it for null.
	 */
	private JLabel _cameraImage2;

	/**
	 * True when the loaded set holds any NbSensor; it decides whether the panel gets a sensors tab
	 * and whether the write request carries sensor associations.
	 */
	private boolean _associateSensors;
	private VariableSet _variableSet;
	private DualListPanel _sensorList;
	private ButtonOverlayPanel _buttonOverlay;
	private JCheckBox _showOverlay;
	private JRadioButton _buttonTopLeft, _buttonTopRight, _buttonBottomLeft, _buttonBottomRight;

	/**
	 * Chooses the image path in handleSetRequest(req, boolean): streamed frames with an immediate
	 * build, or a single image request whose reply triggers the build.
	 */
	private boolean _isMassConfig;

	/**
	 * Creates only the widgets that don't depend on loaded data; the layout waits for the load and
	 * image replies.
	 */
	public CameraSettingsEditPanel(final Host host, final String encId){
		super(host, NLS.tr("config.owl.settings.title"),
			  NLS.tr("config.owl.settings.help"),
			  "/com/calvator/plugins/config/images/owl.png");
		_encId = encId;
		_camField = ConfigUtils.createLabelTextField();
		_podField = ConfigUtils.createLabelTextField();
		_audioInField = ConfigUtils.createLabelTextField();
		_audioOutField = ConfigUtils.createLabelTextField();
		_maxRate = new NBSpinner(1, 1, 100, 1);
		_maxMode = new JComboBox();
		// The caption comes from the form row in buildPanel, so the checkbox itself has no text.
		_cameraEnabled = new JCheckBox("");
		_audioEnabled = new JComboBox();
        _schedule = new NBButton(NLS.tr("config.owl.schedule"));
		_cameraImage = new JLabel(NLS.tr("config.camera.loading"),
				SwingConstants.CENTER);
		_cameraImage.setVerticalAlignment(SwingConstants.TOP);
		_cameraImage2 = new JLabel(NLS.tr("config.camera.loading"),
				SwingConstants.CENTER);
		_cameraImage2.setVerticalAlignment(SwingConstants.TOP);
	}

	/**
	 * Loads the enclosure and its related variables by enclosure id; the reply goes to
	 * handleSetRequest.
	 */
	public VariableSetRequester getLoadRequester(){
	    return new OwlRequester(getHost(), _encId);
	}

	/**
	 * Needs a completed load, since it dereferences _nbEnclosure and _nbCamera without checks.
	 * Labels and audio flags are set directly on the loaded variables, which are then handed to
	 * the request.
	 */
	public VariableWriteRequester getWriteRequester(){
		// Integrated enclosures get no pod label row in buildPanel, so their label is left as
		// loaded.
		if (!_nbEnclosure.isIntegrated()) {
			_nbEnclosure.setLabel(_podField.getText());
		}
		_nbCamera.setLabel(_camField.getText());
    	OwlWriteRequester req = new OwlWriteRequester(getHost(),
    			_nbEnclosure, _nbCamera);
		if (_nbAudioIn != null) {
			_nbAudioIn.setLabel(_audioInField.getText());
			if (_nbAudioIn.isEnableSupported()) {
				// Combo index mapping built on load: 0 = always, 1 = never, 2 = on alert (present
				// only with enable-on-alarm support). For example, choosing index 2 sets enabled
				// false and enabledOnAlarm true.
				_nbAudioIn.setEnabled(_audioEnabled.getSelectedIndex() == 0);
				if (_nbAudioIn.isEnableOnAlarmSupported()) {
					_nbAudioIn.setEnabledOnAlarm(_audioEnabled.getSelectedIndex() == 2);
				}
			}
			req.setAudioIn(_nbAudioIn);
		}
		if (_nbAudioOut != null) {
			_nbAudioOut.setLabel(_audioOutField.getText());
			req.setAudioOut(_nbAudioOut);
		}
		if (_nbCamera.isInteractiveRatePercentSupported()) {
			req.setInteractiveRatePercent(_maxRate.getIntValue());
		}
		if (_nbCamera.isMaxModeSupported()) {
			req.setMaxMode(_maxMode.getSelectedIndex());
		}
		if (_nbEnclosure.isUnplugSeveritySupported() &&
			!_nbEnclosure.isIntegrated()) {
			// Item 0 of the severity combo is a localized string, not a Severity, so it maps to
			// Severity.NONE; only indexes 1 to 5 hold Severity values and can be cast.
			Severity sev = Severity.NONE;
			if (_severity.getSelectedIndex() > 0) {
				sev = (Severity)_severity.getSelectedItem();
			}
			req.setUnplugSeverity(sev);
		}
		// The profile combo can be empty when the set holds no profiles, hence the null check;
		// only the profile id is sent.
		if (_nbEnclosure.isUnplugSeveritySupported() && _nbEnclosure.isUnplugProfileSupported() && !_nbEnclosure.isIntegrated() && _profiles.getSelectedItem() != null) {
			req.setUnplugProfile(((NbAlertProfile)_profiles.getSelectedItem()).getId());
		}
        if (_nbCamera.isDisableSupported()) {
            // The checkbox shows "enabled" while the device stores "disabled", so the value is
            // inverted.
            req.setDisabled(!_cameraEnabled.isSelected());
        }
        if (_nbCamera.isScheduleSupported() && 
        		AVApp.isFeatureEnabled("nbAlertFeatureActionScheduling_Feature")) {
            req.setSchedule(_currentSchedule);
        }

        // Each sensor chosen in the dual list is matched by equals against the loaded sensors, and
        // its id is added; a chosen object that isn't among them is left out.
        if (_associateSensors) {
			CameraAssocSensors cameraAssocSensors = new CameraAssocSensors();
			VaridListType sensorList = new VaridListType();
		    Collection selectedSensors = _sensorList.getSelected();
			List<NbSensor> availableSensors = _variableSet.getVariableList(NbSensor.class);
		    for (Object obj2 : selectedSensors) {
				NbSensor selectedSensor = (NbSensor)obj2;

				for (int j=0; j < availableSensors.size(); j++) {

					NbSensor availableSensor = availableSensors.get(j);

					if (selectedSensor.equals(availableSensors.get(j))) {
						sensorList.add(new VaridType((availableSensors.get(j)).getId()));
						break;
					}
				}
		    }
			
		    cameraAssocSensors.setSensors(sensorList);

			// 0 = no overlay, 1-4 = top left, top right, bottom left, bottom right
			int overlayPos = 0;
			// With the overlay box unchecked the position stays 0, whatever radio is selected;
			// checked with bottom left selected gives 3.
			if (_showOverlay.isSelected()) {
		    	if (_buttonTopLeft.isSelected()) {
		    		overlayPos = 1;
		    	} else if (_buttonTopRight.isSelected()) {
		    		overlayPos = 2;
		    	} else if (_buttonBottomLeft.isSelected()) {
		    		overlayPos = 3;
		    	} else if (_buttonBottomRight.isSelected()) {
		    		overlayPos = 4;
		    	}
			}
		    cameraAssocSensors.setOverlayPosition(overlayPos);
			
			req.setAssocSensors(cameraAssocSensors);
		}
    	return req;
	}

	/**
	 * Only the pod label is checked: empty text shows an error dialog and returns false.
	 */
	public boolean verify() {
		boolean rval = true;
		if (_podField.getText().length() == 0) {
			showErrorDialog(
				NLS.tr("config.owl.error.noLabel"), null);
			rval = false;
		}
		return rval;
	}

	protected void handleWriteRequest(final VariableWriteRequester req) {
		// After the base handling, broadcasts a CameraSettingsUpdateEvent so other views can
		// refresh; nothing is sent without a host.
		super.handleWriteRequest(req);
		Host host = getHost();
		if (host != null) {
			EventChannel.getInstance().send(new CameraSettingsUpdateEvent(host));
		}
	}

	/**
	 * Load path for normal mode; a failed load returns without touching the current components.
	 */
	protected void handleSetRequest(final VariableSetRequester req) {
		if (!req.isSuccess()) {
			return;
		}
		removeAll();

		_associateSensors = false;

		_variableSet = req.getVariableSet();
		// Later matches overwrite earlier ones, so with several cameras in the set the last one is
		// kept; an enclosure is taken only if its id equals _encId.
		for (int i = 0; i < _variableSet.getVariableSize(); i++) {
			Variable var = _variableSet.getVariable(i);
			if (var instanceof NbCamera) {
				_nbCamera = (NbCamera)var;
			}
			else if (var instanceof NbEnclosure && var.getId().equals(_encId)) {
				_nbEnclosure = (NbEnclosure)var;
			}
			else if (var instanceof NbAudioIn) {
				_nbAudioIn = (NbAudioIn)var;
			}
			else if (var instanceof NbAudioOut) {
				_nbAudioOut = (NbAudioOut)var;
			} else if (var instanceof NbSensor) {
				_associateSensors = true;
			}
		}
		// Requires that the set holds the enclosure with _encId and a camera; either missing ends
		// in a NullPointerException here.
		_podField.setText(_nbEnclosure.getLabel());
		_camField.setText(_nbCamera.getLabel());
		_podField.setEditable(true);
		_camField.setEditable(true);
		if (_nbAudioIn != null) {
			_audioInField.setText(_nbAudioIn.getLabel());
		}
		if (_nbAudioOut != null) {
			_audioOutField.setText(_nbAudioOut.getLabel());
		}
		if (_nbCamera.isInteractiveRatePercentSupported()) {
			_maxRate.setIntValue(_nbCamera.getInteractiveRatePercent());
		}
		if (_nbCamera.isMaxModeSupported()) {
			// One CameraMode entry per mode index; the selection is then set to the camera's
			// maximum interactive mode.
			int numModes = _nbCamera.getModeCount();
			for (int i=0; i < numModes; i++) {
				_maxMode.addItem(new CameraMode(_nbCamera, i));
			}
			_maxMode.setSelectedItem(_nbCamera.getMaximumInteractiveMode());
		}
        if(_nbCamera.isDisableSupported()) {
            _cameraEnabled.setSelected(!_nbCamera.isDisabled());
            _schedule.setEnabled(!_nbCamera.isDisabled());
            _currentSchedule = _nbCamera.getSchedule();
        }
		// Items are added in the order that defines the index mapping read by getWriteRequester.
		// When the device reports both enabled and enabled-on-alarm, index 2 wins.
		if (_nbAudioIn != null) {
            _audioEnabled.addItem(NLS.tr("config.owl.audioIn.always")); 
            _audioEnabled.addItem(NLS.tr("config.owl.audioIn.never"));
            int selIndex = _nbAudioIn.isEnabled() ? 0 : 1;
            if (_nbAudioIn.isEnableOnAlarmSupported()) {
                _audioEnabled.addItem(NLS.tr("config.owl.audioIn.alert"));
                selIndex = _nbAudioIn.isEnabledOnAlarm() ? 2 : selIndex;
            }
            _audioEnabled.setSelectedIndex(selIndex);
            // The combo is shown but disabled unless the audio-listening feature flag is on.
            _audioEnabled.setEnabled(AVApp
                    .isFeatureEnabled("nbAudioListeningwCamera_Feature"));
		}

		// Looks up the mode index for 320x240; on -1 (no such mode) it retries with a second fixed
		// size, and the index, still possibly -1, goes to the image request.
		Dimension size = new Dimension(CAMERA_WIDTH, CAMERA_HEIGHT);
		int index = _nbCamera.getModeResolutionIndex(size);
		if (index == -1) {
		    size = new Dimension(356, 292);
	        index = _nbCamera.getModeResolutionIndex(size);
		}
		// The reply arrives in handleRequest(RequestJob, CameraImageRequester), which builds the
		// panel and fires the load event, so this request completes the load.
		new RequestJob(new CameraImageRequester(getHost(), _nbCamera,
        		index), null, this).start();
	}

	/**
	 * Same variable scan and widget filling as the one-argument form, except that it doesn't clear
	 * the panel first and fills the audio combo only when enable is supported.
	 */
	public void handleSetRequest(final VariableSetRequester req, boolean isMassConfig) {
		if (!req.isSuccess()) {
			return;
		}
		_isMassConfig = isMassConfig;

		_associateSensors = false;

		_variableSet = req.getVariableSet();
		for (int i = 0; i < _variableSet.getVariableSize(); i++) {
			Variable var = _variableSet.getVariable(i);
			if (var instanceof NbCamera) {
				_nbCamera = (NbCamera)var;
			}
			else if (var instanceof NbEnclosure && var.getId().equals(_encId)) {
				_nbEnclosure = (NbEnclosure)var;
			}
			else if (var instanceof NbAudioIn) {
				_nbAudioIn = (NbAudioIn)var;
			}
			else if (var instanceof NbAudioOut) {
				_nbAudioOut = (NbAudioOut)var;
			} else if (var instanceof NbSensor) {
				_associateSensors = true;
			}
		}
		_podField.setText(_nbEnclosure.getLabel());
		_camField.setText(_nbCamera.getLabel());
		_podField.setEditable(true);
		_camField.setEditable(true);
		if (_nbAudioIn != null) {
			_audioInField.setText(_nbAudioIn.getLabel());
		}
		if (_nbAudioOut != null) {
			_audioOutField.setText(_nbAudioOut.getLabel());
		}
		if (_nbCamera.isInteractiveRatePercentSupported()) {
			_maxRate.setIntValue(_nbCamera.getInteractiveRatePercent());
		}
		if (_nbCamera.isMaxModeSupported()) {
			int numModes = _nbCamera.getModeCount();
			for (int i=0; i < numModes; i++) {
				_maxMode.addItem(new CameraMode(_nbCamera, i));
			}
			_maxMode.setSelectedItem(_nbCamera.getMaximumInteractiveMode());
		}
        if(_nbCamera.isDisableSupported()) {
            _cameraEnabled.setSelected(!_nbCamera.isDisabled());
            _schedule.setEnabled(!_nbCamera.isDisabled());
            _currentSchedule = _nbCamera.getSchedule();
        }
		if (_nbAudioIn != null && _nbAudioIn.isEnableSupported()) {
            _audioEnabled.addItem(NLS.tr("config.owl.audioIn.always")); 
            _audioEnabled.addItem(NLS.tr("config.owl.audioIn.never"));
            int selIndex = _nbAudioIn.isEnabled() ? 0 : 1;
            if (_nbAudioIn.isEnableOnAlarmSupported()) {
                _audioEnabled.addItem(NLS.tr("config.owl.audioIn.alert"));
                selIndex = _nbAudioIn.isEnabledOnAlarm() ? 2 : selIndex;
            }
            _audioEnabled.setSelectedIndex(selIndex);
            _audioEnabled.setEnabled(AVApp
                    .isFeatureEnabled("nbAudioListeningwCamera_Feature"));
		}

		Dimension size = new Dimension(CAMERA_WIDTH, CAMERA_HEIGHT);
		int index = _nbCamera.getModeResolutionIndex(size);
		if (index == -1) {
		    size = new Dimension(356, 292);
	        index = _nbCamera.getModeResolutionIndex(size);
		}
		// Reserves the chosen size for the preview, since the panel is laid out before any frame
		// has arrived.
		if (_isMassConfig) {
			_cameraImage.setPreferredSize(size);
			// This requester reports frames through processCameraImage; handleRequest for its type
			// does nothing, so the panel is built and the load event fired here instead.
			new RequestJob(new GetCameraImageRequester(getHost(), _nbCamera,
				index, this), null, this).start();
			removeAll();
			buildPanel(_isMassConfig);
			revalidate();
			fireLoadEvent(true);
		} else {
			new RequestJob(new CameraImageRequester(getHost(), _nbCamera,
				index), null, this).start();
		}
	}

	/**
	 * Reply to the single image request. On success it clears the loading text and shows the
	 * image, scaled when its size differs; e.g. a 356x292 image is scaled to 320x240.
	 */
	public void handleRequest(final RequestJob job,
							  final CameraImageRequester req) {
		if (req.isSuccess()) {
			_cameraImage.setText("");
			ImageIcon icon = req.getImageIcon();
			if (icon.getIconWidth() != CAMERA_WIDTH ||
				icon.getIconHeight() != CAMERA_HEIGHT) {
				Image image = icon.getImage();
				image = image.getScaledInstance(CAMERA_WIDTH, CAMERA_HEIGHT,
					0);
				icon = new ImageIcon(image);
			}
			_cameraImage.setIcon(icon);
			if (_cameraImage2 != null) {
				_cameraImage2.setText("");
				// The sensor-tab preview gets the unscaled icon from the requester, not the scaled
				// one.
				_cameraImage2.setIcon(req.getImageIcon());
			}
		}
		else {
			_cameraImage.setText(NLS.tr("config.owl.error.image"));
			if (_cameraImage2 != null) {
				_cameraImage2.setText(NLS.tr("config.owl.error.image"));
			}
		}

		// The panel is rebuilt whether or not the image loaded, so a failed image still gives the
		// full form, with error text in place of the picture.
		removeAll();
		buildPanel(false);

		revalidate();
		fireLoadEvent(true);
	}

	public void handleRequest(final RequestJob job,
							  final GetCameraImageRequester req) {
		//not used
	}

	/**
	 * Turns raw image bytes into an icon through the default Toolkit and shows the same icon in
	 * both previews, without the scaling done in handleRequest.
	 */
	public void processCameraImage(long time, byte[] data) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		ImageIcon image = new ImageIcon(tk.createImage(data));
		_cameraImage.setText("");
		_cameraImage.setIcon(image);
		if (_cameraImage2 != null) {
			_cameraImage2.setText("");
			_cameraImage2.setIcon(image);
		}
	}

	/**
	 * Lays out all rows for the loaded variables. With sensors the settings form and a sensors
	 * form go into two tabs; without them the settings form is added straight to this panel.
	 */
	private void buildPanel(boolean isMassConfig) {
		JTabbedPane tabs = null;
		JPanel settingsPanel = null;
		JPanel sensorsPanel = null;
		
		if (_associateSensors) {
			tabs = new JTabbedPane();
			settingsPanel = new JPanel(new BorderLayout());
			sensorsPanel = new JPanel(new BorderLayout());

			_sensorList = new DualListPanel(
				NLS.tr("config.owl.sensors.avail"),
				NLS.tr("config.owl.sensors.selected"),
				null, false);
			
			Dimension d = _sensorList.getPreferredSize();
			// The compound assignment truncates to int: a preferred height of 201 becomes 150.
			d.height *= 0.75;
			_sensorList.setPreferredSize(d);
			FormPanel form = new FormPanel();
			form.addSeparator(NLS.tr("config.owl.sensors.assoc"));
			form.addRow((String)null, _sensorList, true);
			
			form.addSeparator(NLS.tr("config.owl.image"));
			_showOverlay = new JCheckBox(NLS.tr("config.owl.sensors.overlay"));
			_buttonTopLeft = new JRadioButton(NLS.tr("config.owl.sensors.topleft"));
			_buttonTopRight = new JRadioButton(NLS.tr("config.owl.sensors.topright"));
			_buttonBottomLeft = new JRadioButton(NLS.tr("config.owl.sensors.bottomleft"));
			_buttonBottomRight = new JRadioButton(NLS.tr("config.owl.sensors.bottomright"));
			// Top left is the default position, matching anchor 1 set on the overlay panel below.
			_buttonTopLeft.setSelected(true);
			ButtonGroup bg = new ButtonGroup();
			bg.add(_buttonTopLeft);
			bg.add(_buttonTopRight);
			bg.add(_buttonBottomLeft);
			bg.add(_buttonBottomRight);
			form.addRow((String)null, _showOverlay, true);
			// Two rows of two radio buttons, laid out in the same order as the position numbers 1
			// to 4.
			FormLayout layout = new FormLayout(
					"left:pref, pref:grow, left:pref",
					"");
			JPanel buttonPanel = new JPanel();
			PanelBuilder builder = new PanelBuilder(layout, buttonPanel);
			builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			builder.add(_buttonTopLeft);
			builder.nextColumn();
			builder.add(_buttonTopRight);
			builder.nextLine();
			builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
			builder.add(_buttonBottomLeft);
			builder.nextColumn();
			builder.add(_buttonBottomRight);
			builder.nextLine();
			form.addRow(builder.getPanel(), true);
			
			sensorsPanel.add(form, BorderLayout.CENTER);
			
			// Shows two buttons over the second preview; the anchor numbers 1 to 4 match the radio
			// handlers and the saved overlay position.
			_buttonOverlay = new ButtonOverlayPanel(CAMERA_WIDTH, CAMERA_HEIGHT);
			_buttonOverlay.setAnchorPosition(1);
			_buttonOverlay.add(new JButton("Button 1"));
			_buttonOverlay.add(new JButton("Button 2"));
			_buttonOverlay.add(_cameraImage2);
			
			JScrollPane scrollPane = new JScrollPane(_buttonOverlay);
			scrollPane.setBorder(null);
			form.addRow((String)null, scrollPane, true);
			
			// Gives each sensor a display label: its port's label if it has a port id and that
			// port is in the set, else its enclosure's text if it has an enclosure id that
			// resolves; otherwise the label is left as is.
			List<NbSensor> availableSensors = _variableSet.getVariableList(NbSensor.class);
			
			for (int i=0; i < availableSensors.size(); i++) { 
				String portId = availableSensors.get(i).getPortId();
				if (portId != null) {
					Variable port = _variableSet.getVariable(portId);
					portId = port != null ? port.getLabel() : null;
					if (portId != null) {
						availableSensors.get(i).setDisplayLabel(portId);
					}
				} else {
					String encId = availableSensors.get(i).getEnclosureId();
					if (encId != null) {
						// The cast assumes an enclosure id always refers to an NbEnclosure in the
						// set.
						NbEnclosure enc = (NbEnclosure)_variableSet.getVariable(encId);
						if (enc != null) {
							availableSensors.get(i).setDisplayLabel(enc.toString());
						}
					}
				}
			}
			
			// Rebuilds the selection from the ids stored on the camera; an id with no loaded
			// sensor is skipped.
			List<NbSensor> selectedSensors = new ArrayList<NbSensor>();
			CameraAssocSensors cameraAssocSensors = _nbCamera.getAssocSensors();
			if (cameraAssocSensors != null) {
				VaridListType sensorList = cameraAssocSensors.getSensors();
				if (availableSensors != null && sensorList != null) {
					for (int i=0; i < sensorList.size(); i++) {
						for (int j=0; j < availableSensors.size(); j++) {
							if (sensorList.get(i).getStringValue().equals((availableSensors.get(j)).getId())) {								
								selectedSensors.add(availableSensors.get(j));
								break;
							}
						}
					}
				}
				
				// A nonzero stored position checks the box, moves the overlay and selects the
				// matching radio; zero hides the overlay buttons and disables the radios.
				int overlayPos = cameraAssocSensors.getOverlayPosition();
				if (overlayPos != 0) {
					_showOverlay.setSelected(true);
					_buttonOverlay.setAnchorPosition(overlayPos);
					if (overlayPos == 1) {
						_buttonTopLeft.setSelected(true);
					} else if (overlayPos == 2) {
						_buttonTopRight.setSelected(true);
					} else if (overlayPos == 3) {
						_buttonBottomLeft.setSelected(true);
					} else if (overlayPos == 4) {
						_buttonBottomRight.setSelected(true);
					}
				} else {
					_buttonOverlay.showButtons(false);
					enableButtons(false);
				}
			}
			_buttonOverlay.layoutButtons();
			// Relies on equals to take the selected sensors out of the available list, so each
			// sensor appears in only one of the two lists.
			availableSensors.removeAll(selectedSensors);

			_sensorList.setAvailable(availableSensors);
			_sensorList.setSelected(selectedSensors);
	
			settingsPanel.setBorder(Borders.DIALOG_BORDER);
			sensorsPanel.setBorder(Borders.DIALOG_BORDER);
			
			tabs.addTab(NLS.tr("config.owl.settings.title"), settingsPanel);
			tabs.addTab(NLS.tr("config.owl.sensors.assoc"), sensorsPanel);
			
			add(tabs, BorderLayout.CENTER);
		} else {
			// Without sensors there is no second preview; the image handlers see null and skip it.
			_cameraImage2 = null;
		}
		
		// Registers this panel's event listeners; the private handler methods below are named
		// after their widget field and event and have no direct callers in this class.
		EventInitializer.addEventListeners(this);

        FormPanel form = new FormPanel();
        if (!_nbEnclosure.isIntegrated()) {
            form.addRow(NLS.tr("config.owl.podLabel"), _podField, true);
        }
        form.addRow(NLS.tr("config.owl.camLabel"), _camField, true);

        if (_nbAudioIn != null) {
    		form.addRow(NLS.tr("config.owl.audioIn"), _audioInField, true);
    	}
    	if (_nbAudioOut != null) {
            form.addRow(NLS.tr("config.owl.audioOut"), _audioOutField, true);
        }
    	if (_nbEnclosure.isUnplugSeveritySupported() &&
                !_nbEnclosure.isIntegrated()) {
            // Item 0 is a plain string, which getWriteRequester relies on when it maps index 0 to
            // Severity.NONE; a stored NONE leaves item 0 selected.
            _severity = new JComboBox();
            _severity.addItem(NLS.tr("generic.none"));
            _severity.addItem(Severity.INFO);
            _severity.addItem(Severity.WARN);
            _severity.addItem(Severity.ERROR);
            _severity.addItem(Severity.CRITICAL);
            _severity.addItem(Severity.FAIL);
            form.addRow(NLS.tr("config.hawk.unplug"), _severity, false);

            Severity sev = _nbEnclosure.getUnplugSeverity();
            if (!sev.equals(Severity.NONE)) {
                _severity.setSelectedItem(sev);
            }

	        if (_nbEnclosure.isUnplugProfileSupported() &&
	        		!_nbEnclosure.isIntegrated()) {
	            _profiles = new JComboBox();

	            // Puts the default profile first, then the rest. Removing it inside the loop is
	            // followed at once by break, so iteration never resumes on the modified list.
	            List<NbAlertProfile> alertProfiles = _variableSet.getVariableList(NbAlertProfile.class);
	            if (alertProfiles != null) {
		            for (NbAlertProfile alertProfile : alertProfiles) {
		      	      if (alertProfile.isDefault()) {
		    	            _profiles.addItem(alertProfile);
		    	            alertProfiles.remove(alertProfile);
		    	            break;
		    	         }
		    	      }
		            for (NbAlertProfile alertProfile : alertProfiles) {
		              _profiles.addItem(alertProfile);
		            }
	            }

	            // Selects the stored profile by id; with no match the combo keeps its first item,
	            // which is the default profile when one exists.
	            String profId = _nbEnclosure.getUnplugProfile();
	            if (profId != null) {
	                for (int i = 0; i < _profiles.getItemCount(); i++) {
	                    NbAlertProfile profile = (NbAlertProfile)_profiles.getItemAt(i);
	                    if (profile.getId().equals(profId)) {
	                        _profiles.setSelectedIndex(i);
	                        break;
	                    }
	                }
	            }
	            form.addRow(NLS.tr("config.hawk.unplug.prof"), _profiles, false);
	        }
        }
        if (_nbCamera.isDisableSupported()) {
            // With schedule support the checkbox and the schedule button share one row.
            if (_nbCamera.isScheduleSupported()) {
                FormPanel enabledPanel = new FormPanel();
                enabledPanel.addRow(_cameraEnabled, _schedule, false);
                form.addRow(NLS.tr("config.owl.enabled"), enabledPanel);
            } else {
                form.addRow(NLS.getString("config.owl.enabled"), _cameraEnabled);
            }
        }
        if (_nbAudioIn != null && _nbAudioIn.isEnableSupported()) {
            form.addRow(NLS.tr("config.owl.audioIn.enabled"), _audioEnabled);
        }
		if (_nbCamera.isInteractiveRatePercentSupported()) {
			form.addSeparator(NLS.tr("config.owl.maxRate.title"));
			form.addRow(NLS.tr("config.owl.maxRate"), _maxRate);
		}
		if (_nbCamera.isMaxModeSupported()) {
			form.addSeparator(NLS.tr("config.owl.maxMode.title"));
			form.addRow(NLS.tr("config.owl.maxMode"), _maxMode);
		}

		form.addSeparator(NLS.tr("config.owl.image"));
		JScrollPane scrollPane = new JScrollPane(_cameraImage);
		scrollPane.setBorder(null);

		// The settings form goes into its tab when sensors exist, else directly onto this panel.
		if (_associateSensors) {
			settingsPanel.add(form, BorderLayout.NORTH);
			settingsPanel.add(scrollPane, BorderLayout.CENTER);
		} else {
			add(form, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Checking or unchecking the box enables the radios and shows or hides the overlay buttons
	 * together.
	 */
	private void _showOverlay_itemStateChanged(ItemEvent ev) {
		boolean enabled = _showOverlay.isSelected();
		enableButtons(enabled);
		_buttonOverlay.showButtons(enabled);
	}
	
	private void _buttonTopLeft_itemStateChanged(ItemEvent ev) {
		// ButtonGroup also fires DESELECTED on the radio that loses the selection; only SELECTED
		// moves the overlay, to 1 through 4 as in getWriteRequester.
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			_buttonOverlay.setAnchorPosition(1);
			_buttonOverlay.layoutButtons();
		}
	}
	
	private void _buttonTopRight_itemStateChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			_buttonOverlay.setAnchorPosition(2);
			_buttonOverlay.layoutButtons();
		}
	}
	
	private void _buttonBottomLeft_itemStateChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			_buttonOverlay.setAnchorPosition(3);
			_buttonOverlay.layoutButtons();
		}
	}
	
	private void _buttonBottomRight_itemStateChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			_buttonOverlay.setAnchorPosition(4);
			_buttonOverlay.layoutButtons();
		}
	}
	
	private void enableButtons(boolean enable) {
		_buttonTopLeft.setEnabled(enable);
		_buttonTopRight.setEnabled(enable);
		_buttonBottomLeft.setEnabled(enable);
		_buttonBottomRight.setEnabled(enable);
	}
	
    /**
     * The schedule button follows the checkbox, so a disabled camera can't be scheduled.
     */
    private void _cameraEnabled_actionPerformed(ActionEvent e) {
        _schedule.setEnabled(_cameraEnabled.isSelected());
    }
    
    /**
     * Opens the schedule editor on the current schedule; the value is kept only when the dialog
     * reports OK after setVisible(true) returns, and cancel leaves it unchanged.
     */
    private void _schedule_actionPerformed(ActionEvent e) {
        Window parent = GuiUtils.getWindow(this);
        TimeScheduleDialog tsd = null;
        // The dialog needs the panel's owning window as parent; anything that isn't a Dialog is
        // cast to Frame.
        if (parent instanceof Dialog) {
    		tsd = new TimeScheduleDialog((Dialog)parent, NLS.tr("config.owl.camSchedule"));
        } else {
            tsd = new TimeScheduleDialog((Frame)parent, NLS.tr("config.owl.camSchedule"));
        }
        tsd.setHelpContext(this.getClass().getName());
        tsd.setSchedule(_currentSchedule);
        tsd.centerInFrame();
        tsd.setVisible(true);
        if (tsd.isOk()) {
            _currentSchedule = tsd.getSchedule();
        }
    }

	/**
	 * Keeps the host across super.dispose() by restoring it afterwards, then drops the references
	 * to the loaded variables and widgets.
	 */
	public void dispose(){
		Host host = getHost();
		super.dispose();
		setHost(host);

		_encId = null;
		_nbEnclosure = null;
		_nbCamera = null;
		_nbAudioIn = null;
		_nbAudioOut = null;
		_podField = null;
		_camField = null;
		_audioInField = null;
		_audioOutField = null;
		_maxRate = null;
		_maxMode = null;
		_severity = null;
		_cameraEnabled = null;
		_audioEnabled = null;
        _schedule = null;
		_profiles = null;
		_currentSchedule = null;
		_cameraImage = null;
		_cameraImage2 = null;

		_variableSet = null;
    	_sensorList = null;
    	_buttonOverlay = null;
		_showOverlay = null;
		_buttonTopLeft = null;
		_buttonTopRight = null;
		_buttonBottomLeft = null;
		_buttonBottomRight = null;
	}
}
