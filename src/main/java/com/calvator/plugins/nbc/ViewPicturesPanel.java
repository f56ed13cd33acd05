/*
 * Shows live pictures from one bot camera, with a resolution selector, popup items for the refresh
 * rate and for saving the frame, and buttons and menu items for relay-out sensors tied to the
 * camera. The constructor only builds the layout. start must then be called with the bot, camera
 * and variable set to fill the modes, create the relay controls and begin loading images, or to
 * draw an offline image. A ButtonTimer drives RequestJob runs of RelayOutSwitchRequester, and
 * handleRequest turns each result into button states and sets the next timer delay. dispose stops
 * loading and polling and clears the camera, which also ends that rescheduling.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.security.Permission;
import com.jgoodies.forms.factories.Borders;
import com.calvator.camera.CameraMode;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.CameraButtonAction;
import com.calvator.gui.nbc.CameraImageLoader;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.CameraAssocSensors;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.surveillance.request.RelayOutSwitchRequester;
import com.calvator.util.Disposable;
import com.calvator.widgets.ButtonOverlayPanel;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.ImagePanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBRadioButtonMenuItem;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.PictureChooser;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class ViewPicturesPanel extends JPanel
	implements CameraImageLoader.Listener, Disposable, ActionListener
{		

	
	private NBMenuItem _saveImage;
	private NBRadioButtonMenuItem _highRefresh;
	private NBRadioButtonMenuItem _normalRefresh;
	
	private ButtonOverlayPanel _overlayPanel;
	
	private ImagePanel _imagePanel;
	private NBTextArea _imageTimeLabel = 
		NBTextArea.createLabel(NLS.tr("plugin.viewPics.working"), 2, 30);
	private CameraImageLoader _imageLoader;
	private NBComboBox _modeSelector;
	private JLabel _modeLabel;
	
	// only set when we know which one we want to show.
	private Bot _bot;
	private String _podVarId;
	private NbCamera _camera;
	/**
	 * Holds the AbstractButtons (popup items and overlay JButtons) of relay-out switches only,
	 * each with its CameraButtonAction added as a listener; stays null until start finds such a
	 * sensor, and startRequester polls only when it holds at least one.
	 */
	private ArrayList _sensorControls;
	
	/**
	 * Created in start only when the camera has associated sensors, so it can still be null after
	 * start.
	 */
	private ButtonTimer _timer;
	
	public ViewPicturesPanel()
	{
		super(new BorderLayout(0, 0));
		_imageTimeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		// The 640x480 preferred size here matches the cap that start applies to the overlay.
		Dimension d = new Dimension(640, 480);
		_imagePanel = new ImagePanel();
		_imagePanel.setAllowZoom(true);
		_imagePanel.setSelectColor(UserPreferences.selectColor);
		_imagePanel.setPreferredSize(d);
		
		_imageLoader = new CameraImageLoader(_imagePanel);
		_imageLoader.setDelay(1500);
		_imageLoader.setListener(this);
		
		_normalRefresh = 
			new NBRadioButtonMenuItem(
				NLS.tr("plugin.viewPics.normalRefresh"),
				true,
				2000);
		
		_highRefresh = 
			new NBRadioButtonMenuItem(	
					NLS.tr("plugin.viewPics.highRefresh"),
					false, 
					2001 );
				
		_saveImage = new NBMenuItem(
			NLS.tr("plugin.viewPics.error.save"),
			3000);

		ButtonGroup group = new ButtonGroup();
		group.add(_normalRefresh);
		group.add(_highRefresh);

		_imagePanel.addPopupMenuItem(_normalRefresh);
		_imagePanel.addPopupMenuItem(_highRefresh);
		_imagePanel.addPopupMenuItem(_saveImage);

		JPanel modePanel = new JPanel();
		_modeSelector = new NBComboBox();
		_modeSelector.setVisible(false);
		modePanel.setLayout(new FlowLayout());
		_modeLabel = new JLabel(NLS.tr("plugin.viewPics.resolution"));
		_modeLabel.setVisible(false);
		modePanel.add(_modeLabel);
		modePanel.add(_modeSelector);

		setBorder(Borders.DIALOG_BORDER);
		
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(_imageTimeLabel, BorderLayout.WEST);
		northPanel.add(modePanel, BorderLayout.EAST);
		
		add(northPanel, BorderLayout.NORTH);
		_overlayPanel = new ButtonOverlayPanel(d);
		_overlayPanel.add(_imagePanel);
		add(ComponentFactory.getInstance().createBorderlessScrollPane(_overlayPanel), BorderLayout.CENTER);
		
		// Runs last so that every component field is already assigned when listeners are attached.
		EventInitializer.addEventListeners(this);
	}	
	
	/**
	 * Sets up the mode list, the relay-out controls and the image loader for one camera. Calling
	 * it a second time stops the earlier timer and adds another set of buttons.
	 */
	public void start(Bot bot, NbCamera camera, VariableSet set)
	{
		if( _timer != null )
			_timer.stop();
		_bot = bot;
		_podVarId = camera.getEnclosureId();
		_camera = camera;
		_imagePanel.setUseImageSize(false);
		// Post-only bots get no mode list, so the combo stays empty and hidden, and the selection
		// loop below finds nothing to select.
		if( !bot.isPostOnly() )
		{
			// gah, need to inset the modeSelector
			_modeSelector.setBorder(new EmptyBorder(0,0,2,0));		
			_modeSelector.removeAllItems();
			for( int i=0; i<camera.getModeCount(); i++ )
			{
				_modeSelector.addItem(new CameraMode(camera, i));
			}
		}
		
		int modeIndex = camera.getCaptureSettings().getMode();
		CameraMode mode = camera.getMode(camera.getMode(modeIndex));
		Dimension size = new Dimension(mode.getSize());
		
		// Both sides are replaced, not scaled. 1280x960 becomes 640x480, and 800x400 also becomes
		// 640x480 because its width alone is over the limit.
		if( size.width > 640 || size.height > 480 )
		{
			size.width = 640;
			size.height = 480;
		}
		
		// Picks the combo entry equal to the camera's current capture mode, so the selector opens
		// on the mode in use.
		for (int i = 0; i < _modeSelector.getItemCount(); i++)
		{
			CameraMode temp = (CameraMode)_modeSelector.getItemAt(i);
			
			if (temp.equals(mode))
			{
				_modeSelector.setSelectedIndex(i);
				break;
			}
		}
		
		_overlayPanel.setPreferredSize(size);
		
		if( !bot.isPostOnly() )
		{
			_modeSelector.setVisible(true);
			_modeLabel.setVisible(true);
		}
		
		BCApp app = (BCApp)BCApp.getInstance();
		
		ArrayList<Device> deviceList = new ArrayList<Device>(1);

		deviceList.add(_bot);
		
		// Relay controls need both a bot that is not post-only and the output-control permission
		// for the current plugin.
		if( !bot.isPostOnly() && 
			app.hasCurrentDGPluginPermission(app.getCurrentPlugin(),
				new Permission[] { Permission.PERM_BOT_OUTPUT_CONTROL} ))
		{
			/*
			 * Set up context menu to respond to variableSet with relayoutsensor IDs 
			 */
			CameraAssocSensors assocSensors = camera.getAssocSensors();
			if( assocSensors != null )
			{
				List sensorList = set.getVariableList(NbSensor.class);
				if( assocSensors.getSensors() != null )
				{
					List assocList = assocSensors.getSensors().getList();
					if( assocList != null )
					{
						// Compares every associated id with every sensor in the set, so 2 ids and
						// 5 sensors make 10 comparisons. A match also has to be in assocSensors
						// and be a relay-out sensor before it gets a control.
						for( int i=0; i<assocList.size(); i++ )
						{
							for( int j=0; j<sensorList.size(); j++ )
							{
								VaridType varid = (VaridType)assocList.get(i);
								NbSensor sensor = (NbSensor)sensorList.get(j);
								if( varid.getValue().equals(sensor.getId()) )
								{
									Variable enc = set.getVariable(sensor.getEnclosureId());
									// The pod id passed to the action is the enclosure variable's
									// string form, or null when the set lacks that enclosure.
									String podId = enc != null ? enc.toString() : null;
	
									if( assocSensors.contains(sensor) && sensor.isRelayOutSensor() )
									{
										_overlayPanel.setAnchorPosition(assocSensors.getOverlayPosition());
										String portId = sensor.getPortId();
										if( portId != null )
										{
											// When the port variable is present, its label
											// replaces the sensor's display label, so the button
											// and menu texts show the port name.
											Variable port = set.getVariable(portId);
											if( port != null )
												sensor.setDisplayLabel(port.getLabel());
										}
										
										if( _sensorControls == null)
											_sensorControls = new ArrayList();
										
										CameraButtonAction cba = new CameraButtonAction(bot.getHost(), sensor, portId == null ? "N/A" : portId, podId, this);
										
										NBMenuItem item = new NBMenuItem(cba.toString(), 800);
										item.addActionListener(cba);
										_imagePanel.addPopupMenuItem(item);
										// Only relay-out switches are tracked for polling; other
										// relay-out sensors still get a menu item and a button,
										// but their labels are never refreshed.
										if (sensor.isRelayOutSwitch()) 
											_sensorControls.add(item);
										if (_overlayPanel != null)
										{
											JButton b = new JButton(cba.toString());
											b.addActionListener(cba);
											_overlayPanel.add(b);
											if (sensor.isRelayOutSwitch())
											{
												_sensorControls.add(b);
											}
										}
									}
								}
							}
						}
						
						// Laid out once after all buttons are added, and only when the associated
						// list was non-null.
						_overlayPanel.layoutButtons();
					}
				}
				
				// Polls every 1000 until handleRequest slows it down. It starts even when no
				// control was made, in which case startRequester does nothing.
				_timer = new ButtonTimer(1000, new TimerHandler());
				_timer.start();
			}						
		}

		if( _bot.getStatus().isOffline() )
		{
			// The offline picture uses the full mode size, not the 640x480-capped size.
			_imagePanel.setImage(createOfflineImage(mode.getSize().width,mode.getSize().height));
		}
		else
		{
			_imageLoader.setCameraToLoad(_bot, camera.getEnclosureId(), camera.getId(), mode);
			_imageLoader.start();
		}
	}
	
	/**
	 * Stops the image loader and the relay timer.
	 */
	public void dispose()
	{
		_imageLoader.stop();
		if( _timer != null )
			_timer.stop();
		// With _camera null, handleRequest returns before restarting the timer, so a reply that
		// arrives after dispose does not resume polling.
		_camera = null;
	}
	
	private void showError()
	{
		// Stops loading and polling first, then clears the picture and shows the "nothing" text.
		dispose();
		_imagePanel.setImage(null, false);
		_imageTimeLabel.setText(NLS.tr("plugin.viewPics.nothing"));
	}
	
	private void startRequester()
	{
        // Runs a request only when there is at least one switch control to update; otherwise the
        // tick is ignored.
        if (_sensorControls != null && _sensorControls.size() > 0)
        {
            RequestJob job = new RequestJob(
                    new RelayOutSwitchRequester(_bot.getHost(), _bot.getId()),
                    null,
                    this);
                job.start();
                return;
        }
	}
	
	private void handleRequest(RequestJob job, RelayOutSwitchRequester req)
	{
		// see if the sensors need to change.
		VariableSet set = req.getVariableSet();
		if( set != null )
		{
			Iterator iter = set.getVariableList(NbSensor.class).iterator();
			while( iter.hasNext() )
			{
				NbSensor sensor = (NbSensor)iter.next();

				if( _sensorControls != null )
				{
					for( int i=0; i<_sensorControls.size(); i++ )
					{
						AbstractButton b = (AbstractButton)_sensorControls.get(i);
						ActionListener[] al = b.getActionListeners();
						if( al != null && al.length > 0 )
						{
							// Relies on the CameraButtonAction from start being the first listener
							// on each tracked control.
							CameraButtonAction cba = (CameraButtonAction)al[0];
							if( cba.getSensor().getId().equals(sensor.getId()) )
							{
								// A raw value of 0 gives state 1 and any other value gives state
								// 0; the text is then rebuilt from the action.
								if( ((UInt32Type)sensor.getValue()).intValue() == 0 )
									cba.setState(1);
								else
									cba.setState(0);
								b.setText(cba.toString());
							}
						}
					}
				}	
			}
		}
		// set the timer to continue.  Fast, then slowing down.
		if( _camera == null )
			return;
		// The count drops on each tick, so after actionPerformed sets 10 the timer restarts at
		// 1000 while the count is above zero. Once a tick brings it to 0, or from the initial -1
		// to -2, the delay becomes 10000.
		if( _timer.getRepeatCount() > 0 )
			_timer.start();
		else
		{
			_timer.setDelay(10000);
			_timer.start();
		}
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		// Asks for switch states right away and arms ten fast ticks. The timer stays stopped here
		// and is restarted by handleRequest when the reply is processed.
		startRequester();
		_timer.stop();
		_timer.setDelay(1000);
		_timer.setRepeatCount(10);	
	}

	public void cameraImageLoaderEvent(CameraImageLoader.Event ev)
	{
		// Shows the capture time of the newest image in the user's date-time format.
		_imageTimeLabel.setText(NLS.tr("plugin.viewPics.imageTime", 
			UserPreferences.getInstance().createDateTime(ev.getTimeInMillis())));
	}
	
	private void _normalRefresh_actionPerformed(ActionEvent ev)
	{
		// Restores the delay set in the constructor.
		_imageLoader.setDelay(1500);
	}

	private void _highRefresh_actionPerformed(ActionEvent ev)
	{
		_imageLoader.setDelay(100);
	}
	
	private void _saveImage_actionPerformed(ActionEvent ev)
	{
		Image image = _imagePanel.getImage();
		// Does nothing until an image has been loaded. The file is written only when the dialog is
		// approved and a file is chosen.
		if( image != null )
		{
			ImageIcon icon = new ImageIcon(image);

			PictureChooser chooser = new PictureChooser();
			chooser.setImagePreview(icon);
			int rc = chooser.showSaveDialog(this);
			File file = chooser.getSelectedFile();
			if( rc == PictureChooser.APPROVE_OPTION && file != null )
				chooser.saveFile();
				
		}
	}
	
	private void _modeSelector_actionPerformed(ActionEvent ev)
	{
		int selIndex = _modeSelector.getSelectedIndex();
	    // -1 occurs when the combo is empty, for example right after removeAllItems.
	    if (selIndex != -1)
	    {
	    	CameraMode cm = 
	    		(CameraMode)_modeSelector.getItemAt(selIndex);
	    	// For an offline bot only the preferred size changes, and the offline picture stays in
	    	// place.
	    	if( !_bot.getStatus().isOffline() )
	    	{
	    		_imageLoader.stop();
	    		_imageLoader.setCameraToLoad(_bot, _camera.getEnclosureId(), _camera.getId(), cm);
	    		_imageLoader.start();
	    	}

	    	// Unlike start, the mode size is used here without the 640x480 cap.
	    	_overlayPanel.setPreferredSize(cm.getSize());
	    }
	}

	private class TimerHandler implements ActionListener 
	{
		public void actionPerformed(ActionEvent ev) 
		{
			startRequester();
		}		
	}
	
	/**
	 * A Timer that counts its own ticks down so handleRequest can tell fast polling from slow
	 * polling.
	 */
	private class ButtonTimer extends Timer
	{		
		/**
		 * Starts at -1, so before any button press the first reply already switches to the 10000
		 * delay.
		 */
		private int _repeatCount = -1;
		
		public ButtonTimer(int delay, ActionListener l)
		{
			super(delay, l);
		}		
		
		protected void fireActionPerformed(java.awt.event.ActionEvent e) 
		{
			// Decremented before the listeners run, so handleRequest sees the count that includes
			// this tick.
			_repeatCount--;
			super.fireActionPerformed(e);
		}				
		
		public void setRepeatCount(int count)
		{
			_repeatCount = count;
		}	
		
		public int getRepeatCount()
		{
			return _repeatCount;
		}
	}
	
	/**
	 * Draws a black frame crossed by two yellow diagonals. BufferedImage throws
	 * IllegalArgumentException when w or h is zero.
	 */
	private BufferedImage createOfflineImage(int w, int h)
	{
		BufferedImage offlineImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = offlineImage.createGraphics();
		g2.setColor(Color.BLACK);
		g2.fillRect(0, 0, w, h);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.YELLOW);
		g2.drawLine(0,0,w,h);
		g2.drawLine(w,0,0,h);	
		g2.dispose();
		return offlineImage;
	}
}
