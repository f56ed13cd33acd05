/*
 * Builds a Swing panel for editing a camera's motion-detection settings: enable and outline
 * checkboxes, two 1–15 sliders, two custom numeric fields, and a mask editor showing a live camera
 * image. setCamera must be called before getMotionSettings; it loads the camera's settings into
 * the controls, keeps a copy, and starts fetching an image. A one-shot timer reloads the image
 * five seconds after each successful fetch until stop is called. The sliders and the custom fields
 * are two exclusive modes: typing in a custom field disables the sliders, and moving a slider
 * clears the fields. Apply validates the custom values and passes the panel to the owning dialog.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraMotionCapabilities;
import com.calvator.camera.CameraMotionMaskPanel;
import com.calvator.camera.CameraMotionSettings;
import com.calvator.camera.MaskChangeListener;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class CameraMotionPanel extends JPanel implements RequesterWorker.Listener,
		GetCameraImageRequester.Callback
{
	/**
	 * Delay before the next image fetch; the timer does not repeat, so each fetch is scheduled
	 * only after the previous one succeeds.
	 */
	private final static int	REFRESH_INTERVAL	= 5000;	// 5 seconds

	private Host								_host;
	private NbCamera						_nbCamera;

	/**
	 * One-shot refresh timer, restarted by requestFinished or processCameraImage and halted by
	 * stop.
	 */
	private Timer								_timer;

	private CameraMotionMaskPanel _maskPanel;

	private JCheckBox						_enabled;
	private JCheckBox						_outline;
	private JSlider							_sensitivity;
	private JSlider							_motionSize;
	private JLabel							_cameraImageTime;
	private JLabel							_customSensitivityLabel;
	private JLabel							_customSensitivityInfo;
	private JLabel							_customBlocksLabel;
	private JLabel							_customBlocksInfo;
	private NBTextField					_customSensitivity;
	private NBTextField					_customBlocks;

	/**
	 * Set by stop; image results that arrive later are dropped and do not restart the timer.
	 */
	private boolean							_isStopped;
	/**
	 * Upper limit for the custom blocks value: 500 until setCamera replaces it with the count of
	 * 16x16 blocks in the camera's mode size.
	 */
	private int									_blocks;

	/**
	 * In mass configuration there is no apply button, images come through the
	 * GetCameraImageRequester callback, and the panel is 15 pixels taller.
	 */
	private boolean							_isMassConfig;
	/**
	 * When set, processCameraImage shows one image and does not schedule a refresh, and a notice
	 * label is added under the mask.
	 */
	private boolean							_postOnly;
	private Calendar						_cal;
	
	private CameraMasksDialog	 _owner;
	private NBButton							_applyButton;
	/**
	 * Copy of the camera's settings made in setCamera; getMotionSettings writes the current
	 * control values into it and returns it.
	 */
	private CameraMotionSettings _savedSettings;

	/**
	 * False while setCamera writes slider values, so the slider handlers do not clear the custom
	 * fields or enable Apply during loading.
	 */
	private boolean							_watchSliders;

	public CameraMotionPanel(CameraMasksDialog owner, Host host, boolean massConfig, boolean postOnly)
	{
		super(new GridBagLayout());

		_owner      = owner;
		_isMassConfig = massConfig;
		_postOnly		 = postOnly;
		_host		    = host;
		_maskPanel    = new CameraMotionMaskPanel();
		
		// Any mask edit enables Apply; in mass configuration the button is null and the check
		// skips it.
		_maskPanel.addChangeListener(new MaskChangeListener(){
			public void maskChanged()
			{
				if(_applyButton != null)
					_applyButton.setEnabled(true);
			}
		});
		
		// Placeholder block limit, shown in the range label until setCamera sets the value for the
		// camera's mode.
		_blocks     = 500;

		_outline = new JCheckBox(NLS.getString("config.motion.outlineLC"));
		_enabled = new JCheckBox(NLS.getString("config.motion.enabledLC"));
		_sensitivity = createSlider();
		_motionSize   = createSlider();

		_customSensitivity = NBTextField.createMaxLengthTextField(3," abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=;:`',./<>?[]{}|\\\"",5);
		_customBlocks = NBTextField.createMaxLengthTextField(5," abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=;:`',./<>?[]{}|\\\"",5);

		// initialize labels
		_customSensitivityLabel = new JLabel(NLS.getString("config.motion.custom.sensitivity"),SwingConstants.LEADING);
		_customBlocksLabel = new JLabel(NLS.getString("config.motion.custom.blocks"),SwingConstants.LEADING);
		_customSensitivityInfo = new JLabel(NLS.getString("config.motion.custom.range",Integer.valueOf(100)),SwingConstants.LEADING);
		_customBlocksInfo = new JLabel(NLS.getString("config.motion.custom.range",Integer.valueOf(_blocks)),SwingConstants.LEADING);
						
		_timer = new Timer(REFRESH_INTERVAL, new TimerHandler());
		_timer.setRepeats(false);

		_cal = Calendar.getInstance();
		
		_customSensitivity.setToolTipText(NLS.getString("config.motion.custom.text"));
		_customBlocks.setToolTipText(NLS.getString("config.motion.custom.text"));

		_outline.setToolTipText(NLS.getString("config.motion.outline.text"));

		// Rows are built as pairs: RELATIVE puts a component in the first column and REMAINDER
		// ends the row with the second, indented 30 pixels and taking the extra width.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = gbc.NORTHWEST;
		gbc.gridwidth = gbc.RELATIVE;
		add(_enabled, gbc);

		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(0, 30, 0, 0);
		gbc.weightx = 1;
		add(_outline, gbc);

		gbc.gridwidth = gbc.RELATIVE;
		gbc.insets = new Insets(10, 0, 0, 0);
		gbc.weightx = 0;

		add(createSliderPanel("config.motion.sensitivity", _sensitivity), gbc);
	
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(10, 30, 0, 0);
		gbc.weightx = 1;
		add(createCustomPanel(_customSensitivityLabel, _customSensitivity, _customSensitivityInfo), gbc);

		gbc.gridwidth = gbc.RELATIVE;
		gbc.insets = new Insets(10, 0, 0, 0);
		gbc.weightx = 0;
		add(createSliderPanel("config.motion.size", _motionSize), gbc);

		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(10, 30, 0, 0);
		gbc.weightx = 1;
		add(createCustomPanel(_customBlocksLabel, _customBlocks, _customBlocksInfo), gbc);
		
		// The button is created before createMaskPanel runs, because that method adds it only when
		// it is non-null.
		if(!massConfig)
		{
			_applyButton = new NBButton(NLS.getString("config.motion.apply"));
			_applyButton.setEnabled(false);
		}

		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(10, 0, 0, 0);
		gbc.weighty = 1;
		add(createMaskPanel(), gbc);

		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.weighty = 0;

		if (postOnly)
			add(GuiUtils.createBoldLabel(NLS.getString("config.capture.postOnlyImage"), SwingConstants.CENTER), gbc);
		
		_cameraImageTime = new JLabel("",SwingConstants.CENTER);
		add(_cameraImageTime, gbc);

		// None of the *_actionPerformed or *_stateChanged methods below are called elsewhere in
		// this class, so they depend on what this call attaches; it runs last, after every
		// component exists.
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Only sets the flag and stops the timer; a request already running still completes, but its
	 * result is ignored.
	 */
	public void stop()
	{
		_isStopped = true;

	
		_timer.stop();
	}

	/**
	 * Needs setCamera to have run first, since _savedSettings is created there.
	 */
	public CameraMotionSettings getMotionSettings()
	{
		// With no apply button nothing calls applyChangeMask on Apply, so pending mask edits are
		// committed here.
		if(_applyButton == null)
		{
			_maskPanel.applyChangeMask();
		}

			_savedSettings.setSensitivity(_sensitivity.getValue());
			_savedSettings.setMotionSize(_motionSize.getValue());
			String text1 = _customSensitivity.getText().trim();
			String text2 = _customBlocks.getText().trim();

			// Custom values are stored only as a pair; if either field is empty both are saved as
			// 0, which setCamera reads back as no custom value.
			if((text1.length() > 0) && (text2.length() > 0))
			{
				_savedSettings.setCustomSensitivity(Integer.parseInt(text1));
				_savedSettings.setThresholdBlocks(Integer.parseInt(text2));
			}
			else
			{
        _savedSettings.setCustomSensitivity(0);
        _savedSettings.setThresholdBlocks(0);
			}
 		_savedSettings.setShowOutline(_outline.isSelected());
		_savedSettings.setMask(_maskPanel.getMask());
		_savedSettings.setEnabled(_enabled.isSelected());
		return _savedSettings;
	}

	public synchronized void setCamera(NbCamera camera)
	{
		_nbCamera = camera;

		// set slider info
		CameraMotionSettings settings = camera.getMotionSettings();

		// Copied so that edits go into _savedSettings rather than the object held by the camera.
		_savedSettings = new CameraMotionSettings(settings);

		CameraMotionCapabilities caps = camera.getMotionCapabilities();

		_watchSliders = false;

		_sensitivity.setValue(settings.getSensitivity());
		_motionSize.setValue(settings.getMotionSize());

		// Only cameras whose class path contains this substring get the custom fields; for all
		// others they stay disabled.
		if(camera.getClassPath().indexOf("Meldavik") != -1)
		{
			int s = settings.getCustomSensitivity();
			int b = settings.getThresholdBlocks();

			// A stored 0 means no custom value, so the field is left empty rather than showing 0.
			if(s != 0)
        _customSensitivity.setText(Integer.toString(s));
      
			if(b != 0)
    		_customBlocks.setText(Integer.toString(b));

      // add document listener
      _customSensitivity.getDocument().addDocumentListener(new TextDocumentListener());
      _customBlocks.getDocument().addDocumentListener(new TextDocumentListener());

			_customSensitivity.setEnabled(true);
			_customBlocks.setEnabled(true);
			_customSensitivityLabel.setEnabled(true);
			_customBlocksLabel.setEnabled(true);
			_customSensitivityInfo.setEnabled(true);
			_customBlocksInfo.setEnabled(true);

			// A stored custom value takes precedence, so the sliders start disabled, the same rule
			// verifyTextInput keeps while typing.
			if((s != 0) || (b != 0))
			{
				_sensitivity.setEnabled(false);
        _motionSize.setEnabled(false);
			}
		}
		else
		{
				_customSensitivity.setEnabled(false);
        _customBlocks.setEnabled(false);
        _customSensitivityLabel.setEnabled(false);
        _customBlocksLabel.setEnabled(false);
        _customSensitivityInfo.setEnabled(false);
        _customBlocksInfo.setEnabled(false);
		}


 		Dimension d = caps.getMode().getSize();

		// Example: a 640x480 mode gives 40 x 30 = 1200 blocks, which becomes the top of the
		// allowed range for the custom blocks field.
		_blocks = calculateBlocks(d.getHeight(),d.getWidth());
		_customBlocksInfo.setText(NLS.getString("config.motion.custom.range",Integer.valueOf(_blocks))); 

		// Turned back on after both slider values and the custom fields are set, so later user
		// moves are handled.
		_watchSliders = true;

		_outline.setSelected(settings.isShowOutline());
		if(caps != null) 
		{
			_outline.setEnabled(caps.isOutlineSupported());
		}

		_enabled.setSelected(settings.isEnabled());
		_maskPanel.setMotionCapabilities(caps);
		_maskPanel.setMask(settings.getMask());

		// Starts the first image fetch; later ones come from the timer.
		loadImage();
	}

	/**
	 * Called when an image request finishes; a failed request does not restart the timer, so
	 * refreshing stops until the next loadImage.
	 */
	public void requestFinished(Requester req, Throwable exception)
	{
		if (_isStopped)
			return;

		if (req instanceof CameraImageRequester)
		{
			// Process the camera image
			CameraImageRequester imageReq = (CameraImageRequester) req;
			
			if (imageReq.isSuccess())
			{
				_maskPanel.setImage(imageReq.getImageIcon().getImage());
				_timer.start();
			}
		}
	}

	/**
	 * Wraps the mask editor in a titled section with a scroll pane, an optional Apply button and a
	 * note below.
	 */
	private JPanel createMaskPanel()
	{
		// wrap the mask panel in a scroll pane
		JScrollPane scrollPane = new JScrollPane(_maskPanel);
		scrollPane.setBorder(null);

		// make scrolling a little quicker - default is 1
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		JLabel note = new JLabel(NLS.getString("config.motion.note"));

		JPanel pane = new JPanel(new GridBagLayout());
		pane.setBorder(BorderFactory.createTitledBorder(NLS.getString("config.motion.maskTitle")));

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.BOTH;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;

		pane.add(scrollPane, gbc);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());

		if(_applyButton != null)
		{
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(_applyButton);
			southPanel.add(buttonPanel, "Center");
		}
			
		southPanel.add(note, "South");

		gbc.fill = gbc.HORIZONTAL;
		gbc.weighty = 0;

		pane.add(southPanel, gbc);

		return pane;
	}

	/**
	 * Both sliders share a 1–15 range with labelled ticks every 2 and snapping to whole steps.
	 */
	private JSlider createSlider()
	{
		JSlider slider = new JSlider(1, 15);

		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		slider.setSnapToTicks(true);
		slider.setMajorTickSpacing(2);
		slider.setMinorTickSpacing(1);

		return slider;
	}

	private JPanel createSliderPanel(String key, JSlider slider)
	{
		JPanel pane = new JPanel(new BorderLayout(0, 5));

		JLabel label = new JLabel(NLS.getString(key), SwingConstants.CENTER);
		pane.add(label, "North");
		pane.add(slider, "Center");

		return pane;
	}

	private JPanel createCustomPanel(JLabel label, JTextField field, JLabel info)
	{
		JPanel pane = new JPanel(new BorderLayout(0, 5));
		
		pane.add(label, "North");
		pane.add(field, "West");
		pane.add(info,"South");

		return pane;
	}

	/**
	 * Counts 16x16-pixel blocks in the frame, truncating the product: 100x100 gives 6.25 x 6.25 =
	 * 39.0625, returned as 39.
	 */
	private int calculateBlocks(double height, double width)
	{
	 return (int)((height/16.0)*(width/16.0));
	}

	/**
	 * Requests an image at the resolution index matching the camera's current motion mode; mass
	 * configuration uses a requester that delivers the bytes through processCameraImage, the other
	 * path uses requestFinished.
	 */
	private void loadImage()
	{
		// Get the camera motion capabilities
		CameraMotionCapabilities caps = _nbCamera.getMotionCapabilities();

		// Create the image requester
		if (!_isMassConfig)
		{
			CameraImageRequester req = new CameraImageRequester(_host, _nbCamera,
					_nbCamera.getModeResolutionIndex(caps.getMode().getSize()));
		
			new RequesterWorker(req, this).start();
		}
		else
		{
			GetCameraImageRequester req = new GetCameraImageRequester(_host, _nbCamera,
					_nbCamera.getModeResolutionIndex(caps.getMode().getSize()),this);

			new RequesterWorker(req, this).start();
		}			
	}

	private class TimerHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			loadImage();				
		}
	}

	/**
	 * Callback from GetCameraImageRequester with the capture time and raw image bytes.
	 */
	public void processCameraImage(long time, byte[] data)
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image image = tk.createImage(data);
		ImageIcon _icon = new ImageIcon(image);	

		// check to see if there was a problem loading the image data
		if (_icon.getIconWidth() == -1)
		{
			_icon = null;
			Logger.getLogger(getClass()).warn(NLS.getString("requester.image.bad", "") );
		}
			
		_maskPanel.setText("");
		_maskPanel.setIcon(_icon);
		_cal.setTimeInMillis(time);
		_cameraImageTime.setText(NLS.getString("config.image.time",_cal.getTime()));

		// Post-only mode shows one image; otherwise the next fetch is scheduled unless the panel
		// was stopped.
		if(!_postOnly && !_isStopped)
			_timer.start();

	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();

		if (_isMassConfig)
			d.height += 15;

		return d;
	}

	/**
	 * Both custom fields must be empty or both filled; sensitivity must be in 1–100 and blocks in
	 * 1.._blocks. Example: with _blocks = 1200, blocks 1500 is rejected before the pairing checks
	 * run.
	 */
	private void _applyButton_actionPerformed(ActionEvent ae)
	{
		String s1 = _customSensitivity.getText();
		int v;

		// validate input
		if(s1.length() > 0)
		{
			v = Integer.parseInt(s1);
			if((v > 100) || (v < 1)) {
				Toolkit.getDefaultToolkit().beep();
				AlertDialog.error(this,NLS.getString("config.motion.custom.error",Integer.valueOf(v),Integer.valueOf(100)));
				return;
			}
		}

		String s2 = _customBlocks.getText();

		if(s2.length() > 0) {
			v = Integer.parseInt(s2);
			if((v < 1) || (v > _blocks)) {
				Toolkit.getDefaultToolkit().beep();
				AlertDialog.error(this,NLS.getString("config.motion.custom.error",Integer.valueOf(v),Integer.valueOf(_blocks)));
				return;
			}
		}
		// Blocks given without sensitivity; the error message reports a range starting at 0.
		if((s1.length() == 0) && (s2.length() > 0)) {
			Toolkit.getDefaultToolkit().beep();
			AlertDialog.error(this,NLS.getString("config.motion.custom.error",Integer.valueOf(0),Integer.valueOf(100)));
			return;
		}

		if((s2.length() == 0) && (s1.length() > 0)) {
			Toolkit.getDefaultToolkit().beep();
			AlertDialog.error(this,NLS.getString("config.motion.custom.error",Integer.valueOf(0),Integer.valueOf(_blocks)));
			return;
		}

		// The mask edits are committed before the owner reads the settings from this panel, and
		// Apply is disabled until the next change.
		_maskPanel.applyChangeMask();
		_owner.apply(this);
		_applyButton.setEnabled(false);
	}

	/**
	 * Any text in either field disables both sliders; the else branch is reached only when both
	 * fields are empty, so the sliders come back only then.
	 */
	private void verifyTextInput(DocumentEvent e)
	{
	 	if((_customSensitivity.getText().length() > 0) ||(_customBlocks.getText().length() > 0))
    	{
      	_sensitivity.setEnabled(false);
      	_motionSize.setEnabled(false);
    	}
    	else if((_customSensitivity.getText().length() == 0) || (_customBlocks.getText().length() == 0))
    	{
			_sensitivity.setEnabled(true);
			_motionSize.setEnabled(true);
		}
	}

	private void enableApplyButton()
	{
		if(_applyButton != null) 
			_applyButton.setEnabled(true);
	}
	
	private void _outline_actionPerformed(ActionEvent ae)
	{
		enableApplyButton();
	}

	private void _enabled_actionPerformed(ActionEvent ae)
	{
		enableApplyButton();
	}

	private void _custom_sensitivity_actionPerformed(ActionEvent ae)
	{
		enableApplyButton();
	}

	private void _custom_blocks_actionPerformed(ActionEvent ae)
	{
		enableApplyButton();
	}

	/**
	 * Picking a slider value switches back to slider mode: both custom fields are cleared, and the
	 * resulting document events run verifyTextInput, which re-enables the sliders.
	 */
	private synchronized void _sensitivity_stateChanged(ChangeEvent ce)
	{
		JSlider src = (JSlider) ce.getSource();

		if (!_watchSliders)
			return;

		// Values during a drag are ignored; only the final value clears the fields and enables
		// Apply.
		if (src.getValueIsAdjusting())	// don't set when user is dragging the slider.
			return;	

		String s = _customSensitivity.getText();

		if (s.length()>0)
		{
			_customSensitivity.setText("");
		}

		s = _customBlocks.getText();

		if (s.length()>0)
		{
			_customBlocks.setText("");
		}

		enableApplyButton();
	}

	/**
	 * Same handling as the sensitivity slider: a settled value clears both custom fields and
	 * enables Apply.
	 */
	private synchronized void _motionSize_stateChanged(ChangeEvent ce)
	{
		JSlider src = (JSlider) ce.getSource();

		if (!_watchSliders)
			return;

		if (src.getValueIsAdjusting())	// don't set when user is dragging the slider.
			return;	

		String s = _customSensitivity.getText();

		if (s.length()>0)
		{
			_customSensitivity.setText("");
		}

		s = _customBlocks.getText();

		if (s.length()>0)
		{
			_customBlocks.setText("");
		}

		enableApplyButton();
	}

	/**
	 * Attached to both custom fields in setCamera for the cameras that allow custom values; every
	 * edit enables Apply and re-checks whether the sliders should be enabled.
	 */
	public class TextDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e)
		{
			enableApplyButton();
			verifyTextInput(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			enableApplyButton();
			verifyTextInput(e);
		}

		public void changedUpdate(DocumentEvent e)
		{
			enableApplyButton();
			verifyTextInput(e);
		}
	}
}
