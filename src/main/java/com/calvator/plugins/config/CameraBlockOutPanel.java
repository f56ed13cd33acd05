/*
 * Shows a live camera image under an editable block-out mask, so the user can turn block-out on
 * and edit the mask grid. setCamera loads the camera's block-out capabilities and settings and
 * keeps a separate settings object in _savedSettings. It may also rescale the mask grid to the
 * motion image width, then it starts an image load. In normal mode the load goes through
 * CameraImageRequester and its result arrives in requestFinished. In mass-config mode it goes
 * through GetCameraImageRequester, which delivers raw bytes to processCameraImage. Each delivered
 * image restarts a one-shot timer that calls loadImage again, until stop is called.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.camera.CameraBlockOutCapabilities;
import com.calvator.camera.CameraBlockOutMaskPanel;
import com.calvator.camera.CameraBlockOutSettings;
import com.calvator.camera.CameraMode;
import com.calvator.camera.CameraMotionCapabilities;
import com.calvator.camera.MaskChangeListener;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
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
import javax.swing.Timer;

import org.apache.log4j.Logger;

// NOTE:  stop() should be called once a NbCamera has been set via the
// setCamera method and the panel is no longer needed, to end the image refresh
public class CameraBlockOutPanel extends JPanel implements RequesterWorker.Listener, GetCameraImageRequester.Callback
{
	/**
	 * Five seconds pass between one image arriving and the next request being sent.
	 */
	private static final int REFRESH_INTERVAL = 5000; // milliseconds

	public CameraBlockOutPanel(CameraMasksDialog owner, Host host, boolean massConfig, boolean postOnly)
	{	
		// The null layout is replaced when DefaultFormBuilder installs its FormLayout on this
		// panel below.
		super(null);
		_owner = owner;
		_isMassConfig = massConfig;
		_postOnly = postOnly;
		_host = host;
		_maskPanel = new CameraBlockOutMaskPanel();
		// Any mask edit marks pending changes; the null check is needed because mass config has no
		// Apply button.
		_maskPanel.addChangeListener(new MaskChangeListener() {
			public void maskChanged() {
				_changes = true;
				if(_applyButton != null)
					_applyButton.setEnabled(true);	
			}
		});
		_enabled = new JCheckBox(NLS.getString("config.blockout.enabled"));

		_timer = new Timer(REFRESH_INTERVAL, new TimerHandler());
		// Restarting the timer only after an image arrives means a slow request never overlaps the
		// next one.
		_timer.setRepeats(false); // as long as we handle the timers appropriately we don't need repeating
		
		// Without an Apply button, getBlockOutSettings merges pending mask edits itself.
		if(!massConfig){
			_applyButton = new NBButton(NLS.getString("config.blockout.apply"));	
			_applyButton.setEnabled(false);
		}
		_cal = Calendar.getInstance();

		// Rows hold the checkbox, a mask area that grows to fill the space, an optional post-only
		// note and the timestamp. nextLine(2) steps over each 4dlu gap row, so without postOnly
		// the timestamp takes row 5 and row 7 stays empty.
		FormLayout layout = new FormLayout(
			"d:g",       // 1 column
			"p, 4dlu, f:d:g, 4dlu, p, 4dlu, p");        // 7 rows

		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);

		builder.append(_enabled);
		builder.nextLine(2);

		builder.append(createMaskPanel());

		if(postOnly){
			builder.nextLine(2);
			builder.append(GuiUtils.createBoldLabel(NLS.getString("config.capture.postOnlyImage"), JLabel.LEFT));
		}

		_cameraImageTime = new JLabel(" ", JLabel.LEFT);
		builder.nextLine(2);
		builder.append(_cameraImageTime);

	
		// Toggling the checkbox enables Apply even when the mask itself is unchanged.
		_enabled.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_maskPanel.setEnabled(_enabled.isSelected());
				_maskPanel.repaint();
				if(_applyButton != null)
					_applyButton.setEnabled(true);
				
			}
		});
		EventInitializer.addEventListeners(this);
	}

	/**
	 * After stop, requestFinished drops any results and processCameraImage no longer restarts the
	 * timer.
	 */
	public void stop()
	{
		_isStopped = true;
		_timer.stop();
	}
	/**
	 * Needs setCamera first, because _savedSettings is null until then.
	 */
	public CameraBlockOutSettings getBlockOutSettings(){
		if(_applyButton == null)
			_maskPanel.applyChangeMask();
		_savedSettings.setMask(_maskPanel.getMask());
		_savedSettings.setEnabled(_enabled.isSelected());
		return _savedSettings;
	}
	
	public void setCamera(NbCamera camera, boolean scaleToMotionPanel)
	{
		_nbCamera = camera;
		CameraBlockOutCapabilities caps = camera.getBlockOutCapabilities();
		CameraBlockOutSettings settings = camera.getBlockOutSettings();
		// A separate settings object built from the camera's settings; apply and
		// getBlockOutSettings update this object.
		_savedSettings = new CameraBlockOutSettings(settings);
		
		CameraMode camMode = caps.getMode();

		// Check if we need to adjust the mask for overlayed images
		_scaling = false;
		// Example: block-out mode 320x240, patch 16x16 and a motion width of 640 give height
		// floor(0.75*640)=480 and a 20x15 grid with 32x32 cells. 20*32=640 and 15*32=480 match, so
		// scaling is on. With a motion width of 650, height becomes 487 and the cell width 32, but
		// 32*20=640 is not 650, so scaling stays off.
		if (scaleToMotionPanel && camMode != null) {
			CameraMotionCapabilities cmCaps = _nbCamera.getMotionCapabilities();
			Dimension cmSize = cmCaps.getMode().getSize();

			Dimension cbSize = caps.getMode().getSize();

			float aspectRatio = (float) cbSize.height/ (float) cbSize.width;
			int newHeight = (int) Math.floor(aspectRatio * cmSize.width);

			Dimension newcbSize = new Dimension(cmSize.width, newHeight);

			int originalGridX         = caps.getPatchSize().width;
			int originalGridY         = caps.getPatchSize().height;

			int gridCols = cbSize.width / originalGridX;
			int gridRows = cbSize.height / originalGridY;

			int newGridX = newcbSize.width / gridCols;
			int newGridY = newcbSize.height / gridRows;

			int testX = newGridX * gridCols;
			int testY = newGridY * gridRows;

			// Scaling is used only when the new cells divide the new size exactly, which keeps the
			// same column and row count.
			if (testX == newcbSize.width && testY == newcbSize.height)  {
				_scaling = true;
				_scaleToSize = newcbSize;
				_maskPanel.setBlockOutCapabilities(newcbSize, new Dimension(newGridX, newGridY));
			} 
			else {
				_scaling = false;
			}
		}

		// otherwise, set the normal capabilities
		if (!_scaling) {
			// Also reached when the block-out mode is null, because the scaling branch is skipped.
			_maskPanel.setBlockOutCapabilities(camMode, caps);
		}

		boolean enablePanel = settings.isEnabled();
		_enabled.setSelected(enablePanel);
		_maskPanel.setEnabled(enablePanel);
		_maskPanel.setMask(settings.getMask());
		// Loading saved settings is not counted as a user change.
		_changes = false;

		loadImage();
	}

	/**
	 * Returns the first camera mode whose width equals the given width, or null when none does.
	 */
	private CameraMode findCamMode(Dimension newcbSize) {
		for (int i = 0; i < _nbCamera.getModeCount(); i++) {
			String cmTestString = _nbCamera.getMode(i);
			CameraMode cmTest = _nbCamera.getMode(cmTestString);
			if (cmTest.getSize().width == newcbSize.width) {
				return cmTest;
			}
		}
		return null;
	}
	// RequesterWorker.Listener 
		
	public void requestFinished(Requester req, Throwable exception)
	{
		// Results that arrive after stop are ignored and the refresh cycle ends.
		if (_isStopped)
			return;

		if(req instanceof CameraImageRequester){
			CameraImageRequester imageReq = (CameraImageRequester)req;
			// Only a successful request restarts the timer, so a failed load ends the refresh
			// cycle.
			if (imageReq.isSuccess()) {
				Image image = imageReq.getImageIcon().getImage();
				if (_scaling) {
					// A hint of 0 is Image.SCALE_DEFAULT, which scales the image to the adjusted
					// mask size.
					image = image.getScaledInstance(_scaleToSize.width, _scaleToSize.height, 0);
				}
				_maskPanel.setImage(image);
				_timer.start();
			}
		}
	}

	/**
	 * The Apply row exists only outside mass config; the note always sits at the bottom.
	 */
	private JPanel createMaskPanel()
	{
		ComponentFactory factory = ComponentFactory.getInstance();
		JScrollPane scrollPane   = factory
			.createBorderlessScrollPane(_maskPanel);
		JLabel note = new JLabel(NLS.getString("config.blockout.note"));

		JPanel pane = new JPanel(new BorderLayout(0, 5));
		pane.setBorder(BorderFactory.createTitledBorder(NLS.getString("config.blockout.maskTitle")));

		pane.add(scrollPane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());

		if(_applyButton != null){	
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(_applyButton);
			southPanel.add(buttonPanel, BorderLayout.CENTER);
		}
		southPanel.add(note, BorderLayout.SOUTH);
		pane.add(southPanel, BorderLayout.SOUTH);
		return pane;
	}

	/** Attempt to load a camera image from the given host
	 */
	void loadImage()
	{
		
		CameraBlockOutCapabilities camCaps = _nbCamera.getBlockOutCapabilities();
		CameraMode camMode = camCaps.getMode();

		// make sure we got our mode
		if (camMode == null) {
			// With no mode, no request is sent, so no timer restart follows.
			_maskPanel.setText(NLS.getString("config.blockout.unsupported"));
			return;
		}
		
		if(!_isMassConfig){
			CameraImageRequester req = new CameraImageRequester(_host, _nbCamera.getId(), camMode.getId());
			new RequesterWorker(req, this).start();
		}
		else{	
			GetCameraImageRequester req =null;
			// This panel is passed as the callback, so the image bytes reach processCameraImage.
			req = new GetCameraImageRequester(_host, _nbCamera.getId(), camMode.getId(), this);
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

	// GetCameraImageRequester.Callback
	public void processCameraImage(long time, byte[] data)
	{
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image image = tk.createImage(data);
		if (_scaling) {
			image = image.getScaledInstance(_scaleToSize.width, _scaleToSize.height, 0);
		}
		
		ImageIcon _icon = new ImageIcon(image);
		// ImageIcon reports a width of -1 when the bytes cannot be decoded. The icon is then
		// cleared and a warning is logged, while the timestamp and timer are still updated.
		if(_icon.getIconWidth() == -1) {
			_icon=null;
			Logger.getLogger(getClass()).warn(NLS.getString("requester.image.bad", ""));
		}

		_maskPanel.setText(""); // removes any text that may have previously been set
		_maskPanel.setIcon(_icon);
		_cal.setTimeInMillis(time);
		_cameraImageTime.setText(NLS.getString("config.image.time", _cal.getTime()));
		// In post-only mode a single image is shown and never refreshed.
		if (!_postOnly && !_isStopped) {
			_timer.start();
		}

	}
	public Dimension getPreferredSize(){
		Dimension d = super.getPreferredSize();
		// Mass config adds 15 pixels of height to whatever the layout asks for.
		if(_isMassConfig)
			d.height += 15;
		return d;
	}
	private void _applyButton_actionPerformed(ActionEvent ae) {
		apply();
	}
	/**
	 * Used only where the Apply button exists, because it disables that button. The enabled flag
	 * and change mask are folded in before the owner applies this panel, then the changes flag is
	 * cleared.
	 */
	public void apply(){
		_savedSettings.setEnabled(_enabled.isSelected());
		_maskPanel.applyChangeMask();
		_owner.apply(this);
		_changes = false;
		_applyButton.setEnabled(false);
		
	}
	
	/**
	 * Discards pending mask edits without touching _savedSettings.
	 */
	private void _resetButton_actionPerformed(ActionEvent ae) {
		_maskPanel.clearChangeMask();
		_changes = false;
		_applyButton.setEnabled(false);
	}
// fields
	private Host _host;
	private NbCamera _nbCamera; // reference to back-end structure
	private CameraBlockOutMaskPanel _maskPanel;
	private JCheckBox _enabled;
	private JLabel _cameraImageTime;
	private Timer _timer;
	private boolean _isStopped;
	private boolean _isMassConfig;
	private boolean _postOnly;
	private Calendar _cal;
	private boolean _changes;
	private CameraMasksDialog _owner;
	private NBButton _applyButton;

	// Used when the mask is scaled to the motion image size
	private boolean _scaling;
	/**
	 * Valid only while _scaling is true; set in setCamera.
	 */
	private Dimension _scaleToSize;

	private CameraBlockOutSettings _savedSettings;

}
