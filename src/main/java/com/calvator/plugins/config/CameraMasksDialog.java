/*
 * Loads one camera's settings into a modal dialog, lets the user edit a motion mask, a block-out
 * mask, or both, and writes the result back. Opening the dialog starts a camera read. In normal
 * mode a background RequesterWorker runs it. In mass-config mode a MassConfigRequester runs it,
 * and feedbackReceived hands its read requester on. handleLoad then collects the motion sensors
 * and the camera, passes the camera to the panels and, in normal mode, builds the layout and shows
 * the dialog. ok and apply send sensor and camera writes whose results return through
 * requestFinished.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraBlockOutSettings;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbCamMotSnr;
import com.calvator.request.CameraRequester;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class CameraMasksDialog extends NBDialog implements RequesterWorker.Listener, FeedbackListener
{

	/**
	 * The two camera slot names that getWriterRequester adds for every write, each with the same
	 * camera copy.
	 */
	private static final String[] slotList =
	{ "nbCameraMotionCfg", "nbCameraBlockOutCfg" };

	private Host _host;

	private String _encId;

	private NbCamera _nbCamera;

	private CameraMotionPanel _motionPanel;

	private CameraBlockOutPanel _blockOutPanel;

	private boolean _isMassConfig;

	private String _massConfigKey;
	
	private boolean _motionMaskSupported;
	
	private boolean _blockoutMaskSupported;
	
	/**
	 * Filled by handleLoad with every NbCamMotSnr in the read result; it stays null until a load
	 * succeeds, and apply checks for that.
	 */
	private ArrayList _motionSensorList;
	
	private String _encLabel;
	
	private boolean _blockoutMaskCapable;
	
	private JPanel _blockOutTeaserPanel;

	/**
	 * Passes no mass-config key and sets all three mask flags false, so buildPanel shows only the
	 * title unless the setters change the flags before it runs.
	 */
	public CameraMasksDialog(Dialog owner, Host host, String encId, String encLabel, boolean massConfig, boolean postOnly)
	{
		this(owner, host, encId, encLabel, massConfig, null, postOnly, false, false, false);
	}

	public CameraMasksDialog(Dialog owner, Host host, String encId, String encLabel, boolean massConfig, String massConfigKey, boolean postOnly, boolean motionMaskSupported, boolean blockOutMaskSupported, boolean blockOutMaskCapable)
	{
		super(owner, NLS.getString("config.motion.title"), true, 12);
		_isMassConfig = massConfig;
		_massConfigKey = massConfigKey;
		_host = host;
		_encId = encId;
		_encLabel = encLabel;
		_motionMaskSupported = motionMaskSupported;
		_blockoutMaskSupported = blockOutMaskSupported;
		_blockoutMaskCapable = blockOutMaskCapable;
		_motionPanel = new CameraMotionPanel(this, host, massConfig, postOnly);
		_blockOutPanel = new CameraBlockOutPanel(this, host, massConfig, postOnly);
		_blockOutTeaserPanel = new JPanel();
		_blockOutTeaserPanel.add(GuiUtils.createLicensePanel(), BorderLayout.CENTER);
		// In mass-config mode the layout is fixed here from the constructor flags; otherwise
		// handleLoad builds it once the camera has been read.
		if (massConfig)
		{
			buildPanel();
		}
	}

	public NbCamera getCamera()
	{
		return _nbCamera;
	}

	/**
	 * Opening does not show the window directly: it starts a camera read, and the dialog appears
	 * only after handleLoad succeeds. Closing hides it and empties the content pane; in normal
	 * mode the next successful load rebuilds it.
	 */
	@Override
	public void setVisible(boolean v)
	{
		if (v)
		{
			CameraRequester req = new CameraRequester(_host, _encId);
			if (!_isMassConfig)
			{
				new RequesterWorker(this, req, this).start();
			} else
			{
				// Wraps the camera read in a one-entry payload under _massConfigKey; its result
				// arrives through feedbackReceived, not requestFinished.
				MassConfigDataContainer container = new MassConfigDataContainer(_host, req, null, _massConfigKey, 0, -1);
				ArrayList allBots = new ArrayList(1);
				allBots.add(container);
				MassConfigPayload payload = new MassConfigPayload(allBots);

				MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
				job.setRunInvokeLater(false);
				// Called directly rather than through a RequesterWorker.
				job.run();
			}
		} else
		{
			super.setVisible(false);
			getContentPane().removeAll();
		}
	}

	private void buildPanel()
	{
		JLabel label = GuiUtils.createTitleLabel(NLS.getString("config.owl.camera") + " - " + _encLabel);
		getContentPane().add(label, BorderLayout.NORTH);
		// Example: motion supported, block-out capable but not supported gives two tabs with the
		// licence panel on the second. Block-out supported without motion shows the block-out
		// panel alone. If neither mask is supported, only the title is shown.
		if ((_blockoutMaskCapable || _blockoutMaskSupported) && _motionMaskSupported)
		{
			JTabbedPane tabPane = new JTabbedPane();
			tabPane.addTab(NLS.getString("config.motion.motiontab"), _motionPanel);
			tabPane.addTab(NLS.getString("config.motion.blockouttab"), _blockoutMaskSupported == true ? _blockOutPanel : _blockOutTeaserPanel);
			getContentPane().add(tabPane, BorderLayout.CENTER);
		} else if (_blockoutMaskSupported)
		{
			getContentPane().add(_blockOutPanel, BorderLayout.CENTER);
		} else if (_motionMaskSupported)
		{
			getContentPane().add(_motionPanel, BorderLayout.CENTER);
		}
	}

	@Override
	public void dispose()
	{
		// Both panels are stopped whether or not they were shown.
		_motionPanel.stop();
		_blockOutPanel.stop();
		super.dispose();
	}

	public String[] getSlotList()
	{
		return slotList;
	}

	/**
	 * Starts from a copy of the loaded camera and overwrites only the mask settings whose flags
	 * are set, so other fields keep their loaded values. It needs a camera from handleLoad, since
	 * isFlip and getEnclosureId are called on _nbCamera.
	 */
	public CameraWriteRequester getWriterRequester()
	{
		NbCamera cam = new NbCamera(_nbCamera);
		if (_motionMaskSupported)
			cam.setMotionSettings(_motionPanel.getMotionSettings());
		if (_blockoutMaskSupported)
			cam.setBlockOutSettings(_blockOutPanel.getBlockOutSettings());
		
		cam.setFlip(_nbCamera.isFlip());

		CameraWriteRequester req = new CameraWriteRequester(_host);
		req.setRequestKey(_nbCamera.getEnclosureId());
		// Both slots are written each time, whichever flags are set.
		for (int cnt = 0; cnt < slotList.length; cnt++)
			req.add(cam, slotList[cnt]);
		
		return req;
	}

	/**
	 * apply writes every flagged mask kind through getWriterRequester. The block-out panel's own
	 * apply then runs if supported, and super.ok closes the dialog only when apply returns true,
	 * which it always does.
	 */
	@Override
	public void ok()
	{
		// For now I'm only capturing the motion panel
		boolean continueApply = apply(_motionPanel);
		if (continueApply)
		{
			if (_blockoutMaskSupported)
			{
				_blockOutPanel.apply();
			}
			super.ok();
		}
	}

	/**
	 * If the loaded camera names a motion sensor, each matching entry in _motionSensorList gets
	 * nbConfigAllowed set to true and written in its own background request keyed by the sensor
	 * id. Then the motion or block-out panel triggers one camera write; any other panel gets none.
	 */
	public boolean apply(JPanel whichPanel)
	{
		NbCamera cam = new NbCamera(_nbCamera);
		// If you have a motion sensor go and register it.
		if (_motionSensorList != null && _nbCamera != null)
		{
			String motion_sensor_id = _nbCamera.getMotionSensorId();
			if (motion_sensor_id != null)
			{
				for (int i = 0; i < _motionSensorList.size(); i++)
				{
					NbCamMotSnr sensor = (NbCamMotSnr) _motionSensorList.get(i);
					if (sensor.getId().equals(motion_sensor_id))
					{
						sensor.setConfigAllowed(true);
						SensorWriteRequester req = new SensorWriteRequester(_host, sensor, false);
						VariableWrite write = req.getVariableWrite();
						write.add(sensor, "nbConfigAllowed");
						req.setRequestKey(sensor.getId());
						new RequesterWorker(this, req, this).start();
					}
				}
			}
		}

		if (whichPanel == _motionPanel)
		{
			_nbCamera.getMotionSettings();
			_motionPanel.getMotionSettings();
			cam.setMotionSettings(_motionPanel.getMotionSettings());
			CameraWriteRequester req = getWriterRequester();
			new RequesterWorker(this, req, this).start();
			
		} else if (whichPanel == _blockOutPanel)
		{
			 CameraBlockOutSettings oldBOSettings = _nbCamera.getBlockOutSettings();
			 CameraBlockOutSettings newBOSettings = _blockOutPanel.getBlockOutSettings();
			
			 if (!oldBOSettings.equals(newBOSettings))
				 cam.setBlockOutSettings(newBOSettings);
			CameraWriteRequester req = getWriterRequester();
			new RequesterWorker(this, req, this).start();
		}
		return true;
	}

	/**
	 * Routes results by requester type; other requester types are ignored.
	 */
	@Override
	public void requestFinished(Requester req, Throwable exception)
	{
		if (req instanceof CameraRequester)
			handleLoad((CameraRequester) req, exception);
		else if (req instanceof CameraWriteRequester)
			handleSave((CameraWriteRequester) req, exception);
	}

	/**
	 * The first loop gathers every motion sensor; the second takes the first NbCamera in the set
	 * and stops. If the set holds none, _nbCamera keeps its earlier value and the panels are not
	 * updated.
	 */
	private void handleLoad(CameraRequester req, Throwable exception)
	{
		if (req.isSuccess())
		{
			VariableSet set = req.getVariableSet();
			_motionSensorList = new ArrayList();
			for (int i = 0; i < set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
				if (var instanceof NbCamMotSnr)
				{
					_motionSensorList.add(var);
				}
			}

			for (int i = 0; i < set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
				if (var instanceof NbCamera)
				{
					_nbCamera = (NbCamera) var;
					if (_motionMaskSupported)
					{
					_motionPanel.setCamera(_nbCamera);
					}
					if (_blockoutMaskSupported)
			        {
			        _blockOutPanel.setCamera(_nbCamera, _motionMaskSupported);
			        }
					break;
				}
			}
			// The layout is built here only in normal mode, then packed and centred around the new
			// content.
			if (!_isMassConfig)
				buildPanel();
			invalidate();
			pack();
			centerInFrame();

			if (!_isMassConfig)
			{
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						// Calls the superclass setVisible, because this class's override would
						// start another read; invokeLater runs it on the event dispatch thread
						// after the current work returns.
						CameraMasksDialog.super.setVisible(true);
					}
				};
				SwingUtilities.invokeLater(runnable);
			}
			
		} else
		{
			error(NLS.getString("config.motion.error.load"), exception);
			
			// Disposing also stops both panels.
			dispose();
		}
	}
	
	/**
	 * After a successful camera write, the block-out image is reloaded if that panel is in use; a
	 * failure is reported and the dialog stays open.
	 */
	private void handleSave(CameraWriteRequester req, Throwable exception)
	{
		if(req.isSuccess())
		{
			if (_blockoutMaskSupported)
			{
				_blockOutPanel.loadImage(); //refresh the image after saving the settings
			}
		}else
		{
			error(NLS.getString("config.motion.error.save"),exception);
		}
		
	}

	@Override
	public void feedbackReceived(NBCRequester source, Object event)
	{
		// Only getMassConfigSettings results are handled. An event of another type is reported
		// with its class name, and a container whose read requester is not a CameraRequester is
		// ignored; handleLoad receives a null exception.
		if (source instanceof MassConfigRequester)
		{
			MassConfigRequester massConfig = (MassConfigRequester) source;
			String request = massConfig.getRequestType();
			if (request.equals("getMassConfigSettings"))
			{
				if (!(event instanceof MassConfigDataContainer))
				{
					error(NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()));
					return;
				}
				MassConfigDataContainer data = (MassConfigDataContainer) event;
				MassConfigSetRequester req = data.getReadRequester();
				if (req instanceof CameraRequester)
				{
					CameraRequester owlReq = (CameraRequester) req; 
					handleLoad(owlReq, null);
				}
			}
		}
	}

	public void reset(JPanel whichPanel)
	{
	}

	/**
	 * The setters only change flags and affect the layout only if called before buildPanel runs.
	 */
	public void setBlockoutMaskSupported(boolean maskSupported) {
		this._blockoutMaskSupported =maskSupported ;
		
	}

	public void setMotionMaskSupported(boolean maskSupported) {
		this._motionMaskSupported =maskSupported ;
		
		
	}

	public void setBlockoutMaskCapable(boolean maskCapable) {
		this._blockoutMaskCapable =maskCapable ;
		
	}
}
