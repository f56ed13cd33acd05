/*
 * Shows a periodically refreshed camera image inside a 640x480 scroll viewport and lets the user
 * set a pan offset, a 180-degree flip and a pan-scan or full-view mode for that camera. setCamera
 * must be called first: it stores the camera, applies its saved flip and mode, and starts an image
 * request through a RequesterWorker. Each finished request reaches requestFinished, which draws
 * the image with updateImage, scrolls to the saved pan on the first image and rearms a one-shot
 * timer that requests the next image. In mass configuration the image bytes arrive through
 * processCameraImage instead. getPanX, getPanY, isFlip, isFullView and hasChanged let the caller
 * read back the edited settings.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicArrowButton;

import org.apache.log4j.Logger;

public class CameraPanTiltPanel
	extends JPanel
	implements RequesterWorker.Listener, GetCameraImageRequester.Callback
{
	/**
	 * Delay before the next image request; the timer fires once per start, so each refresh must
	 * rearm it.
	 */
	private static final int REFRESH_INTERVAL = 5000; // milliseconds
	
	/**
	 * Pixels moved per arrow step; it is set as the scroll bars' unit increment, which
	 * ArrowHandler adds or subtracts.
	 */
	private static final int PAN_X_INCREMENT = 16;
	private static final int PAN_Y_INCREMENT = 16;

	/**
	 * Positions of the two entries in the mode combo box, in the order the constructor adds them.
	 */
	private static final int PAN_SCAN_INDEX = 0;
	private static final int FULL_VIEW_INDEX = 1;

	private Host _host;
	private com.calvator.parser.variable.NbCamera _nbCamera;
	private Timer _timer;
	private JScrollPane _scrollPane;
	private JLabel _imageLabel;
	private JLabel _imageLabelLabel;
	private JLabel _cameraImageTime;
	private BasicArrowButton _left;
	private BasicArrowButton _right;
	private BasicArrowButton _up;
	private BasicArrowButton _down;
	private NBButton _center;
	private NBComboBox _mode;
	private JCheckBox _flip;
	/**
	 * Set by stop so that requests still in flight no longer update the panel or rearm the timer.
	 */
	private boolean _isStopped;
	private ImageIcon _camIcon;
	/**
	 * Chooses which requester loadImage uses and how the image arrives.
	 */
	private boolean _isMassConfig;
	/**
	 * When set, a caption marks the image as post-only, and each image delivered through
	 * processCameraImage rearms the refresh timer.
	 */
	private boolean _isPostOnly;
	/**
	 * Set by any pan, flip or mode edit; cleared only at construction or by setHasChanged.
	 */
	private boolean _hasChanged;
	private Calendar _cal;
	
	/**
	 * Creates a new information panel for a camera. 
	 * 
	 * @param host The <code>Host</code> object the camera belongs to.
	 * @param massConfig Is mass configuration, so request image using
	 *                   GetCameraImageRequester instead of CameraImageRequester.
	 */
	public CameraPanTiltPanel(Host host, boolean massConfig, boolean postOnly) 
	{
		super(new BorderLayout(0, 5));
		
		_isMassConfig = massConfig;
		_isPostOnly = postOnly;
		_host = host;

		_left = new ArrowButton(SwingConstants.WEST);
		_right = new ArrowButton(SwingConstants.EAST);
		_up = new ArrowButton(SwingConstants.NORTH);
		_down = new ArrowButton(SwingConstants.SOUTH);
		_center = new CircleButton();
		
		_flip = new JCheckBox(NLS.getString("config.panTilt.flip"));
		
		_mode = new NBComboBox();
		_cal = Calendar.getInstance();
		// The prototype value fixes the combo box width regardless of the translated entries.
		_mode.setPrototypeDisplayValue("01234567890123456789012345");
		_mode.addItem(NLS.getString("config.panTilt.panScan"));
		_mode.addItem(NLS.getString("config.panTilt.fullView"));

		_imageLabel = new JLabel(NLS.getString("config.camera.loading"));
		_imageLabelLabel = GuiUtils.createBoldLabel("", JLabel.CENTER);
		_cameraImageTime = new JLabel("", JLabel.CENTER);
		
		_timer = new Timer(REFRESH_INTERVAL, new TimerHandler());
		// One-shot, so a new request is issued only after the previous image has been handled and
		// slow requests never overlap.
		_timer.setRepeats(false);
		
		_scrollPane = new JScrollPane(_imageLabel,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The scroll bars are hidden, but their values still drive the view, so these increments
		// set the arrow step size.
		_scrollPane.getVerticalScrollBar().setUnitIncrement(PAN_Y_INCREMENT);
		_scrollPane.getHorizontalScrollBar().setUnitIncrement(PAN_X_INCREMENT);
		
		setBorder(Borders.DIALOG_BORDER);

		ButtonBarBuilder controls = new ButtonBarBuilder();
		controls.addFixed(new JLabel(NLS.getString("config.panTilt.mode")));
		controls.addRelatedGap();
		controls.addFixed(_mode);
		controls.addUnrelatedGap();
		controls.addFixed(_flip);

		FormLayout layout = new FormLayout(
			"p, 4dlu, p",
			"p, 4dlu, t:p, 4dlu, p, p");

		PanelBuilder builder = new PanelBuilder(layout, this);

		CellConstraints cc = new CellConstraints();

		builder.add(controls.getPanel(), cc.xywh(1, 1, 2, 1));
		builder.add(_scrollPane, cc.xy(1, 3));
		builder.add(createCompassPanel(), cc.xy(3, 3));
		builder.add(_imageLabelLabel, cc.xy(1, 3));
		builder.add(_imageLabelLabel, cc.xy(1, 5));
		builder.add(_cameraImageTime, cc.xy(1, 6));

		EventInitializer.addEventListeners(this);
		_hasChanged = false;
	}
	
	public void stop()
	{
		_isStopped = true;
		_timer.stop();
	}

	public void setCamera(com.calvator.parser.variable.NbCamera camera)
	{
		_nbCamera = camera;

		//
		// Size the scrollpane to a 640x480 view plus its insets.
		//

		Insets i = _scrollPane.getInsets();
		// The viewport is capped at 640x480, so larger images are panned within it; a 1280x960
		// image leaves a pannable range of 640 by 480 pixels.
		Dimension d = new Dimension(640 + i.left + i.right, 480 + i.top + i.bottom);
		_scrollPane.setMaximumSize(d);
		_scrollPane.setPreferredSize(d);

		_flip.setSelected(camera.isFlip());
		// Sets the initial mode from the camera; loadImage follows, so the first image is drawn
		// with these settings.
		_mode.setSelectedIndex(camera.isFullView() ? FULL_VIEW_INDEX : PAN_SCAN_INDEX);

		loadImage();
		
		if(_isPostOnly)
		{
			_imageLabelLabel.setText(NLS.getString("config.capture.postOnlyImage"));
		}
	}

	/**
	 * Returns the horizontal offset from the centered position. The scroll bar maximum equals the
	 * image width, so centered is (max - viewport width) / 2. With a 1280-pixel image in a
	 * 640-pixel viewport, centered is 320, and a value of 336 gives 16, or -16 when flip is
	 * selected.
	 */
	public int getPanX()
	{
		JScrollBar sb = _scrollPane.getHorizontalScrollBar();
		int max = sb.getMaximum();
		int min = (max - _scrollPane.getViewport().getWidth()) / 2;
		int x = sb.getValue() - min;
		
		// A flipped image is rotated 180 degrees, so the offset is negated to express it in the
		// camera's own orientation.
		if (_flip.isSelected())
		{
			x = -x;
		}

		return x;
	}

	public int getPanY()
	{
		JScrollBar sb = _scrollPane.getVerticalScrollBar();
		int max = sb.getMaximum();
		int min = (max - _scrollPane.getViewport().getHeight()) / 2;
		int y = sb.getValue() - min;
		
		if (_flip.isSelected())
		{
			y = -y;
		}
		
		return y;
	}
	
	public boolean isFlip()
	{
		return _flip.isSelected();
	}

	public boolean isFullView()
	{
		return _mode.getSelectedIndex() == FULL_VIEW_INDEX;
	}

	// RequesterWorker.Listener interface
	public void requestFinished(Requester req, Throwable exception)
	{
		if (_isStopped)
		{
			return;
		}
		
		if (req instanceof CameraImageRequester)
		{
			CameraImageRequester imageReq = (CameraImageRequester)req;
	
			if (imageReq.isSuccess())
			{
				// The label keeps its loading text until the first image arrives and is cleared
				// below, so non-empty text means this is the first image.
				boolean isFirstTime = _imageLabel.getText().length() > 0;
			
				_camIcon = imageReq.getImageIcon();
				updateImage();
				_imageLabel.setText("");

				if (isFirstTime)
				{
					CameraCaptureSettings capture = _nbCamera.getCaptureSettings();

					JScrollBar horz = _scrollPane.getHorizontalScrollBar();
					JScrollBar vert = _scrollPane.getVerticalScrollBar();
					
					// Validates first so the scroll bar maximum reflects the new image size before
					// the saved pan is converted.
					_scrollPane.validate();

					// Adjust view to the saved settings
					int maxX = horz.getMaximum();
					int maxY = vert.getMaximum();
					int width = _scrollPane.getViewport().getWidth();
					int height = _scrollPane.getViewport().getHeight();
					int panX = capture.getPanX();
					int panY = capture.getPanY();

					// Inverse of getPanX and getPanY: the saved offset is negated for a flipped
					// camera and added to the centered value, so 16 on a 1280-wide image gives
					// 336, or 304 when flipped.
					if (_nbCamera.isFlip())
					{
						panX = -panX;
						panY = -panY;
					}

					horz.setValue(panX + (maxX - width) / 2);
					vert.setValue(panY + (maxY - height) / 2);
				}

				// Rearms the one-shot refresh only after success; a failed request leaves the
				// timer stopped, which ends the refresh cycle.
				_timer.start();
			}
		}
		else if (req instanceof GetCameraImageRequester)
		{
			// Here the image was already stored by processCameraImage, so only the redraw and the
			// first-time pan restore are needed; the timer is not restarted in this branch.
			boolean isFirstTime = _imageLabel.getText().length() > 0;
			
			updateImage();

			if (isFirstTime)
			{
				_imageLabel.setText("");
				
				CameraCaptureSettings capture = _nbCamera.getCaptureSettings();

				JScrollBar horz = _scrollPane.getHorizontalScrollBar();
				JScrollBar vert = _scrollPane.getVerticalScrollBar();
				
				_scrollPane.validate();

				// Adjust view to the saved settings
				int maxX = horz.getMaximum();
				int maxY = vert.getMaximum();
				int width = _scrollPane.getViewport().getWidth();
				int height = _scrollPane.getViewport().getHeight();
				int panX = capture.getPanX();
				int panY = capture.getPanY();

				if (_nbCamera.isFlip())
				{
					panX = -panX;
					panY = -panY;
				}

				horz.setValue(panX + (maxX - width) / 2);
				vert.setValue(panY + (maxY - height) / 2);
			}
		}

	}

	private void updateImage()
	{		
		// Nothing to draw until an image has been received; this also holds after
		// processCameraImage rejects undecodable data.
		if (_camIcon == null)
		{
			return;
		}

		ImageIcon icon = _camIcon;
		int width = _camIcon.getIconWidth();
		int height = _camIcon.getIconHeight();
		// The delivered image is treated as already matching the camera's saved flip, so it is
		// rotated only when the checkbox differs from that setting.
		boolean flip = (_flip.isSelected() != _nbCamera.isFlip());
		boolean full = (_mode.getSelectedIndex() == FULL_VIEW_INDEX);

		if (flip || full)
		{
			if (full)
			{
				// Full view shows the whole image at half size; a 1280x960 image becomes 640x480
				// and fills the viewport. Odd sizes round down.
				width /= 2;
				height /= 2;
			}
			
			java.awt.Image image = createImage(width, height);
			Graphics2D g2 = (Graphics2D)image.getGraphics();

			if (flip)
			{
				// Translating by the full size before rotating by pi maps the rotated image back
				// into the 0..width, 0..height area.
				g2.translate(width, height);
				g2.rotate(Math.PI);
			}

			if (full)
			{
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2.scale(.5, .5);
			}

			// _camIcon keeps the untransformed original, so toggling flip or mode later redraws
			// from the source rather than from an already transformed copy.
			g2.drawImage(_camIcon.getImage(), 0, 0, this);
			g2.dispose();
			icon = new ImageIcon(image);
		}
		
		_imageLabel.setIcon(icon);
		
		// Revalidation updates the scroll bar maxima, so pan calculations use the new image size.
		_scrollPane.validate();
	}

	private void loadImage()
	{
		// Both requesters report to this panel through the worker; the mass-configuration one also
		// receives this panel as the callback that gets the image bytes in processCameraImage.
		if(!_isMassConfig)
		{
			CameraImageRequester req = new CameraImageRequester(_host, _nbCamera, 1);
			RequesterWorker worker = new RequesterWorker(req, this);
			worker.start();
		}
		else
		{
			GetCameraImageRequester req = new GetCameraImageRequester(_host, _nbCamera, 1, this);
			RequesterWorker worker = new RequesterWorker(req, this);
			worker.start();
		}
	}
	
	/**
	 * Lays out the arrows as a compass: up spanning three columns on top, then left, center and
	 * right in the middle row, and down below. The down row takes all extra vertical space, which
	 * keeps the buttons packed at the top.
	 */
	private JPanel createCompassPanel()
	{
		JPanel pane = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 0;
		pane.add(_up, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.weightx = 0;
		pane.add(_left, gbc);

		gbc.gridx = 1;
		pane.add(_center, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		pane.add(_right, gbc);
	
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weighty = 1;
		pane.add(_down, gbc);
		
		return pane;
	}

	private class TimerHandler
		implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			loadImage();
		}
	}

	/**
	 * Scrolls both bars to their centered value, which getPanX and getPanY report as a zero
	 * offset.
	 */
	private void _center_actionPerformed(ActionEvent ev) 
	{
		JScrollBar horz = _scrollPane.getHorizontalScrollBar();
		JScrollBar vert = _scrollPane.getVerticalScrollBar();

		// Center the view
		int maxX = horz.getMaximum();
		int maxY = vert.getMaximum();
		int width = _scrollPane.getViewport().getWidth();
		int height = _scrollPane.getViewport().getHeight();
		int panX = 0;
		int panY = 0;

		horz.setValue(panX + (maxX - width) / 2);
		vert.setValue(panY + (maxY - height) / 2);
		_hasChanged = true;
	}

	private void _flip_itemStateChanged(ItemEvent ev) 
	{
		updateImage();
		_hasChanged = true;
	}

	private void _mode_itemStateChanged(ItemEvent ev) 
	{
		// The arrows and the center button apply only in pan-scan; in full view the half-size
		// image fits the viewport, so panning is disabled.
		boolean enable = _mode.getSelectedIndex() == PAN_SCAN_INDEX;
		_up.setEnabled(enable);
		_down.setEnabled(enable);
		_left.setEnabled(enable);
		_right.setEnabled(enable);
		_center.setEnabled(enable);
		
		updateImage();

		// Returning to pan-scan recenters the view rather than restoring the earlier pan position.
		if (enable)
		{
			_center_actionPerformed(null);
		}
		_hasChanged = true;
	}
	
	private class ArrowHandler
		extends MouseAdapter
		implements ActionListener
	{
		private Timer _autoRepeatTimer;
		private int _direction;
		
		public ArrowHandler(int direction)
		{
			_direction = direction;
			// Repeats every 60 ms after an initial 300 ms delay while the button stays pressed.
			_autoRepeatTimer = new Timer(60, this);
			_autoRepeatTimer.setInitialDelay(300);
		}			
		
		/**
		 * Moves the matching scroll bar by one unit increment: north and west decrease it, south
		 * and east increase it. The scroll bar model keeps the value within its range, so holding
		 * an arrow at an edge stops there. Every step marks the settings as changed.
		 */
		public void actionPerformed(ActionEvent ev) 
		{
			JScrollBar sb = null;
			boolean inc = true;
			_hasChanged = true;
			switch (_direction)
			{
				case SwingConstants.NORTH:
					sb = _scrollPane.getVerticalScrollBar();
					inc = false;
					break;
					
				case SwingConstants.SOUTH:
					sb = _scrollPane.getVerticalScrollBar();
					break;

				case SwingConstants.EAST:
					sb = _scrollPane.getHorizontalScrollBar();
					break;

				case SwingConstants.WEST:
					sb = _scrollPane.getHorizontalScrollBar();
					inc = false;
					break;
			}

			if (inc)
			{
				sb.setValue(sb.getValue() + sb.getUnitIncrement());
			}
			else
			{
				sb.setValue(sb.getValue() - sb.getUnitIncrement());
			}
		}

		public void mousePressed(MouseEvent ev) 
		{
			// Auto-repeat while the left button is held down
			if (SwingUtilities.isLeftMouseButton(ev))
			{
				// The action listener handles single clicks; this timer adds repeated steps only
				// while the button is held, and mouseReleased stops it for any button.
				_autoRepeatTimer.start();
			}
		}

		public void mouseReleased(MouseEvent ev) 
		{
			_autoRepeatTimer.stop();
		}
	}

	private class ArrowButton 
		extends BasicArrowButton 
	{
		public ArrowButton(int direction)
		{
			super(direction);

			ArrowHandler handler = new ArrowHandler(direction);
			addActionListener(handler);
			addMouseListener(handler);
		}

		/**
		 * Fixes the arrow at 32x32 so that layout managers never stretch it.
		 */
		public Dimension getMaximumSize()
		{
			return getMinimumSize();
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(32, 32);
		}

		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}
	}

	private static class CircleButton
		extends NBButton
	{
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D)g;

			// Shifting the drawing by one pixel while pressed gives a pushed-in look; the shift is
			// undone afterwards so the graphics are left unshifted.
			if (getModel().isPressed())
			{
				g2.translate(1, 1);
			}
			
			g2.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			
			if (isEnabled())
			{
				g2.setColor(Color.BLACK);
			}
			else
			{
				g2.setColor(Color.DARK_GRAY);
			}
			// A 16-pixel dot centered in the 32x32 button.
			g2.fillOval(8, 8, 16, 16);
			
			if (getModel().isPressed())
			{
				g2.translate(-1, -1);
			}
		}

		public Dimension getMaximumSize()
		{
			return getMinimumSize();
		}

		public Dimension getMinimumSize()
		{
			return new Dimension(32, 32);
		}

		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}
	}

	/**
	 * Callback from GetCameraImageRequester that decodes the bytes and shows the image and its
	 * capture time. The decoded icon is shown at once; requestFinished later redraws it through
	 * updateImage.
	 */
	public void processCameraImage(long time, byte[] data) 
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image image = tk.createImage(data);
		ImageIcon _icon = new ImageIcon(image);
		_camIcon = new ImageIcon(image);
		
		// A width of -1 means the data could not be decoded as an image; both icons are dropped so
		// updateImage draws nothing, and a warning is logged.
		if(_icon.getIconWidth() == -1)
		{
			_icon = null;
			_camIcon = null;
			Logger.getLogger(getClass()).warn(NLS.getString("requester.image.bad", ""));
		}
		_imageLabel.setIcon(_icon);

		// The time is taken as epoch milliseconds and formatted through the panel's calendar.
		_cal.setTimeInMillis(time);
		_cameraImageTime.setText(NLS.getString("config.image.time", _cal.getTime()));

		// Only post-only mode rearms the refresh here; otherwise a mass-configuration panel loads
		// its image once.
		if(_isPostOnly)
		{
			_timer.start();
		}
	}

	/**
	 * Adds 8 pixels of height in mass configuration.
	 */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();

		// Extra height in mass configuration
		if(_isMassConfig)
		{
			d.height += 8;
		}
		return d;
	}

	public boolean hasChanged()
	{
		return _hasChanged;
	}

	/**
	 * Lets the caller clear the flag after saving, so that later edits can be detected.
	 */
	public void setHasChanged(boolean changed)
	{
		_hasChanged = changed;
	}
	
	/**
	 * Stops the refresh timer and releases all references. The panel must not be used afterwards,
	 * because most methods would then reach null fields.
	 */
	public void dispose()
	{
		_host = null;
		_nbCamera = null;

		if(_timer != null)
		{
			_timer.stop();
		}
		_timer = null;
		_scrollPane = null;
		_imageLabel = null;
		_imageLabelLabel = null;
		_cameraImageTime = null;

		_left = null;
		_right = null;
		_up = null;
		_down = null;
		_center = null;

		_mode = null;
		_flip = null;
		_camIcon = null;		
		_cal = null;
	}
}
