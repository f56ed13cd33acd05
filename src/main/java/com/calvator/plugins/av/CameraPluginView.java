/*
 * Shows the cameras of one selected device either as one large view with a row of thumbnails or as
 * a grid of equal tiles, and drives pan/tilt/zoom, presets, relay sensors and listen/talk audio
 * for them. A selection event starts an asynchronous CameraListRequester, and requestFinished
 * hands its result to handleCameraListRequest, which fills the camera combo box with CameraItem
 * entries and builds the panels. The combo's CameraHandler then starts the streams through
 * handleCameraSelection or handleTiledSelection. A 10-second timer asks again for the relay states
 * and the camera list, which refreshes switch labels and audio links. willBecomeVisible must
 * create the widgets before any selection or reload uses them, and willBecomeInvisible saves
 * per-camera mode and rate choices to the device preferences before releasing everything.
 */
package com.calvator.plugins.av;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.camera.CameraControl;
import com.calvator.camera.CameraMode;
import com.calvator.camera.CameraRate;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.audio.AudioInPlayer;
import com.calvator.gui.audio.AudioInStreamer;
import com.calvator.gui.audio.AudioOutStreamer;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.CameraSettingsUpdateEvent;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.gui.camera.CameraPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.CameraAssocSensors;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbAudioOut;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPTZControl;
import com.calvator.parser.variable.NbRmtLinkCfg;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbBoolSensor;
import com.calvator.parser.variable.sensor.NbCamMotSnr;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.CameraPTZControlWriteRequester;
import com.calvator.request.RelayOutSwitchRequester;
import com.calvator.request.RelayOutValSetWriteRequester;
import com.calvator.request.Requester;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ButtonOverlayPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.UpdatePresetDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 * DESCRIPTION:
 * Plugin to view cameras.
 */
public class CameraPluginView extends AVPluginView
    implements ActionListener, EventChannelListener, RequesterWorker.Listener2, AudioInPlayer
{
	/**
	 * Keys in the per-device preferences: the selected combo index and the listen-button state are
	 * read back when the camera list first loads, and the tile rate index is read when a new
	 * device is selected.
	 */
	private static final String PREF_AUDIO = "camera.audio";
	private static final String PREF_SELECTED_CAMERA = "camera.selected";
	private static final String PREF_TILE_RATE = "camera.tileRate";
    /**
     * Prototype text that fixes the camera combo's width so that long camera labels do not resize
     * the layout.
     */
    private static final String CAMERA_PROTOTYPE_CELL = "012345678901234567890123456789";

	/**
	 * Refresh interval given to every camera that is not the selected one; the thumbnails are only
	 * a preview.
	 */
	private static final int THUMBNAIL_RATE_INTERVAL = 15000;
	/**
	 * Used both as the _directtimer delay in milliseconds and as the rate interval that
	 * getRateIndex searches for when no valid saved rate exists.
	 */
	private static final int DEFAULT_RATE_INTERVAL = 1000;
	/**
	 * Thumbnail streams ask for exactly this resolution; when a camera has no such mode, start
	 * returns -1 and the caller retries with CIF_SIZE.
	 */
	private static final Dimension THUMBNAIL_SIZE = new Dimension(160, 120);
	/**
	 * Preferred size of each tile in the grid, and the upper bound on the stream resolution that
	 * RateHandler requests in tiled mode.
	 */
	private static final Dimension TILE_SIZE = new Dimension(320, 240);
	private static final Dimension CIF_SIZE = new Dimension(356, 292);

    private AVBotz _botz;
    private NBComboBox _camerasComboBox;
    private NBComboBox _modes;
    private NBComboBox _rates;
    private JToggleButton _audioInButton;
    private JCheckBox _tiled;
    private JButton _audioOutButton;
    private JButton _presetSet;
    private JButton _presetGo;
    private JButton _presetEdit;
    private NBComboBox _preset;
    /**
     * Parallel lists taken from the selected camera's PTZ control: entry i of _tourPreset is a
     * preset key and entry i of _tourPeriods is its period, so both must always be edited
     * together.
     */
    private List _tourPreset;
    private List _tourPeriods;

    private JLabel _presetLabel;
    private JToggleButton _drawArrow;
    private JToggleButton _boxZoom;
    
    private JToggleButton _center;
    private ArrowButton _left;
    private ArrowButton _right;
    private ArrowButton _up;
    private ArrowButton _down;
    private ZoomButton _zoomIn;
    private ZoomButton _zoomOut;
    private IrisButton _irisOpen;
    private IrisButton _irisClose;
    private FocusButton _focusIn;
    private FocusButton _focusOut;

    
    private JLabel _modeLabel;
    private ActionListener _cameraHandler;
    private ActionListener _modeHandler;
    private ActionListener _rateHandler;
    /**
     * Periodic refresh whose listener is this view's actionPerformed; it is created once on the
     * first full load and restarted on each later one.
     */
    private Timer _timer;
    /**
     * One-second timer whose handler sends executeStop and then stops the timer, so a wheel zoom
     * or a key pan runs only briefly.
     */
    private Timer _directtimer;
    /**
     * Press point on a camera panel, kept until mouseReleased computes the centre of a drawn box
     * or a centre click from it.
     */
    private int _x1;
    private int _y1;
    /**
     * Time of the last wheel zoom or drag pan command; both handlers send at most one command per
     * second by comparing event times with it.
     */
    private long _lastMouseMoveTime;
    private long _lastKeyPressTime;
    /**
     * Set on an accepted key press and cleared on the next key release; handleKey uses it to pair
     * releases with presses.
     */
    private boolean _keyPressed;
    
    private JPanel _centerPanel;
    private JPanel _presetPanel;
    /**
     * Rate combo index used in tiled mode; -1 means unset, and handleTiledSelection then falls
     * back to the default rate.
     */
    private int _tileRateIndex;
    private AudioInStreamer _audioInStreamer;
    private AudioOutStreamer _audioOutStreamer;
    /**
     * Combo index of the last single camera shown, restored when the tiled check box is cleared.
     */
    private int _lastSelectedCameraIndex;
    /**
     * Counts disabled cameras skipped during loading, so that an empty view can say whether any
     * cameras exist at all.
     */
    private int _disabledCount;
    /**
     * True while talking has suspended listening; the talk button's release turns listening back
     * on.
     */
    private boolean _restartAudioIn;
	private boolean _audioSupported;
	/**
	 * True means the next camera list response rebuilds the whole view; false means it only
	 * refreshes the audio links of the existing items.
	 */
	private boolean _initialLoad;
	private CameraListRequester _cameraList;
	private KeyEventDispatcher _keyEvents;
	/**
	 * Set by the mouse entering and leaving a camera panel; arrow-key pan commands are only sent
	 * while it is true.
	 */
	private boolean _isInFocus;
	/**
	 * Shared PTZ command channel built from the selected camera's remote link configuration; null
	 * when no such configuration has been seen, which makes every PTZ handler do nothing.
	 */
	private CameraControl _cameraControl;
	/**
	 * Every PTZ control variable from the last full load; a camera's control is found by comparing
	 * ids with CameraItem.getPTZId.
	 */
	private ArrayList<NbPTZControl> _controls = null;
	private ArrayList _motionSensorList = null;
	/**
	 * Index passed to the preset combo to clear its selection after the camera has been moved by
	 * hand.
	 */
	private static final int NO_PRESET_SELECTION = -1;
	/**
	 * Preset key that fillPresets reselects after it has rebuilt the preset combo.
	 */
	private String presetKeySelection = null;
	/**
	 * Cleared while the preset combo is being filled or selected from code, so that
	 * _preset_itemStateChanged does not run a camera script for those changes.
	 */
	private boolean selectPreset;
	/**
	 * Preset key-to-label map of the control loaded last; PresetComboItem reads its display labels
	 * from here.
	 */
	private StructType _presetMap;

    public CameraPluginView(Plugin plugin)
    {
        // Starts with audio unsupported; the real value comes from the first successful camera
        // list.
        super(plugin, new BorderLayout());
		_audioSupported = false;

		// Subscribe to the master plugin's event channel.
		EventChannel.getInstance().subscribe(this, true);
    }


	/**
	 * Handles the selection of a botz.
	 */
	public void nbObjectsSelected(SelectionEvent selEvent)
	{
        // Only AVSelectionEvent is expected here; any other SelectionEvent subclass would fail the
        // cast.
        AVSelectionEvent ev = (AVSelectionEvent)selEvent;

        /** check and see if the previous selection was the same botz **/
        if (ev.getBotz() != _botz )
        {
            // A different device gets new audio streamers bound to its host and a full load; the
            // same device just reloads what is shown.
            _botz = ev.getBotz();
            // -1 when the device has no saved tile rate, which handleTiledSelection later replaces
            // with the default rate.
            _tileRateIndex = getBotPreferences(_botz).getInt(PREF_TILE_RATE, -1);
            _audioInStreamer = new AudioInStreamer(_botz.getHost(), this);
            _audioOutStreamer = new AudioOutStreamer();

		    _restartAudioIn = false;
			// Makes the coming response rebuild the view instead of only refreshing audio links.
			_initialLoad = true;
			runRequest(this, new CameraListRequester(_botz.getHost()), this);

        } else
        {
            reloadView();
        }
	}


    /**
     * Creates the widget.
     */
    public void willBecomeVisible()
    {
        // Only creates the widgets and their listeners; nothing is added to this view until the
        // camera list arrives and buildViewPanel places them.
        _camerasComboBox = new NBComboBox();
        _modes = new NBComboBox();
        _rates = new NBComboBox();
        _audioInButton = new JToggleButton(ImageMgr.getImage("/com/calvator/gui/images/listen.png"));
        _audioInButton.setToolTipText(NLS.tr("plugin.camera.audioIn"));
        _audioOutButton = new JButton(ImageMgr.getImage("/com/calvator/gui/images/talk.png"));
        _audioOutButton.setToolTipText(NLS.tr("plugin.camera.audioOut"));
        _tiled = new JCheckBox(NLS.getString("camera.tiled"));
        _modeLabel = new JLabel(NLS.getString("plugin.camera.mode"));
        _centerPanel = new JPanel(null);

        _presetLabel = GuiUtils.createBoldLabel(NLS.getString("plugin.camera.preset"));
       
        _presetSet = new JButton(NLS.getString("plugin.camera.set"));
        _presetGo = new JButton(NLS.getString("plugin.camera.go"));
        _presetEdit = new JButton(NLS.getString("plugin.camera.edit"));
        _preset = new NBComboBox();
        _preset.setPrototypeDisplayValue("01234567890123456789");

        // The three combo handlers are added and removed around programmatic combo changes, so
        // they are kept in fields rather than created inline.
        _cameraHandler = new CameraHandler();
        _modeHandler = new ModeHandler();
        _rateHandler = new RateHandler();
        _left = new ArrowButton(SwingConstants.WEST);
        _left.setIcon(ImageMgr.getImage("/com/calvator/gui/images/west.png"));
        _right = new ArrowButton(SwingConstants.EAST);
        _right.setIcon(ImageMgr.getImage("/com/calvator/gui/images/east.png"));
        _up = new ArrowButton(SwingConstants.NORTH);
        _up.setIcon(ImageMgr.getImage("/com/calvator/gui/images/north.png"));
        _down = new ArrowButton(SwingConstants.SOUTH);
        _down.setIcon(ImageMgr.getImage("/com/calvator/gui/images/south.png"));

       // zoom: 2 = in, 1 = out; iris: 2 = open, 1 = close; focus: 1 = in, 2 = out
       _zoomIn = new ZoomButton(ImageMgr.getImage("/com/calvator/gui/images/zoomin.png"), new ZoomHandler(2));
       _zoomIn.setToolTipText(NLS.getString("plugin.camera.ZoomIn"));
       _zoomOut = new ZoomButton(ImageMgr.getImage("/com/calvator/gui/images/zoomout.png"), new ZoomHandler(1));
       _zoomOut.setToolTipText(NLS.getString("plugin.camera.ZoomOut"));
       _irisOpen = new IrisButton(ImageMgr.getImage("/com/calvator/gui/images/irisopen.png"), new IrisHandler(2));
       _irisOpen.setToolTipText(NLS.getString("plugin.camera.IrisOpen"));
       _irisClose = new IrisButton(ImageMgr.getImage("/com/calvator/gui/images/irisclose.png"), new IrisHandler(1));
       _irisClose.setToolTipText(NLS.getString("plugin.camera.IrisClose"));

       _focusIn = new FocusButton(ImageMgr.getImage("/com/calvator/gui/images/focusin.png"), new FocusHandler(1));
       _focusIn.setToolTipText(NLS.getString("plugin.camera.FocusIn"));
       _focusOut = new FocusButton(ImageMgr.getImage("/com/calvator/gui/images/focusout.png"), new FocusHandler(2));
       _focusOut.setToolTipText(NLS.getString("plugin.camera.FocusOut"));

       _drawArrow = new JToggleButton(ImageMgr.getImage("/com/calvator/gui/images/aimcamera.png"));
       _drawArrow.setToolTipText(NLS.getString("plugin.camera.Arrow"));
       _drawArrow.setPreferredSize(new Dimension(32,32));

       _boxZoom = new JToggleButton(ImageMgr.getImage("/com/calvator/gui/images/drawbox.png"));
       _boxZoom.setToolTipText(NLS.getString("plugin.camera.Draw"));
       _boxZoom.setPreferredSize(new Dimension(32,32));

       _center = new JToggleButton(ImageMgr.getImage("/com/calvator/gui/images/centercamera.png"));
       _center.setToolTipText(NLS.getString("plugin.camera.Center"));
       _center.setPreferredSize(new Dimension(32,32));

       _modes.setPrototypeDisplayValue("0123456789012345");
       _rates.setPrototypeDisplayValue("0123456789012345678901234");
       _camerasComboBox.setPrototypeDisplayValue(CAMERA_PROTOTYPE_CELL);
	   _isInFocus = true;
	   // Nothing in this class calls the methods named like _presetSet_mousePressed or
	   // _tiled_itemStateChanged, so those handlers depend on the listeners this call registers.
	   EventInitializer.addEventListeners(this);
       // Subscribe to the master plugin's event channel.
       EventChannel.getInstance().subscribe(this, true);

       // The timer repeats by default, but DirectTimerHandler stops it after its first firing.
       _directtimer = new Timer(DEFAULT_RATE_INTERVAL, new DirectTimerHandler());
       _lastMouseMoveTime = 0;
       // The key dispatcher is global to the focus manager, so willBecomeInvisible has to remove
       // it again.
       addKeyHandler();
    }


    /**
     * Performs cleanup.
     */
    public boolean willBecomeInvisible()
    {
        // Unsubscribe to the master plugin's event channel.
        EventChannel.getInstance().unsubscribe(this);

	    // Timers and pending requests are stopped first so that no late refresh or response
	    // touches the widgets that are released below.
	    if (_timer != null)
	    {
		    _timer.stop();
	    }

	    interruptRequests();
        
        if (_audioInStreamer != null)
        {
            // The listen streamer is disposed here, while reloadView only stops it because the
            // view stays alive there.
            _audioInStreamer.dispose();
        }

        if (_audioOutStreamer != null)
        {
            _audioOutStreamer.stop();
        }

        stopCameras();

        // Each camera's mode and rate indexes are saved under "mode.<id>" and "rate.<id>", which
        // the CameraItem constructor reads back on the next load.
        PreferencesMap botPrefs = getBotPreferences(_botz);
        int count = getCameraCount();
        for (int i = 0;i < count;i++)
        {
            CameraItem item = (CameraItem)_camerasComboBox.getItemAt(i);
            NbCamera camera = item.getCamera();
            botPrefs.putInt("mode." + camera.getId(), item.getModeIndex());
            botPrefs.putInt("rate." + camera.getId(), item.getRateIndex());
        }

        // When the tiled entry is selected this saves its index, which equals the camera count, so
        // the next load opens in tiled mode again.
        botPrefs.putInt(PREF_SELECTED_CAMERA, _camerasComboBox.getSelectedIndex());
        botPrefs.putInt(PREF_TILE_RATE, _tileRateIndex);
        botPrefs.putBoolean(PREF_AUDIO, _audioInButton.isSelected());
        // Without removing the dispatcher, key events would keep reaching handleKey after the
        // widgets are gone.
        removeKeyHandler();
        removeAll();

        // Dropping the device also makes requestFinished ignore any response still on its way.
        _audioInButton = null;
        _audioOutButton = null;
        _audioInStreamer = null;
        _audioOutStreamer = null;

	    _botz = null;
	    _cameraHandler = null;
        _camerasComboBox = null;
	    _centerPanel = null;
	    _modeHandler = null;
	    _modeLabel = null;
	    _modes = null;

        _preset = null;
        _presetSet = null;
        _presetGo = null;
        _presetEdit = null;
        _presetLabel = null;

	    _rateHandler = null;
	    _rates = null;
	    _tiled = null;
	    _timer = null;
    	
	     _left = null;
	     _right = null;
	     _up = null;
	     _down = null;
	     _zoomIn = null;
	     _zoomOut = null;
	     _irisOpen = null;
	     _irisClose = null;
	     _focusIn = null;
	     _focusOut = null;
	     _keyEvents = null;
	     _directtimer = null;
	     _isInFocus = false; 
        return true;
    }


    /**
	 * Refreshes the cameras.
	 */
    public void reloadView()
    {
	    // Needs a device already selected, because it uses _botz and both audio streamers, which
	    // nbObjectsSelected creates.
	    if (_timer != null)
	    {
		    _timer.stop();
	    }

	    interruptRequests();
	    _audioInStreamer.stop();
	    _audioOutStreamer.stop();
        stopCameras();

        // All combos and panels are emptied so that the rebuild starts from nothing; the widgets
        // themselves are reused.
        _camerasComboBox.removeAllItems();
        _modes.removeAllItems();
        _preset.removeAllItems();
        _rates.removeAllItems();
        _centerPanel.removeAll();
        removeAll();
		// The new list is treated as a first load, so handleCameraListRequest rebuilds the items,
		// the panels and the selection.
		_initialLoad = true;
		runRequest(this, new CameraListRequester(_botz.getHost()), this);
    }

	/**
	 * Writes one PTZ control to the device in the background, keyed by the control's id;
	 * requestFinished refreshes the preset combo when the write completes.
	 */
	public void commitPTZ(NbPTZControl control)
	{
        CameraPTZControlWriteRequester req = new CameraPTZControlWriteRequester(_botz.getHost());
        req.add(control);
        req.setRequestKey(control.getId());
        new RequesterWorker(null, req, this).start();
	}

	/**
	 * Refreshes the sensor controls and the camera list.
	 */
    public void actionPerformed(ActionEvent ev)
	{
		// Driven by _timer every 10 seconds: relay states refresh the sensor button labels, and
		// the camera list, now with _initialLoad false, only refreshes the audio links.
		runRequest(new RelayOutSwitchRequester(_botz.getHost()), this);
		runRequest(new CameraListRequester(_botz.getHost()), this);
	}


    /**
	 * Handles a RequesterWorker finished event.
	 */
    public void requestFinished(RequesterWorker.Event ev)
    {
        // Interrupted requests, reported errors and responses that arrive after the view was
        // released are dropped before any type dispatch.
        if (ev.isInterrupted())
        {
            // Nothing to do.
            return;
        }

        if (RequesterErrorHandler.warn(ev))
        {
            // Nothing to do.
            return;
        }

        if (_botz == null || _botz.getUser() == null)
        {
            // An event may be in the queue from a previous version of the
            // panel.  Just ignore it.
            return;
        }

		// Dispatches on the requester type; a PTZ write only needs the preset combo rebuilt from
		// the updated control.
		if (ev.getRequester() instanceof CameraListRequester)
		{
			CameraListRequester camReq = (CameraListRequester)ev.getRequester();
			if (camReq.isSuccess())
			{
				handleCameraListRequest(camReq);
			}
		}

        else if (ev.getRequester() instanceof RelayOutSwitchRequester)
		{
			RelayOutSwitchRequester relayReq = (RelayOutSwitchRequester)ev.getRequester();
			if (relayReq.isSuccess())
			{
				/** need to update the button labels **/
				handleRelayOutSwitchRequest(relayReq);
			}
		}
		else if (ev.getRequester() instanceof CameraPTZControlWriteRequester)
		{
			// Synchronize controls for UI if needed.
			fillPresets();
		}
    }

    /**
	 * This is used by the live audio dialog to turn on/off audio in to match
	 * user action.
	 */
    public void enableAudioIn(boolean v)
    {
        _audioInButton.setSelected(v);
    }
    


    /**
	 * Coordinates building the view.
	 */
    private void handleCameraListRequest(CameraListRequester camReq)
    {
		 // Kept so that buildNonTiledPanel receives the list that the view was built from.
		 _cameraList = camReq;
        if (_initialLoad)
        {
            VariableSet set = camReq.getVariableSet();
            PreferencesMap botPrefs = getBotPreferences(_botz);
	        // One mouse handler is shared by every camera panel, since all of its state lives in
	        // this view's fields.
	        CameraMouseHandler mouseHandler = new CameraMouseHandler();
	        _motionSensorList = new ArrayList();
	        // The selection listener is detached while the combo is refilled so that adding items
	        // cannot start cameras from a half-built list; it is attached again before the saved
	        // selection is applied.
	        _camerasComboBox.removeActionListener(_cameraHandler);
	        _camerasComboBox.removeAllItems();
            _disabledCount = 0;
            _controls = new ArrayList<NbPTZControl>();
	        for (int i = 0;i < set.getVariableSize();i++)
	        {
		        Variable var = set.getVariable(i);
                if (var instanceof NbCamera)
				{
					NbCamera cam = (NbCamera)var;
					// Disabled cameras get no item at all, but they are counted so that an empty
					// view can name the reason.
					if (cam.isDisabled())
					{
						_disabledCount++;
						continue;
					}

					NbEncFolder encFolder = camReq.getEnclosureFolder(cam);
					
					// Look up the remote link configuration of the enclosure
					NbEnclosure enc = (NbEnclosure)set.getVariable(cam.getEnclosureId());
					NbRmtLinkCfg rmtcfg = null;
					String rmtcfgid = enc.getRmtLinkCfgId();
					if(rmtcfgid != null)
						rmtcfg = (NbRmtLinkCfg)set.getVariable(rmtcfgid);					
					
					_camerasComboBox.addItem(new CameraItem(_botz, cam, enc, encFolder, set, botPrefs, mouseHandler,rmtcfg));
				}
				else if(var instanceof NbPTZControl)
		        { 
                    _controls.add((NbPTZControl)var);
                }
			    else if(var instanceof NbCamMotSnr)
		        {
					_motionSensorList.add(var);
				}
            
	        }

			// The tiled entry is a plain string placed after the cameras, which is why
			// getCameraCount subtracts one and isTiled compares against the camera count.
			if (_camerasComboBox.getItemCount() > 1)
			{
				_camerasComboBox.addItem(NLS.getString("camera.tiled"));
			}
            
	        _camerasComboBox.addActionListener(_cameraHandler);
            // Clamps the saved index: with 3 cameras plus the tiled entry (4 items), a saved 5
            // becomes 3, the tiled entry; a negative value becomes 0; an empty combo ends at -1.
            int index = botPrefs.getInt(PREF_SELECTED_CAMERA, 0);
            if (index < 0 && _camerasComboBox.getItemCount() > 0)
            {
                index = 0;
            }

            if (index >= _camerasComboBox.getItemCount())
            {
                index = _camerasComboBox.getItemCount() - 1;
            }

	        // Selecting here runs CameraHandler, which starts the streams and fills _centerPanel
	        // before buildViewPanel places that panel inside the view.
	        _camerasComboBox.setSelectedIndex(index);
            _audioSupported = camReq.isAudioSupported();
            buildViewPanel(_audioSupported);
            
	        // Listening is restored only for a single camera view, since tiled mode never streams
	        // audio.
	        if (!isTiled())
			{
				_audioInButton.setSelected(botPrefs.getBoolean(PREF_AUDIO, false));
			}
            else
            {
                _audioInButton.setSelected(false);
            }

			revalidate();
            setAudioInDisplayMode();
            setAudioOutDisplayMode();
	        // One refresh timer per view lifetime; restart also resets its 10-second countdown
	        // after a reload.
	        if (_timer == null)
	        {
		        _timer = new Timer(10000, this);
	        }

	        _timer.restart();

			_initialLoad = false;
        }
        else
        {
            /**
             * This is for audio in support.
             * We check here to see if the items has changed.
             * If it has, we fix the link up. 
             */
			VariableSet set = camReq.getVariableSet();

            // Refresh path: each item keeps its panels but takes the camera variable with the same
            // id from the new set and searches the set again for its audio devices.
            for (int i = 0;i < _camerasComboBox.getItemCount();i++)
			{
                Object selected_obj = _camerasComboBox.getItemAt(i);
                if (selected_obj instanceof CameraItem)
                {
				    CameraItem item = (CameraItem)selected_obj;
                    NbCamera camera = item.getCamera();
                    /**
                     * Get the new camera item
                     */
                    NbCamera new_camera = (NbCamera)set.getVariable(camera.getId());
                    if( new_camera != null )
                    {
                        // A camera missing from the new set keeps its old variable, but its audio
                        // buttons are still recomputed if it is selected.
                        item._camera = new_camera;
                        /**
                         * Load the new objects into the camera item
                         */
                        item.loadAudioSettings(set);
                    }
                    /**
                     * Update the audio status button
                     */
                    if(item.equals(getSelectedCameraItem()))
                    {
                        setAudioInDisplayMode();
                        setAudioOutDisplayMode();
                    }
                }
            }
        }
    }

    /**
     * This will be used to update our camera panels
     */
	private void handleRelayOutSwitchRequest(RelayOutSwitchRequester relayReq)
	{
		// For each relay sensor in the response, looks through every camera's tracked switch
		// controls for one whose handler owns the same sensor id, then relabels it from the
		// current value.
		List switches = relayReq.getVariableList(NbSensor.class);
		if(switches != null)
		{
			NbSensor temp = null;
			/** holds the overlay button **/
			AbstractButton b = null;
			/** holds the current state of the selected sensor **/
			int currstate = 0;
			for(int i = 0;i < switches.size();i++)
			{
				temp = (NbSensor)switches.get(i);

				int count = getCameraCount();
				/** iterate through all the camera items and update the sensor states **/
				for (int j = 0;j < count;j++)
				{
					CameraItem item = (CameraItem)_camerasComboBox.getItemAt(j);

					if (item.getSensorControls() != null)
					{
						for (int k = 0;k < item.getSensorControls().size();k++)
						{
							// _sensorControls only holds menu items and buttons created together
							// with a CameraSensorHandler added as their first listener, which
							// makes this cast hold.
							b = (AbstractButton)item.getSensorControls().get(k);
							/** get the action listeners **/
							ActionListener[] al = b.getActionListeners();
							/** find the action listener that contains the selected sensor **/
							if(al != null && al.length > 0)
							{
								CameraSensorHandler csh = (CameraSensorHandler)al[0];

								/** update the button label accoring to the current sensor state **/
								if(csh.getSensor().getId().equals(temp.getId()))
								{
									DataType value = temp.getValue();
									if(value instanceof NumberType)
									{
										currstate = ((NumberType)value).intValue();
										// The handler's state is the value the next press would
										// set, so a switch that reads 0 gets state 1 (on) and any
										// other value gets 0.
										if(currstate == 0)
										{
											csh.setState(1);
										}
										else
										{
											csh.setState(0);
										}
										b.setText(csh.toString());
									}

								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Creates the panel that is at the top.
     */
	private void buildViewPanel(boolean isAudioSupported)
    {
		
		// With no enabled cameras only a message is shown, and no combo or preset panel is placed.
		if (getCameraCount() == 0)
		{
			if (_disabledCount == 0)
			{
				add(GuiUtils.createBoldLabel(NLS.getString("camera.none"), SwingConstants.CENTER));
			}
			else
			{
				add(GuiUtils.createBoldLabel(NLS.getString("camera.none.enabled"), SwingConstants.CENTER));
			}

			return;
		}

        JPanel border = new JPanel(new BorderLayout());
        border.setBorder(BorderFactory.createEtchedBorder());

        JPanel controlPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;

        //Set components for three panels
        FormPanel camera_panel = new FormPanel();
        FormPanel mode_panel = new FormPanel();
        FormPanel audio_panel = new FormPanel();

        // The camera chooser and the tiled check box are only useful with more than one camera.
        if(getCameraCount() > 1)
        {
            camera_panel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.camera.camera")), _camerasComboBox, false);
        	camera_panel.addRow("", _tiled);
        }

        mode_panel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.camera.mode")), _modes, false, false); 
		mode_panel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.camera.rate")), _rates, false,false);    
        audio_panel.addRow(_audioInButton, false);
        audio_panel.addRow(_audioOutButton, false);

        // Gives the mode combo the rate combo's width so that both rows line up.
        _modes.setPreferredSize(_rates.getPreferredSize());

        createPresetPanel();

        // With a camera chooser the chooser and mode/rate forms sit side by side; otherwise only
        // the mode/rate form is placed.
        if(camera_panel.getComponentCount() > 0)
        {
            //Add two panels to control panel
            gbc.gridx = 0;
            gbc.gridy = 0;
            controlPanel.add(camera_panel, gbc);
            gbc.gridx = 1;
            controlPanel.add(mode_panel, gbc);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
        }
        else
        {
            //Add one panel to control panel
			gbc.gridx = 0;
            gbc.gridy = 0;
            controlPanel.add(mode_panel, gbc);
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
        }
        
        // createPresetPanel shows the preset row unconditionally, so here it is hidden again for
        // cameras without PTZ control.
        setPresetControls(getSelectedCameraItem().getCamera().hasPTZControl());
        //Add three panels to the border panel
        border.add(controlPanel, BorderLayout.WEST);
        border.add(audio_panel, BorderLayout.EAST);
        border.add(_presetPanel, BorderLayout.SOUTH);

        // The image area scrolls because large modes and many thumbnails can exceed the window; 15
        // pixels per wheel notch.
        JScrollPane center_scroll = new JScrollPane(_centerPanel);

        center_scroll.setBorder(null);
        center_scroll.getVerticalScrollBar().setUnitIncrement(15);

        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pane.add(border, BorderLayout.NORTH);
        pane.add(center_scroll, BorderLayout.CENTER);

        add(pane);
    }

    private void createPresetPanel()
    {
        // The PTZ channel follows the selected camera; when it has no remote link configuration
        // the previous channel is kept.
        CameraItem item = getSelectedCameraItem();
        NbRmtLinkCfg rmtcfg = item.getRmtLinkCfg();
        
        _presetPanel = new JPanel(new BorderLayout(0, 5));
        _presetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        rmtcfg = item.getRmtLinkCfg();
        if(rmtcfg != null)        	
			_cameraControl = new CameraControl(rmtcfg.getURL(), rmtcfg.getConfigPort());
        setPresetControls(true);
          
        // All PTZ widgets share one row; the insets are changed between groups to separate the
        // preset chooser, the motion buttons, the drawing modes and the preset actions.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 4, 0, 4);
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        buttonPanel.add(_presetLabel, gbc);
        buttonPanel.add(_preset, gbc);
        gbc.insets = new Insets(0, 0, 0, 0);
        buttonPanel.add(_left, gbc);
        buttonPanel.add(_right, gbc);
        buttonPanel.add(_up, gbc);
        buttonPanel.add(_down, gbc);
        buttonPanel.add(_zoomIn, gbc);
        buttonPanel.add(_zoomOut, gbc);
        buttonPanel.add(_irisOpen, gbc);
        buttonPanel.add(_irisClose, gbc);
        buttonPanel.add(_focusIn, gbc);
        buttonPanel.add(_focusOut, gbc);
        gbc.insets = new Insets(0, 2, 0, 2);
        buttonPanel.add(new JSeparator(SwingConstants.VERTICAL), gbc);
        gbc.insets = new Insets(0, 0, 0, 0);
        buttonPanel.add(_drawArrow, gbc);
        buttonPanel.add(_boxZoom, gbc);
        buttonPanel.add(_center, gbc);
        gbc.insets = new Insets(0, 4, 0, 4);
        buttonPanel.add(_presetSet, gbc);
        buttonPanel.add(new JSeparator(SwingConstants.VERTICAL), gbc);
        buttonPanel.add(_presetEdit, gbc);

        _presetPanel.add(buttonPanel, BorderLayout.WEST);
    }


    /**
     * Creates the build view panel when it is not tiled.
     */
    private void buildNonTiledPanel(CameraListRequester camReq)
    {
        // Lays out the selected camera large in the first row, then the other cameras as
        // thumbnails four to a row beneath it.
        CameraItem item = getSelectedCameraItem();
        int count = getCameraCount();
        FormLayout layout = new FormLayout("l:p, 4dlu, l:p", "p, 4dlu, p");

 	    DefaultFormBuilder builder = new DefaultFormBuilder(layout, _centerPanel);

        item.showButtons(true);
        NbRmtLinkCfg rmtcfg = item.getRmtLinkCfg();
        if(rmtcfg != null)
			_cameraControl = new CameraControl(rmtcfg.getURL(), rmtcfg.getConfigPort());
		
        // PTZ cameras allow zooming in the panel and start with all three drawing modes off; other
        // cameras hide the preset row.
        if (item.getCamera().hasPTZControl())
		{
            item.getPanel().setAllowZoom(true);
            setCenter(false);
            setDrawArrow(false);
            setBoxZoom(false);
		}
        else setPresetControls(false);
			
        builder.append(item.getLayoutPanel());

        // Example with 6 cameras: the 5 others fill one row of 4, which is appended when the
        // fourth is added, and the fifth lands in the last row appended after the loop.
        if (count > 1)
        {
    	    int thumbCount = 0;
            ButtonBarBuilder thumbnails = new ButtonBarBuilder();
            for (int i = 0;i < count;i++)
            {
                CameraItem other = (CameraItem)_camerasComboBox.getItemAt(i);
                if (other != item)
                {
                    // Thumbnails use a fixed 160x120 size regardless of image size, hide their
                    // overlay buttons and drop any drawing mode left from being the main view.
                    other.getPanel().setUseImageSize(false);
                    other.getPanel().setPreferredSize(new Dimension(THUMBNAIL_SIZE));
                    thumbCount++;
                    other.showButtons(false);
                    other.getPanel().setBoxZoom(false);
                    other.getPanel().setDrawDirection(false);
                    other.getPanel().setCenter(false);

                    // Puts a related gap before each thumbnail except the first one in a row.
                    if (thumbnails.getColumn() > 1)
                    {
                        thumbnails.addRelatedGap();
                    }

                    thumbnails.addFixed(createCameraTile(other));
                    if (thumbCount % 4 == 0)
                    {
                        // Each full row is placed two layout rows down, after a 4dlu gap row; two
                        // more rows are appended for the next bar.
                        builder.nextLine(2);
                        builder.append(thumbnails.getPanel());

                        thumbnails = new ButtonBarBuilder();
                        builder.appendRow("4dlu");
                        builder.appendRow("p");
                    }
                }
            }

            builder.nextLine(2);
            builder.append(thumbnails.getPanel());
        } /* counts > 1 */
    }


    /**
     * Creates the build view panel when it is tiled.
     */
    private void buildTiledPanel()
    {
        // Lays every camera out as an equal tile in a grid whose column count depends on how many
        // cameras there are.
        CameraItem item = null;
        int numCameras = getCameraCount();
        String colSpec = null;

        /**
         * Set up the layout depending on the number of cameras.
         * less than 5  two get two columns.
         * less than 10 three get 3 columns
         * 10 or more gets 4 columns.
         */
        if (numCameras < 5)
        {
            colSpec = "l:p, 4dlu, l:p";
        } else if (numCameras < 10)
        {
            colSpec = "l:p, 4dlu, l:p, 4dlu, l:p";
        } else
        {
            colSpec = "l:p, 4dlu, l:p, 4dlu, l:p, 4dlu, l:p";
        }

        // Top-aligned rows so that tiles of different heights line up at their top edges.
        FormLayout layout = new FormLayout(colSpec,  "t:p, 4dlu, t:p");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, _centerPanel);

        for (int i = 0;i < numCameras;i++)
        {
            item = (CameraItem)_camerasComboBox.getItemAt(i);
            item.showButtons(true);

            /**
             * Set up the line wraps for the layout.
             */
            if (numCameras < 5)
            {
                if (i == 2)
                {
                    builder.nextLine(2);
                }
            } else if (numCameras < 10)
            {
                if (i == 3)
                {
                    builder.nextLine(2);
                }
            } else
            {
                if (i == 4)
                {
                    builder.nextLine(2);
                }
            }

            // Tiles take the fixed TILE_SIZE instead of their image size; RateHandler starts their
            // streams afterwards.
            item.getPanel().setUseImageSize(false);
            item.getPanel().setPreferredSize(TILE_SIZE);
            builder.append(createCameraTile(item));
        }
    }


    /**
	 * Creates 'item' widget, which is just the camera panel and a label.
	 */
    private JPanel createCameraTile(CameraItem item)
    {
        // The label is as wide as the camera panel's preferred width so that a long name cannot
        // widen the tile; the tooltip still shows the full name.
        JLabel label = new JLabel(item.toString(), SwingConstants.CENTER);
        CameraPanel panel = item.getPanel();
        Dimension size = new Dimension(panel.getPreferredSize().width, label.getPreferredSize().height);
        label.setPreferredSize(size);
        label.setToolTipText(item.toString());

        JPanel tile = new JPanel(new BorderLayout());
        tile.add(label, BorderLayout.NORTH);
        // The layout panel is the camera panel itself or, when sensor buttons are overlaid, the
        // overlay that wraps it.
        tile.add(item.getLayoutPanel(), BorderLayout.CENTER);

        return tile;
    }


    /**
	 * Stops all the cameras.
	 */
    private void stopCameras()
    {
        // Only real cameras are visited; the tiled string entry is skipped by going through
        // getCameraCount.
        int count = getCameraCount();

        for (int i = 0;i < count;i++)
        {
            CameraItem item = (CameraItem)_camerasComboBox.getItemAt(i);
            item.getPanel().stop();
        }
    }


    /**
     * Starts the given camera item.  The image is the
     * size of 'size' and updates every 'interval'.
     */
    private int start(CameraItem item, Dimension size, int interval)
	{
        // Looks for a mode with exactly the requested resolution; when there is none (-1) nothing
        // is started and the caller may try another size.
        NbCamera camera = item.getCamera();
        int mode = camera.getModeResolutionIndex(size);
        if (mode != -1)
        {
	        CameraPanel panel = item.getPanel();
            // Resizes the sensor overlay, when there is one, to match the requested stream size.
            item.setPreferredSize(size);
		    panel.start(camera, size, interval);
        }

        return mode;

    }


    /**
	 * Returns the number of cameras in the botz.
	 */
    private int getCameraCount()
    {
        /** if the item count is greater than 1 then subtract one for the "Tiled" item **/
        int count = _camerasComboBox.getItemCount();
        // The tiled entry only exists with two or more cameras: 3 cameras plus the tiled entry
        // give 4 items and a count of 3, while a single camera gives 1.
        if (count > 1)
        {
            return count - 1;
        }

        return count;
    }


    /**
     * Returns the item in the camera combo box selected.  Returns the first camera
     * if the tiled item is currently selected.
     */
    private CameraItem getSelectedCameraItem()
    {
	    // When the tiled entry is selected the first camera stands in, so mode, rate and audio
	    // code always has a real camera to read; null only before the combo exists or when nothing
	    // is selected.
	    if (_camerasComboBox != null)
	    {
		    Object item = _camerasComboBox.getSelectedItem();
		    if (item != null)
		    {
			    if (item instanceof CameraItem)
			    {
				    return (CameraItem)item;
			    }
			    else
			    {
				    return (CameraItem)_camerasComboBox.getItemAt(0);
			    }
		    }
	    }

        return null;
    }


    /**
     * Fill the camera mode list depending on which camera
     * is selected or if "all cameras" is selected.
     */
    private void fillCameraModes()
    {
        CameraItem item = getSelectedCameraItem();

        // Lists only the modes that do not rank above the camera's maximum interactive mode, so
        // combo positions can differ from the camera's own mode indexes; callers map between them
        // by resolution.
        int num = item.getCamera().getModeCount();
        _modes.removeAllItems();

        /**
         * Filter out any modes which are not interactive, based on the
         * specified interactive mode.
         */
        CameraMode maxMode = item.getCamera().getMaximumInteractiveMode();
        for (int i = 0;i < num;i++)
        {
            CameraMode cm = new CameraMode(item.getCamera(), i);
            if (cm.compareTo(maxMode) <= 0)
            {
                _modes.addItem(cm);
            }
        }
    }

    private void fillPresets()
    {

		CameraItem item =  getSelectedCameraItem();
		// The tour lists are rebuilt as empty, so a camera without a matching control has no tour
		// entries.
		_preset.removeAllItems();
		_tourPreset = new ArrayList();
		_tourPeriods = new ArrayList();
		// Blocks preset script execution while items are added, since adding the first item can
		// select it.
		selectPreset = false;

		if (item != null && item.getPTZId() != null)
        {
            for (int i = 0; i < _controls.size() ; i++ )
            {
                // Controls are matched by id to the PTZ id of the selected camera; only the first
                // match is used.
                if ( _controls.get(i).getId().equals(item.getPTZId()) )
                {
                    NbPTZControl control = _controls.get(i);
					_presetMap = control.getPresetMap();
					if (_presetMap != null) 
					{
						Set<String> set = _presetMap.keySet();
						for (String key : set) {

							PresetComboItem comboItem = new PresetComboItem(key);
							_preset.addItem(comboItem);
						}

						// Reselects the preset remembered from the last save or edit, or clears
						// the selection when that key is gone.
						setPresetSelection(presetKeySelection);
					}

					List<StringType> list = control.getTourPresetsList();
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							_tourPreset.add(list.get(j).toString());
						}
					}

					list = control.getTourPeriodsList();
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							_tourPeriods.add(list.get(j).toString());
						}
					}

                    break;
                }
            }
			// The preset row is shown whenever the selected camera has a PTZ id, even when no
			// control with that id was loaded.
			setPresetControls(true);
        }
		else
		{
			setPresetControls(false);
		}
		selectPreset = true;

    }


    /**
     * Fill the camera rates depending on which camera
     * is selected or if "all cameras" is selected.
     */
    private void fillCameraRates(int mode)
    {
        // Fills the rate combo for the given mode; the cap starts at 100 percent and is lowered to
        // the camera's interactive rate percent.
        Object selected = _camerasComboBox.getSelectedItem();
        CameraItem item = null;
        int maxRate = 100;
        int lcd_camera_index = 0;
        double modeMaxRate = 100;

        if (selected instanceof CameraItem)
        {
            item = (CameraItem)selected;
            // A single camera caps rates at its own interactive percent, for example 80 gives
            // rates up to 80 percent.
            maxRate = item.getCamera().getInteractiveRatePercent();
        } else if (getCameraCount() > 1)
        {
            /**
             * When someone selects "All Cameras" we need to
             * go through the cameras and get the max allowable
             * rate for them.  We also need to go through and get
             * the max rate of the selected mode. Then we take
             * the slowest camera as the max rate.
             */
            int numCameras = getCameraCount();
            // The slowest camera sets the rate cap. Note that getModeMaximumRate is called with
            // the selected mode. lcd_camera_index picks the camera whose rates are listed.
            for (int i = 0;i < numCameras;i++)
            {
                // Example for tiled mode: cameras at 80 and 50 percent give a cap of 50, and the
                // rates are listed from whichever camera has the lowest maximum rate in this mode.
                CameraItem tmp = (CameraItem)_camerasComboBox.getItemAt(i);
                if (tmp.getCamera().getInteractiveRatePercent() < maxRate)
                {
                    maxRate = tmp.getCamera().getInteractiveRatePercent();
                }

                //Get the lcd_camera_index;
                if (tmp.getCamera().getModeMaximumRate(mode) < modeMaxRate)
                {
                    modeMaxRate = tmp.getCamera().getModeMaximumRate(mode);
                    lcd_camera_index = i;
                }
            }
            item = (CameraItem)_camerasComboBox.getItemAt(lcd_camera_index);
        }

        // Rates are listed from the chosen camera; the tiled branch keeps its item only for that
        // purpose.
        CameraRate[] rates = CameraRate.getInteractiveRates(item.getCamera(), mode, maxRate);
        _rates.removeAllItems();
        for (int i = 0;i < rates.length;i++)
        {
		    _rates.addItem(rates[i]);
        }
    }


	/**
	 * Returns the index of the rate that matches the given interval.
	 */
	private int getRateIndex(int interval)
	{
		// Linear search by interval; 0 when nothing matches, so the default falls back to the
		// first listed rate.
		for (int i = 0;i < _rates.getItemCount();i++)
		{
			CameraRate rate = (CameraRate)_rates.getItemAt(i);
			if (rate.getInterval() == interval)
			{
				return i;
			}
		}

		return 0;
	}


	/**
	 * Returns true if the user has selected the tiled item in the
	 * camera combo box.
	 */
	private boolean isTiled()
	{
		// The tiled entry sits right after the cameras, so with 3 cameras it is index 3; a single
		// camera has no tiled entry and never counts as tiled.
		int count = getCameraCount();
		if (count > 0)
		{
			return _camerasComboBox.getSelectedIndex() == count;
		}

		return false;
	}


	/**
	 * Sets up the nontiled display when the user selects a camera.
	 */
    private void handleCameraSelection()
    {
		// Shows one camera large: picks its mode and rate, starts it and the thumbnails, resets
		// audio and lays out the panels. CameraHandler has removed the mode and rate listeners
		// beforehand, so the combo changes below do not start streams again.
		CameraItem item = getSelectedCameraItem();
        item.getPanel().setUseImageSize(true);
        fillCameraModes();

        /**
         * Search through our mode items.  If one matches the
         * camera's previously selected mode then use the index to
         * init the rate list.
         */
        Dimension modeSize = item.getCamera().getModeResolution(item.getModeIndex());
        int modeIndex = 0;
        int selIndex = 0;
        for (int i = 0;i < _modes.getItemCount();i++)
        {
            CameraMode cm = (CameraMode)_modes.getItemAt(i);
            if (modeSize.equals(cm.getSize()))
            {
                modeIndex = item.getCamera().getModeResolutionIndex(modeSize);
                selIndex = i;
                break;
            }
        }

        _modes.setSelectedIndex(selIndex);
        /*
         * The mode and rate combo boxes do not listen for selections when
         * the user selects the "All" camera combo item.
         */
        fillPresets();

        fillCameraRates(modeIndex);
        // A saved rate that is unset (-1) or beyond the new list falls back to the rate with the
        // default interval.
        if (item.getRateIndex() < 0 || item.getRateIndex() >= _rates.getItemCount())
        {
            item.setRateIndex(getRateIndex(DEFAULT_RATE_INTERVAL));
        }

        CameraMode mode = (CameraMode)_modes.getSelectedItem();
        CameraRate rate = (CameraRate)_rates.getItemAt(item.getRateIndex());
        start(item, mode.getSize(), rate.getInterval());

        /*
         * Start up the thumbnails.
         */
        int count = getCameraCount();
        // Every other camera starts at 160x120 every 15 seconds, or at CIF when it lacks that
        // size; a camera with neither stays stopped.
        for (int i = 0;i < count;i++)
        {
            CameraItem other = (CameraItem)_camerasComboBox.getItemAt(i);
            if (other != item)
            {
                other.getPanel().setUseImageSize(false);
                if (start(other, THUMBNAIL_SIZE, THUMBNAIL_RATE_INTERVAL) == -1)
                {
                    start(other, CIF_SIZE, THUMBNAIL_RATE_INTERVAL);
                }
            }
        }

        // The rate is selected before its listener is attached, so that this selection does not
        // restart the stream that was just started.
        _rates.setSelectedIndex(item.getRateIndex());
        _rates.addActionListener(_rateHandler);

		changeAudioIn();
		changeAudioOut();
        buildNonTiledPanel(_cameraList);

        // Must be set before the tiled box is cleared: if the box was ticked, clearing it can run
        // _tiled_itemStateChanged, which selects this index.
        _lastSelectedCameraIndex = _camerasComboBox.getSelectedIndex();
        _tiled.setSelected(false);
    }


	/**
	 * Sets up the tiled display when the user selects the tiled item in the camera combo box.
	 */
    private void handleTiledSelection()
    {
        // Tiled mode never streams audio, so listening is switched off first.
        _audioInButton.setSelected(false);
        /** set all the things needed for a tile display **/
        fillCameraModes();

        /** find the correct mode index for tile display and pick it if possible **/
        int modeIndex = 0;
        // Prefers the listed mode whose size equals TILE_SIZE; the list comes from the first
        // camera, which stands in while tiled.
        for (int i = 0;i < _modes.getItemCount();i++)
        {
            CameraMode mode = (CameraMode)_modes.getItemAt(i);
            if (mode.getSize().equals(TILE_SIZE))
            {
                modeIndex = i;
                break;
            }
        }

        _modes.setSelectedIndex(modeIndex);
        /** the mode and rate combo boxes do not listen for selections
        when  the user selects the "All" camera combo item **/
        fillCameraRates(modeIndex);

        // An unset or out-of-range tile rate falls back to the default interval.
        if (_tileRateIndex < 0 || _tileRateIndex >= _rates.getItemCount())
        {
            _tileRateIndex = getRateIndex(DEFAULT_RATE_INTERVAL);
        }

        // Unlike handleCameraSelection, the listener is attached before selecting, so that
        // RateHandler runs and starts all tile streams.
        _rates.addActionListener(_rateHandler);
        _rates.setSelectedIndex(_tileRateIndex);

		changeAudioIn();
        changeAudioOut();
        buildTiledPanel();

        _tiled.setSelected(true);
        // PTZ controls only act on one selected camera, so the preset row is hidden in tiled mode.
        setPresetControls(false);
    }

	private void changeAudioIn()
	{
		// Starts listening only when the button is pressed, a single camera is shown and its audio
		// input is enabled or enabled on alarm; in every other case streaming stops, and the
		// button is released if it was pressed.
		setStatus("");
		/**
		 * This keeps the audio in sync with what devices are
		 * allowed to pass audio.
		 */
        CameraItem item = getSelectedCameraItem();
        if (item != null)
        {
            NbAudioIn audio = item.getAudioIn();
            if (_audioInButton.isSelected())
            {
			    if (audio != null && !isTiled())
			    {
                    if (audio.isEnabled() || audio.isEnabledOnAlarm())
				    {
				       	_audioInStreamer.start(item.getAudioIn());
				    }
				    else
				    {
					    _audioInStreamer.stop();
					    _audioInButton.setSelected(false);
				    }
    		    }
			    else
			    {
				    _audioInStreamer.stop();
				    _audioInButton.setSelected(false);
			    }
            }
            else
            {
                _audioInStreamer.stop();
            }
        }
        /** Make button visible or not depending on resources available **/
        setAudioInDisplayMode();
	}

	private void changeAudioOut()
	{
        /**
         * Our audio out is needed for one camera at a time.
         */
        _audioOutStreamer.stop();
        // Talking is push-to-talk for one camera, so any camera change stops it and releases the
        // button.
        _audioOutButton.setSelected(false);

        /** Make button visible or not depending on resources available **/
        setAudioOutDisplayMode();
	}

    /**
     * Sets the visibility of the listen button according to the license
     * and selected camera.
     */
    private void setAudioInDisplayMode()
	{
		// The listen button is visible when the camera has an audio input and the feature is
		// licensed, and enabled only when also not tiled and the microphone plug sensor reports a
		// connection.
		boolean isLicensed = AVApp.isFeatureEnabled("nbAudioListeningwCamera_Feature");
		NbAudioIn audioIn = null;
		CameraItem item = getSelectedCameraItem();
        boolean show = false;
		if (item != null)
		{
            audioIn = item.getAudioIn();
			if (audioIn != null &&
				!isTiled() &&
                item.isMicrophoneConnected() )
			{
                show = true;
			}
        }
        _audioInButton.setVisible(audioIn != null && isLicensed);
        _audioInButton.setEnabled(_audioInButton.isVisible() && show);
    }

    /**
     * Sets the visibility of the talk button according to the license and
     * selected camera.
     */
    private void setAudioOutDisplayMode()
    {
		// Same rules as listening, plus the output must support interactive audio and the speaker
		// plug sensor must report a connection.
		boolean isLicensed = AVApp.isFeatureEnabled("nbAudioRecording_Feature");
		NbAudioOut audioOut = null;
		CameraItem item = getSelectedCameraItem();
        boolean show = false;
		if (item != null)
		{
            audioOut = item.getAudioOut();
			if (audioOut != null &&
				!isTiled() && 
                audioOut.isInteractiveAudioSupported() &&
                item.isSpeakerConnected() )
			{
                show = true;
			}
        }
        _audioOutButton.setVisible(audioOut != null && isLicensed);
        _audioOutButton.setEnabled(_audioOutButton.isVisible() && show);
    }
    
	private void setPresetControls(boolean value)
	{
		// May run before createPresetPanel has created the panel, for instance from fillPresets
		// during the first camera selection.
		if (_presetPanel != null) {
			_presetPanel.setVisible(value);
        }

	}

	/**
	 * Handles an Event Channel which was sent when the camera item was changed
	 * or deleted.  Refreshes the plugin if it is the same host for this botz.
	 */
    private void handleEventChannel(CameraSettingsUpdateEvent ev)
    {
        // Only updates for this device's host matter; the current choices are saved first so that
        // the reload restores the same cameras, modes, rates and audio state.
        if (_botz.getHost().equals(ev.getHost()))
        {
            PreferencesMap botPrefs = getBotPreferences(_botz);
            int count = getCameraCount();
            for (int i = 0;i < count;i++)
            {
                CameraItem item = (CameraItem)_camerasComboBox.getItemAt(i);
                NbCamera camera = item.getCamera();
                botPrefs.putInt("mode." + camera.getId(), item.getModeIndex());
                botPrefs.putInt("rate." + camera.getId(), item.getRateIndex());
            }

            botPrefs.putInt(PREF_SELECTED_CAMERA, _camerasComboBox.getSelectedIndex());
            botPrefs.putInt(PREF_TILE_RATE, _tileRateIndex);
            botPrefs.putBoolean(PREF_AUDIO, _audioInButton.isSelected());
            reloadView();
        }
    }

	/**
	 * Handles an enclosure event from the event channel and reloads
	 * the view when it concerns the cameras of this view.
	 */
    private void handleEventChannel(EnclosureEvent ev)
    {
        // A deleted enclosure reloads the view only when one of the shown cameras belongs to it;
        // an added enclosure always reloads, since it may bring new cameras.
        if (ev.getSource() instanceof NbEnclosure)
        {
            int type = ev.getType();
            if (type == EnclosureEvent.TYPE_DELETE)
            {
                String encId = ((NbEnclosure)ev.getSource()).getId();
                for (int i = 0;i < getCameraCount();i++)
                {
                    /** check to see if any of the cameras are on the pod of the event **/
                    CameraItem item = (CameraItem)_camerasComboBox.getItemAt(i);
                    if (item.getCamera().getEnclosureId().equals(encId))
                    {
                        /** force plugin to reload if pod had a camera in this view **/
                        reloadView();
                        return;
                    }
                }
            }
            else if (type == EnclosureEvent.TYPE_ADD)
            {
                /** always reload the view **/
                reloadView();
            }
        }
    }


    
	/**
	 * Saves the camera's current position as a preset: the dialog either names an existing preset
	 * or a new one, which the control assigns a key for. The remaining work needs both a PTZ
	 * channel and a matching control.
	 */
	private void _presetSet_mousePressed(MouseEvent ev)
	{
		NbPTZControl control = null;
		
		for ( int i = 0; i < _controls.size(); i++ )
		{
			CameraItem item = getSelectedCameraItem();
			if ( _controls.get(i).getId().equals(item.getPTZId()) )
			{
				control = _controls.get(i);
				break;
			}			
		}
		
		SavePresetDialog dialog = new SavePresetDialog(
				GuiUtils.findParentFrame(this), 
				_preset, NLS.getString("plugin.camera.savepreset"));
		dialog.setVisible(true);
		
    	if (dialog.isOk() && (_cameraControl != null & control != null))
		{
    		String text = dialog.getExistingPreset();
    		String presetId = dialog.getExistingPresetId();
    			
			// A non-empty new name wins over the existing preset the dialog offered.
			if ( dialog.getNewPreset() != null && !dialog.getNewPreset().isEmpty() )
			{
				text = dialog.getNewPreset();
				presetId = control.addNewPreset(text);
			}

			// presetKeySelection lets the rebuild after the write reselect this preset, and
			// selectPreset stays false so selecting it here does not run its script.
			presetKeySelection = presetId;
			selectPreset = false;			
			control.putPreset(presetId, text);
			StringListType list = new StringListType();
			// The preset list is rebuilt from the control's map, which putPreset creates for the
			// first preset.
			_presetMap = control.getPresetMap();
			Set<String> keySet = _presetMap.keySet();
			for (String key : keySet)
			{
				list.add(new StringType(key));	
			}
			// The preset key list is replaced by the keys of the updated map before the control is
			// written.
			control.setPresetList(list);
	  		commitPTZ(control);                       
			
	        _cameraControl.setScript(presetId);           
	        _preset.setSelectedItem(presetId);
			selectPreset = true;
		}
		
	}
    
	private void _presetEdit_mousePressed(MouseEvent ev)
	{
		// Applies the dialog's edited preset map. Presets that disappear lose their camera script
		// and their tour entry, and the tour lists and the new map are written back in one commit.
		if (_cameraControl != null)
		{
			NbPTZControl control = null;
			CameraItem item =  getSelectedCameraItem();
			if ( item != null && item.getPTZId() != null )	
			{
				for ( int i = 0; i < _controls.size(); i++ )
				{
					if ( _controls.get(i).getId().equals(item.getPTZId()) )
					{
						control = _controls.get(i);
						break;
					}			
				}
			}
		
			UpdatePresetDialog dialog = new UpdatePresetDialog(GuiUtils.findParentFrame(this), control.getPresetMap());
			dialog.setVisible(true);

			if (dialog.isOk()) 
			{
				// The current selection is remembered so that the rebuild after the write can
				// reselect it if it still exists.
				PresetComboItem comboItem = (PresetComboItem) _preset.getSelectedItem();
				if ( comboItem != null )
					presetKeySelection = comboItem.getPresetKey();				

				control.setPresetList(dialog.getKeyList()); 
			    StructType oldMap = control.getPresetMap();
			    StructType newMap = dialog.getPresetMap();
			        
			    // Delete the scripts and tour entries of removed presets
			    Set<String> oldKeySet = oldMap.keySet();
			    for (String key : oldKeySet) 
			    {
			        if (!newMap.containsKey(key)) 
			        {
			            _cameraControl.deleteScript(key);            	
			            // Removes the first tour entry for the preset from both parallel lists;
			            // for example tour A,B,C with periods 10,20,30 becomes A,C and 10,30 when
			            // B is deleted.
			            int presetIndex = _tourPreset.indexOf(key);
			        	if (presetIndex > -1)	
			        	{
			        		_tourPreset.remove(presetIndex);
			        		_tourPeriods.remove(presetIndex);			        		
			        	}
		           }
			    }

				StringListType tourPresetList = new StringListType();
				for (int i = 0; i < _tourPreset.size(); i++) {
					tourPresetList.add(new StringType((String) _tourPreset.get(i)));
				}
				control.setTourPresets(tourPresetList);		
				
				StringListType tourPeriodsList = new StringListType();
				for (int i = 0; i < _tourPeriods.size(); i++) {
					tourPeriodsList.add(new StringType((String) _tourPeriods.get(i)));
				}												
				control.setTourPeriods(tourPeriodsList);
				control.setPresetMap(newMap);						
				commitPTZ(control);
			}
		}
	}
        
	private void updateTourPreset(NbPTZControl control, String oldLabel, String newLabel)
	{
		// Renames the first tour entry equal to oldLabel and writes the tour back only when one
		// was found.
		boolean found = false;
		
		for (int i = 0; i < _tourPreset.size(); i++)
		{
			String tourPreset = (String)_tourPreset.get(i);
			if (tourPreset.equals(oldLabel))	
			{
				found = true;
				_tourPreset.set(i, newLabel);
				break;
			}
		}
		
		if (found)
		{
			StringListType list = new StringListType();
			for (int i = 0; i < _tourPreset.size(); i++)
			{
				list.add(new StringType((String)_tourPreset.get(i)));	
			}				

			control.setTourPresets(list);
	  		commitPTZ(control);
		}    	
	}
	
    private void _preset_itemStateChanged(ItemEvent ev)
    {
    	// Runs the selected preset's camera script, except while selectPreset is false during
    	// programmatic changes or when no PTZ channel exists.
    	if (selectPreset && _preset != null && _cameraControl != null)
    	{
	        PresetComboItem comboItem = (PresetComboItem)_preset.getSelectedItem();
	        if (comboItem != null) {
	            String key = comboItem.getPresetKey();
	            if (key != null && key.length() > 0) {
	                _cameraControl.executeScript(key);
	            }
	        }
    	}
    }

	private void _audioInButton_itemStateChanged(ItemEvent ev)
	{
		changeAudioIn();
	} 

	private void _audioOutButton_mousePressed(MouseEvent ev)
{
		// Talking starts on press; a start failure shows the message and stops the streamer, and a
		// successful start suspends listening and marks it for restart.
		synchronized (_audioOutStreamer)
		{
			_restartAudioIn = false;
			if (!_audioOutStreamer.isRecording())
			{
				CameraItem item = getSelectedCameraItem();
				if (item != null)
				{
					NbAudioOut audio = item.getAudioOut();
					if (audio != null)
					{
						String errMsg = _audioOutStreamer.start(_botz.getHost(), audio.getId());
						if (errMsg != null)
						{
							AlertDialog.error(this, NLS.getString("camera.audioout.error"), errMsg);
							_audioOutStreamer.stop();
						}
						else
						{
							if (_audioInButton.isSelected())
							{
								/**
								 * Turn off audio in while audio out is running; it is
								 * restarted when audio out stops.
								 */
								_restartAudioIn = true;
								_audioInButton.setSelected(false);
								changeAudioIn();
							}
						}
					}
				}
			}
		}
	}

	private void _audioOutButton_stateChanged(ChangeEvent ev)
	{
		// The talk button has no pressed state left once released, so any state change without it
		// pressed stops talking and turns suspended listening back on.
		if (!((DefaultButtonModel)_audioOutButton.getModel()).isPressed())
		{
			_audioOutStreamer.stop();
			if (_restartAudioIn)
			{
				_restartAudioIn = false;
				_audioInButton.setSelected(true);
				changeAudioIn();
			}
		}
	}

	
    /**
	 * Called when user selects or deselects the tiled item
	 * in the camera combo box.
	 */
    private void _tiled_itemStateChanged(ItemEvent ev)
    {
        // Ticking selects the tiled entry at index count; clearing it returns to the last single
        // camera, or to the first when that index no longer fits.
        int count = getCameraCount();
        if (ev.getStateChange() == ItemEvent.SELECTED)
        {
            _camerasComboBox.setSelectedIndex(count);
        }
        else
        {
            /** need to select the last selected camera **/
            if (_lastSelectedCameraIndex >= count)
            {
                _lastSelectedCameraIndex = 0;
            }

            _camerasComboBox.setSelectedIndex(_lastSelectedCameraIndex);
        }
    }

    /**
     * The three drawing toggles act as one group: turning one on turns off the other that is on,
     * and clearing that toggle switches its mode off on the panel too.
     */
    private void _drawArrow_itemStateChanged(ItemEvent ev)
    {
	    boolean value = _drawArrow.isSelected();
	    if (value && _boxZoom.isSelected())
	    {
		    _boxZoom.setSelected(false);
	    }
	    else
		    if (value && _center.isSelected() )
			{
		    	_center.setSelected(false);
			}
	    setDrawArrow(value);
    }

    private void _boxZoom_itemStateChanged(ItemEvent ev)
    {
	    boolean value = _boxZoom.isSelected();
	    if (value && _drawArrow.isSelected())
	    {
		    _drawArrow.setSelected(false);
	    }
	    else
	    if (value && _center.isSelected())
	    {
		    _center.setSelected(false);
	    }
    
	    setBoxZoom(value);
    }

    private void _center_itemStateChanged(ItemEvent ev)
    {
	    boolean value = _center.isSelected();
	    if( value && _boxZoom.isSelected() )
	    {
	    	_boxZoom.setSelected(false);
	    }
	    else

	    if( value && _drawArrow.isSelected() )
	    {
	    	_drawArrow.setSelected(false);
	    }
	    
	    setCenter(value);
    } 
      
    private void setDrawArrow(boolean value)
    {
        // Drawing modes apply to the selected camera's panel, which is the first camera when
        // tiled.
        CameraItem item = getSelectedCameraItem();
        if (value)
        {
            item.getPanel().setDrawDirection(true);
        }
        else item.getPanel().setDrawDirection(false);
    }

    private void setBoxZoom(boolean value)
    {
        CameraItem item = getSelectedCameraItem();
        if (value)
        {
            item.getPanel().setBoxZoom(true);
        }
        else item.getPanel().setBoxZoom(false);
    
        
    }

    private void setCenter(boolean value)
    {
        CameraItem item = getSelectedCameraItem();
        if (value)
        {
            item.getPanel().setCenter(true);
        }
        else item.getPanel().setCenter(false);
    
    }
    
    private class DirectTimerHandler implements ActionListener,
    RequesterWorker.Listener
    {
        /**
         * Ends a wheel zoom or key pan after the timer's one-second delay, then stops so that it
         * fires only once per start.
         */
        public void actionPerformed(ActionEvent ev)
        {
            if(_cameraControl != null)
                _cameraControl.executeStop();
                
            if(_directtimer != null)
                _directtimer.stop();
        }
        
        public void requestFinished(Requester req, Throwable exception)
        {
            if(_directtimer != null)
                _directtimer.stop();
        }
    }
       
	private class CameraHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Switching cameras detaches the mode and rate listeners while the combos are
			// refilled; each selection path reattaches the rate listener itself and this method
			// reattaches the mode listener.
			Object selected = _camerasComboBox.getSelectedItem();
			if (selected != null)
			{
				_modes.removeActionListener(_modeHandler);
				_rates.removeActionListener(_rateHandler);
				_centerPanel.removeAll();
				if (selected instanceof CameraItem)
				{
					handleCameraSelection();
				}
				else
				{
					handleTiledSelection();
				}

				_centerPanel.revalidate();
                _centerPanel.repaint();
        
                
				// The mode combo is only usable for a single camera with more than one listed
				// mode.
				_modes.setEnabled(!isTiled() && _modes.getItemCount() > 1);
				_modeLabel.setEnabled(!isTiled() && _modes.getItemCount() > 1);
				_modes.addActionListener(_modeHandler);
				_camerasComboBox.setToolTipText(selected.toString());
			}
		}
	}


	private class ModeHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Keeps the camera's rate index across a mode change, clamped to the new list: a saved
			// 7 with 5 rates becomes 4. Selecting with the listener attached makes RateHandler
			// restart the stream.
			CameraItem item = getSelectedCameraItem();
            if (item != null)
            {
                int rate = item.getRateIndex();
	            _rates.removeActionListener(_rateHandler);
	            fillCameraRates(_modes.getSelectedIndex());
                if (rate >= _rates.getItemCount())
                {
                    rate = _rates.getItemCount() - 1;
                }

				_rates.addActionListener(_rateHandler);
                _rates.setSelectedIndex(rate);
            }
		}
	}


	private class RateHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			// Tiled: restarts every camera at its maximum interactive mode clipped to 320x240, so
			// a 640x480 maximum becomes 320x240, with CIF as a fallback. Single: restarts the
			// selected camera and records its mode and rate indexes for saving.
			CameraRate rate = (CameraRate)_rates.getSelectedItem();
			if (isTiled())
			{
				stopCameras();
				_tileRateIndex = _rates.getSelectedIndex();

				int count = getCameraCount();
				for (int i = 0;i < count;i++)
				{
					CameraItem item = (CameraItem)_camerasComboBox.getItemAt(i);
					/** find the best mode size for starting in tiled mode, but make sure we get one that is in interactive mode **/
					CameraMode mode = item.getCamera().getMaximumInteractiveMode();
					Dimension size = mode.getSize();
					if (size.width > TILE_SIZE.width || size.height > TILE_SIZE.height)
					{
						size = TILE_SIZE;
					}

					if (start(item, size, rate.getInterval()) == -1)
					{
						start(item, CIF_SIZE, rate.getInterval());
					}
				}

				 
			}
			else
			{
				CameraItem item = getSelectedCameraItem();
                
                if (item != null)
                {
				    CameraMode mode = (CameraMode)_modes.getSelectedItem();
				    start(item, mode.getSize(), rate.getInterval());
                    _centerPanel.revalidate();
                    _centerPanel.repaint();
					int selIndex = _modes.getSelectedIndex();
                    if(selIndex != -1)
                    {
					CameraMode cm = (CameraMode)_modes.getItemAt(selIndex);
					// The combo position is converted back to the camera's own mode index via the
					// resolution, since the two can differ.
					int modeIndex = item.getCamera().getModeResolutionIndex(cm.getSize());
					item.setModeIndex(modeIndex);
                    }
				item.setRateIndex(_rates.getSelectedIndex());
			}
		}
	}
	}

	private class CameraMouseHandler extends MouseAdapter implements RequesterWorker.Listener,	MouseWheelListener, MouseMotionListener
	{
		public void mouseMoved(MouseEvent ev)
		{
		}	
		
		public void mouseEntered(MouseEvent ev)
		{
			// Arrow-key panning is only allowed while the pointer is over a camera panel.
			_isInFocus = true;
			
		}

		public void mouseExited(MouseEvent ev)
		{
			_isInFocus = false;
		}

		public void mouseWheelMoved(MouseWheelEvent ev)
		{
			// At most one wheel zoom per second; a notch of -1 zooms in (2) and anything else
			// zooms out (1), and the direct timer stops the zoom after a second.
			if ( (ev.getWhen() - _lastMouseMoveTime) > 1000 )
			{
			if (_cameraControl != null && (ev.getWhen() - _lastMouseMoveTime) > 1000 )   
				if(_cameraControl != null ) 
				{    
					if (ev.getWheelRotation() == -1) // zoom in away from user
						_cameraControl.cameraZoomCommand(2);
					else
						_cameraControl.cameraZoomCommand(1);
					
					if(_directtimer != null )
					    _directtimer.start();
					_lastMouseMoveTime = ev.getWhen();
				}
			}
		}
		
		public void requestFinished(Requester req, Throwable exception)
		{
		}
		
        public void mouseReleased(MouseEvent ev)
        {
        	// Box zoom aims at the midpoint between press and release and zooms by panel area over
        	// box area, capped at 20, minus 1. For a 320x240 panel and an 80x60 box: 76800/4800 =
        	// 16, then 15, then 15*35+100 = 625.
        	if ( _cameraControl != null )
        	{
        		CameraPanel panel = (CameraPanel)ev.getSource();
            	
        		if (panel.isBoxZoom())   
            	{
            		int dx = _x1 + ((ev.getX() - _x1)/2);
            		int dy = _y1 + ((ev.getY() - _y1)/2);
            		int middlex = panel.getWidth()/2; 
            		int middley = panel.getHeight()/2;  
            		int totalArea = panel.getWidth() * panel.getHeight();
            		int boxArea = (ev.getX() - _x1)*(ev.getY() -_y1) ;
            		
            		double ratio = 1;
            		
            		// The box only counts when the product of drag width and height is positive;
            		// otherwise nothing is sent.
            		if ( boxArea > 0 )
            		{
            			ratio = (double)totalArea/(double)boxArea;
            			
            			if ( ratio > 20)
            				ratio = 20;
            			
            			if ( ratio > 1)
            				ratio = ratio - 1;
            			
            			int scale1 = panel.getVerticalLineLengthScale(middley, dy); 
            			int scale2 = panel.getHorizontalLineLengthScale(middlex, dx);
            			int int_ratio = (int)(ratio * 35) + 100;
            			
            			_cameraControl.setViewObject((20 * scale2), (20 * scale1), int_ratio);
            			// Any movement made by hand means the camera no longer sits at a preset,
            			// so the preset selection is cleared.
            			_preset.setSelectedIndex(NO_PRESET_SELECTION);
            		}
            	}
    			else if (panel.isDrawDirection())
    			{
        			if (_cameraControl != null)
        			{
        				// stop the pan/tilt movement
        				_cameraControl.cameraPanTiltCommand(5);
        			}
                    _preset.setSelectedIndex(NO_PRESET_SELECTION);
    			}
            	else if (panel.getCenter())
            	{
            		// Centre mode aims the camera at the same midpoint as box zoom but sends a
            		// zoom value of 0.
            		int dx = _x1 + ((ev.getX() - _x1)/2);
            		int dy = _y1 + ((ev.getY() - _y1)/2);
            		int middlex = panel.getWidth()/2; 
            		int middley = panel.getHeight()/2;         		

        			int scale1 = panel.getVerticalLineLengthScale(middley, dy); 
        			int scale2 = panel.getHorizontalLineLengthScale(middlex, dx);

        			_cameraControl.setViewObject((20 * scale2), (20 * scale1), 0);
        			_preset.setSelectedIndex(NO_PRESET_SELECTION);
            	}
        	}
        }
		
        public void mousePressed(MouseEvent ev)
		{
            // In direction mode a press starts panning at a speed from the drawn line, each scale
            // capped at 3: a horizontal scale of 5 becomes 3 and gives 9000. The other modes only
            // record the press point.
            CameraPanel panel = (CameraPanel)ev.getSource();
			if (_cameraControl != null)
        	{
    			if (panel.isDrawDirection())
    			{
                	int scale1 = panel.getVerticalLineLengthScale(); 
                	if (scale1 > 3)
                		scale1 = 3;

                	int scale2 = panel.getHorizontalLineLengthScale();
                	if (scale2 > 3)
                		scale2 = 3;
                	
                    _cameraControl.setXYZ(scale2 * 3000, scale1 * 1000 ,0);
    			}
        		
            	else if (panel.isBoxZoom())
            	{
            		_x1 = ev.getX();
            		_y1 = ev.getY();
            	}
            	else if (panel.getCenter())
            	{
            		_x1 = ev.getX();
            		_y1 = ev.getY();
        		}
            	else
            	{
	         		_x1 = ev.getX();
	        		_y1 = ev.getY();
            	}
        	}
            
		    // A plain left click on a tile or thumbnail selects that camera in the combo by camera
		    // id, which switches to its large view.
		    if(SwingUtilities.isLeftMouseButton(ev) && !panel.isDrawingSelection())
		    {
                CameraItem item = getSelectedCameraItem();
                if (isTiled() || panel != item.getPanel())
                {
				    int count = getCameraCount();
				    for (int i = 0; i < count; i++)
				    {
					    item = (CameraItem)_camerasComboBox.getItemAt(i);
					    if ( item.getCamera().getId().equals(panel.getCamera().getId() ))
					{
						    _camerasComboBox.setSelectedIndex(i);
						    break;
					    }
				    }
                }
		    }

	       
        }
	    public void mouseDragged(MouseEvent ev)
	    {
           // While dragging in direction mode the pan speed is updated at most once per second
           // using the same capped scales as a press.
           CameraPanel panel = (CameraPanel)ev.getSource();
	       if ( (_cameraControl != null) && panel.isDrawDirection() )
	       {
	            if (( ev.getWhen() - _lastMouseMoveTime) > 1000)
	            {
                	int scale1 = panel.getVerticalLineLengthScale(); 
                	if (scale1 > 3)
                		scale1 = 3;

                	int scale2 = panel.getHorizontalLineLengthScale();
                	if (scale2 > 3)
                		scale2 = 3;
                	
                    _cameraControl.setXYZ(3000 * scale2, 1000 * scale1 ,0);
	                _lastMouseMoveTime = ev.getWhen();
				}
	       }
	    }
    }
	
	/**
	 * Shows a dialog to configure the pod of the camera.
	 */
	private static class ConfigCameraHandler implements ActionListener
	{
		/**
		 * Opens the enclosure editor for the camera's folder with the camera's own enclosure
		 * preselected; only admins get this menu entry.
		 */
		private AVBotz _botz;
		private NbCamera _camera;
        private NbEncFolder _folder;

		public ConfigCameraHandler(AVBotz botz, NbCamera camera, NbEncFolder folder)
		{
			_botz = botz;
			_camera = camera;
            _folder = folder;
		}

		public void actionPerformed(ActionEvent ev)
		{
			Component src = (Component)ev.getSource();
			CameraPodEditPanel editPanel = new CameraPodEditPanel(_botz.getHost(), _folder);
            editPanel.setSelectedEnclosure(_camera.getEnclosureId());
			VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentFrame(src), editPanel);
			dialog.setVisible(true);
		}
	}


	/**
	 * Switches a relay out sensor associated with a camera.
	 */
	private static class CameraSensorHandler implements ActionListener, RequesterWorker.Listener
	{
		/**
		 * Drives one relay output from a camera's popup menu or overlay button and labels that
		 * control with the action the next press performs.
		 */
		private AVBotz _botz;
		private NbSensor _sensor;
		/** 1 = on, 0 = off **/
		private int _state;

		public CameraSensorHandler(AVBotz botz, NbSensor sensor)
		{
			_botz = botz;
			_sensor = sensor;
			/** set the initial state based on the current state of the sensor **/
			if (sensor.isRelayOutSwitch())
			{
				// A switch that reads 0 starts with state 1 so that the first press turns it on;
				// non-switch relays always offer state 1.
				if (((UInt32Type)_sensor.getValue()).intValue() == 0)
				{
					_state = 1;
				}
				else
				{
					_state = 0;
				}
			}
			else
			{
				/** default to allow state change with a button press **/
				_state = 1;
			}
		}

		public void setState(int state)
		{
			_state = state;
		}

		public String toString()
		{
			// The label names the next value, for example en[1] while the switch is off.
			String[] en = _sensor.getEnum();
			return NLS.getString("av.sensor.setvalue.switch", _sensor.getDisplayLabel(), en[_state]);
		}

		public void actionPerformed(ActionEvent ev)
		{
			Component src = (Component)ev.getSource();

			if (_sensor.isRelayOutSensor())
			{
				// ask starts at 1 and is only replaced when the sensor requests confirmation; the
				// write goes ahead only when it equals AlertDialog.YES_OPTION.
				int ask = 1;
				String[] en = _sensor.getEnum();
				String prompt = null;
				boolean switchOn = false;
				if (_state == 0)
				{
					switchOn = false;
					prompt = NLS.getString("av.sensor.setvalue.msg", _sensor.getLabel(),
							en[_state]);
				}
				else if (_state == 1)
				{
					switchOn = true;
					prompt = NLS.getString("av.sensor.setvalue.msg", _sensor.getLabel(),
							en[_state]);
				}

				/** confirm the control call if sensor is so configured **/
				if (_sensor.isPromptOnValSet())
				{
					ask = AlertDialog.ask(GuiUtils.getActiveWindow(), prompt);
				}

				if (ask == AlertDialog.YES_OPTION)
				{
					/** forget about refreshing the gauge, the event channel will do that **/
					if (_sensor.isRelayOutSwitch())
					{
						_sensor.setSwitchState(switchOn);
					}
					else
					{
						_sensor.pressButton();
					}

					Requester req = new RelayOutValSetWriteRequester(_botz.getHost(), _sensor);
					new RequesterWorker(src, req, this).start();
				}
			}
		}

		public void requestFinished(Requester req, Throwable exception)
		{
			// State is not flipped here; a successful write broadcasts a sensor update, and the
			// label changes when the next relay refresh reaches handleRelayOutSwitchRequest.
			RelayOutValSetWriteRequester write = (RelayOutValSetWriteRequester)req;
			if (write.isSuccess())
			{
				EventChannel.getInstance().send(new ForceSensorUpdateEvent(_botz.getHost()));
			}
		}

		public NbSensor getSensor() {
			return _sensor;
		}

    }

	/**
	 * Holds UI information about each camera item in the camera list.
	 */
	private static class CameraItem
	{
        /**
         * The camera variable is replaced in place on every refresh of the camera list; the panels
         * and overlay stay the same.
         */
        private NbCamera _camera;
        private NbAudioIn _nbAudioIn;
        private NbAudioOut _nbAudioOut;
        private NbBoolSensor _nbMicPlugSnr;
        private NbBoolSensor _nbSpeakerPlugSnr;
		private CameraPanel _panel;
		private int _modeIndex;
		private int _rateIndex;
		/**
		 * Component placed in layouts: the camera panel itself, or the overlay wrapping it once
		 * sensor buttons are overlaid.
		 */
		private JComponent _layoutPanel;
		private ButtonOverlayPanel _overlayPanel;
		/**
		 * Only relay switches are tracked here, because only their labels change with sensor
		 * state; null when the camera has no such switch.
		 */
		private ArrayList _sensorControls;
		/** indicates whether to put an overlays around the camera panel in single selection mode **/
		private boolean _showButtons;

        /** point to the remote link info  */
        private NbRmtLinkCfg _rmtcfg;
        
        private String _model;
        
		public CameraItem(AVBotz botz, NbCamera cam, NbEnclosure nbEnc, NbEncFolder nbEncFolder, VariableSet set,
            PreferencesMap prefs, CameraMouseHandler mouseHandler,
			NbRmtLinkCfg rmtcfg)
		{
			_camera = cam;
			_panel = new CameraPanel(botz.getHost());
			// A saved mode outside the camera's mode count is reset to 0; a missing rate stays -1
			// until handleCameraSelection picks the default.
			_modeIndex = prefs.getInt("mode." + _camera.getId(), 0);
			_rateIndex = prefs.getInt("rate." + _camera.getId(), -1);
			_showButtons = true;
            _rmtcfg = rmtcfg;
            if (nbEnc != null)
            {
                _model = nbEnc.getProductString("model");
            }
            
            if (_modeIndex < 0 || _modeIndex >= _camera.getModeCount())
			{
				_modeIndex = 0;
			}
            _panel.addMouseListener(mouseHandler);
            _panel.addMouseWheelListener(mouseHandler);
            _panel.addMouseMotionListener(mouseHandler);
            
			_panel.setPreferredSize(THUMBNAIL_SIZE);
			_panel.setUseImageSize(false);
			_layoutPanel = _panel;
            /** check to see if the user is an admin to create the config option if so  **/
            if (botz.getUser().isAdmin())
            {
				NBMenuItem item = new NBMenuItem(NLS.getString("plugin.camera.config"),
					1000);
                item.addActionListener(new ConfigCameraHandler(botz, _camera, nbEncFolder));
                _panel.addPopupMenuItem(item);
            }

			/** check to see if we have some associated sensors that should placed on the
			*  pop up menu and/or button overlay in single camera view **/
			CameraAssocSensors assocSensors = _camera.getAssocSensors();
			// Pairs each associated sensor id with the sensor of that id and gives every relay
			// output among them a popup menu item and, when an overlay position is set, an overlay
			// button.
			if (assocSensors != null)
			{
				/** iterate through the sensor list and pick out the relay out sensors **/
				List sensorList = set.getVariableList(NbSensor.class);
				if (assocSensors.getSensors() != null)
				{
					List assocList = assocSensors.getSensors().getList();
					if (assocList != null)
					{
						for (int i = 0;i < assocList.size();i++)
						{
							for (int j = 0;j < sensorList.size();j++)
							{
								VaridType varid = (VaridType)assocList.get(i);
								NbSensor sensor = (NbSensor)sensorList.get(j);

								if (varid.getValue().equals(sensor.getId()))
								{
									// The control label prefers the sensor's port label and
									// otherwise uses the enclosure's text.
									String displayLabel = null;
									if (sensor.getPortId() != null )
									{
										Variable port = set.getVariable(sensor.getPortId());
										displayLabel = port != null ? port.getLabel() : null;
									}
									else if (sensor.getEnclosureId() != null)
									{
										Variable enc = set.getVariable(sensor.getEnclosureId());
										displayLabel = enc != null ? enc.toString() : null;
									}

									if (assocSensors.contains(sensor) && sensor.isRelayOutSensor())
									{
										// The overlay is created at most once, wrapping the camera
										// panel, and then becomes the layout panel.
										if (assocSensors.getOverlayPosition() != 0 && _overlayPanel == null)
										{
											_overlayPanel = new ButtonOverlayPanel(320, 240);
											_overlayPanel.setAnchorPosition(assocSensors.getOverlayPosition());
											_overlayPanel.add(_panel);
											_layoutPanel = _overlayPanel;
										}

										if (displayLabel != null)
										{
											sensor.setDisplayLabel(displayLabel);
										}

										if (_sensorControls == null)
										{
											_sensorControls = new ArrayList();
										}

										CameraSensorHandler csh = new CameraSensorHandler(botz, sensor);
										NBMenuItem item = new NBMenuItem(csh.toString(),
											800);
										item.addActionListener(csh);
										_panel.addPopupMenuItem(item);

										if (sensor.isRelayOutSwitch())
										{
											_sensorControls.add(item);
										}

										if (_overlayPanel != null)
										{
											JButton b = new JButton(csh.toString());
											b.addActionListener(csh);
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
					}
				}
			}

			// Buttons are positioned once after all of them have been added.
			if (_overlayPanel != null) {
				_overlayPanel.layoutButtons();
			}

            /**
             * Hook up the audio link
             */
            loadAudioSettings(set);
		}

        /**
         * Here we will be looking through the varible set for variables
         * that match our audioIn and AudioOut which will be put here.
         */
        public void loadAudioSettings(VariableSet set)
        {
            // Picks the audio input and output on this camera's enclosure together with a plug
            // sensor on that enclosure whose class path names the microphone or speaker plug; the
            // last matching device wins, and fields are overwritten but never cleared.
            for (int i = 0;i < set.getVariableSize();i++)
            {
                Variable var = set.getVariable(i);
        
                if (var instanceof NbAudioIn)
                {
                    NbAudioIn audioIn = (NbAudioIn)var;
        
                    if (audioIn.getEnclosureId().equals(_camera.getEnclosureId()))
                    {
                        _nbAudioIn = audioIn;
        
                        List<NbSensor> sensors = set.getVariableList(NbSensor.class);
        
                        if (sensors != null)
                        {
                            for (int j = 0; j < sensors.size(); j++)
                            {
                                NbSensor sensor = sensors.get(j);
                                if (sensor.getClassPath().indexOf("nbMicPlugSnr") != -1 &&
                                    sensor.getEnclosureId().equals(_camera.getEnclosureId()))
                                {
                                    _nbMicPlugSnr = (NbBoolSensor)sensor;
                                    break;
                                }
                            }
                        }
                    }
                } else if (var instanceof NbAudioOut)
                {
                    NbAudioOut audioOut = (NbAudioOut)var;
        
                    if (audioOut.getEnclosureId().equals(_camera.getEnclosureId()))
                    {
                        _nbAudioOut = audioOut;

                        List<NbSensor> sensors = set.getVariableList(NbSensor.class);
		
                        if (sensors != null)
                        {
                            for (int j = 0; j < sensors.size(); j++)
                            {
                                NbSensor sensor = sensors.get(j);
                                if (sensor.getClassPath().indexOf("nbSpeakerPlugSnr") != -1 &&
                                    sensor.getEnclosureId().equals(_camera.getEnclosureId()))
                                {
                                    _nbSpeakerPlugSnr = (NbBoolSensor)sensor;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

		/**
		 * Returns the camera variable.
		 */
		public NbCamera getCamera()
		{
			return _camera;
		}

        /**
         * Returns the audio in variable.
         */
        public NbAudioIn getAudioIn()
        {
            return _nbAudioIn;
        }

        public boolean isMicrophoneConnected()
        {
            boolean result = false;
            // Needs both an audio input and its plug sensor; a plug value of 1 means connected,
            // and enclosures of model "120" count as connected regardless.
            if (_nbAudioIn != null && _nbMicPlugSnr != null)
            {
                UInt32Type value = (UInt32Type)_nbMicPlugSnr.getValue();
                if (value.getValue() == 1)
                {
                    result = true;
                }
                else if (_model.equals("120"))
                {
                    // For model 120, we assume that the mic is connected.
                    result = true;
                }
            }

            return result;
        }
        
        public boolean isSpeakerConnected()
        {
            boolean result = false;
            // Needs both an audio output and its plug sensor; only a plug value of 1 means
            // connected.
            if (_nbAudioOut != null && _nbSpeakerPlugSnr != null)
            {
                UInt32Type value = (UInt32Type)_nbSpeakerPlugSnr.getValue();
                if (value.getValue() == 1)
                {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Returns the audio out variable.
         */
        public NbAudioOut getAudioOut()
        {
            return _nbAudioOut;
        }

		public void setPreferredSize(Dimension d)
		{
			// Only the overlay is resized; the bare camera panel gets its size from the caller.
			if (_overlayPanel != null)
			{
				_overlayPanel.setPreferredSize(d);
			}
		}

		public void showButtons(boolean show)
		{
			if (_overlayPanel != null)
			{
				_overlayPanel.showButtons(show);
			}
		}

		public JComponent getLayoutPanel()
		{
			return _layoutPanel;
		}


		/**
		 * Returns the camera panel.
		 */
		public CameraPanel getPanel()
		{
			return _panel;
		}


		/**
		 * Returns the rate index.
		 */
		public int getRateIndex()
		{
			return _rateIndex;
		}


		/**
		 * Sets the rate index.
		 */
		public void setRateIndex(int rateIndex)
		{
			_rateIndex = rateIndex;
		}


		/**
		 * Returns the mode index.
		 */
		public int getModeIndex()
		{
			return _modeIndex;
		}


		/**
		 * Sets the mode index.
		 */
		public void setModeIndex(int index)
		{
			_modeIndex = index;
		}


		public List getSensorControls()
		{
			return _sensorControls;
		}

		/**
		 * Returns a string representation of the item.
		 */
		public String toString()
		{
			return _camera.getDisplayLabel();
		}

        

        /**
         * Returns the remote link configuration.
         */
        public NbRmtLinkCfg getRmtLinkCfg()
        {
            return _rmtcfg;
        }
        
        public String getPTZId()
        {
            // "NONE" only when no camera is set; otherwise the camera's PTZ control id, which may
            // be null.
            String id = "NONE";
            if( _camera != null )
            {
                id = _camera.getPTZControlId();
            }
            
            return id;
        }
    }   

	/**
	 * Places the zoom, iris and focus buttons in one grid row in columns 0 to 5; the growing
	 * weightx values give later columns more of any spare width.
	 */
	private JPanel createCompassPanel()
	{
		JPanel pane, p1;

		p1 = new JPanel(new BorderLayout());
	
		pane = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc;
		
		
		// arrangement itself

		// ...for zoom in button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		pane.add(_zoomIn, gbc);
		

		// ...for zoom out button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pane.add(_zoomOut, gbc);
		
		// ...for iris open button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 1;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 2.0;
		gbc.weighty = 0.0;
		pane.add(_irisOpen, gbc);
		

		// ...for iris close button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridwidth = 1;
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 3.0;
		gbc.weighty = 0.0;
		pane.add(_irisClose, gbc);
		
		// ...for focus in button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridwidth = 1;
		gbc.gridx = 4;
		gbc.gridy = 0; 
		gbc.weightx = 4.0;
		gbc.weighty = 0.0;
		pane.add(_focusIn, gbc);

	
		// ...for focus out button
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridwidth = 1;
		gbc.gridx = 5;
		gbc.gridy = 0; 
		gbc.weightx = 5.0;
		gbc.weighty = 0.0;
		pane.add(_focusOut, gbc);
		

		
		
		return pane;
	}




    /**
     * Repeats each entry's text as its tooltip so that names cut off in a narrow list stay
     * readable.
     */
    private static class CameraRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean sel, boolean hasFocus)
        {
            super.getListCellRendererComponent(list, value, index, sel, hasFocus);
            setToolTipText(value != null ? value.toString() : null);

            return this;
        }
    }

    /**
     * Base for the PTZ button handlers: holds the direction code passed to the camera channel and
     * by default sends executeStop on release.
     */
    public class ButtonHandler extends MouseAdapter implements ActionListener, RequesterWorker.Listener
    {

	    private int _direction;

	    public ButtonHandler(int direction)
	    {
		    setDirection(direction);
	    }

	    public void actionPerformed(ActionEvent ev)
	    {
	    }

	    public int getDirection()
	    {
		    return _direction;
	    }

	    public void setDirection(int direction)
	    {
		    _direction = direction;
	    }

	    public void requestFinished(Requester req, Throwable exception)
	    {

	    }

	    public void mouseReleased(MouseEvent ev)
	    {
		    if (_cameraControl != null)
		    {
                _cameraControl.executeStop();
			
		    }
	    }
	    
	    public void mousePressed(MouseEvent ev)
	    {
			super.mousePressed(ev);
	    }

    }

    /**
     * Fixed 32x32 button that registers one handler both as action and as mouse listener, so the
     * press and release methods run.
     */
    private class ControlButton extends NBButton
    {

	    public ControlButton(Icon icon, int direction)
	    {
		    super(icon);

		    ButtonHandler handler = new ButtonHandler(direction);
		    addHandlers(handler);
	    }

	    public ControlButton(Icon icon, ButtonHandler handler)
	    {
		    super(icon);
		    addHandlers(handler);
	    }

	    public void addHandlers(ButtonHandler handler)
	    {
		    addActionListener(handler);
		    addMouseListener(handler);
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

    private class ArrowHandler extends ButtonHandler
    {
	    public ArrowHandler(int direction)
	    {
	    	super(direction);
	    }

	    /**
	     * Pressing starts continuous movement in the arrow's direction until release.
	     */
	    public void mousePressed(MouseEvent ev)
	    {
		    // pan/tilt commands: 2 = up, 6 = right, 8 = down, 4 = left
		    switch (getDirection())
		    {
			    case SwingConstants.NORTH:
			    	if (_cameraControl != null)
					{
			    		_cameraControl.cameraPanTiltCommand(2);
					}

			    	break;

			    case SwingConstants.EAST:
			    	if (_cameraControl != null)
					{
			    		_cameraControl.cameraPanTiltCommand(6);
					}

		       	break;

			     case SwingConstants.SOUTH:
		    		if (_cameraControl != null)
			    	 {
		    			_cameraControl.cameraPanTiltCommand(8);
			    	 }
		    		
		    	break;

			     case SwingConstants.WEST:
			    	if (_cameraControl != null)
					{
			    		_cameraControl.cameraPanTiltCommand(4);
					}

			    	break;

		    }
	    }

	    public void mouseReleased(MouseEvent ev)
		  {
	    	// Release stops movement (5), turns off a running preset tour on the selected camera's
	    	// control and writes that change, then clears the preset selection.
	    	if (_cameraControl != null)
			{
	    		// stop the pan/tilt movement
	    		_cameraControl.cameraPanTiltCommand(5);
			}
            
		
            // Stop any running preset tour.
            CameraItem item = getSelectedCameraItem();
	    	if ( item != null && item.getPTZId() != null )
	    	{
		    	for ( int i = 0; i < _controls.size() ; i++ )
		    	{
		    		if ( _controls.get(i).getId().equals(item.getPTZId()) )
		    		{
		    			NbPTZControl control = _controls.get(i);
		    			if ( control.isTourEnabled())
		    			{
		    				control.setTourEnabled(false);
		    				commitPTZ(control);
		    			}
		    		}
		    	}
                
            }

            _preset.setSelectedIndex(NO_PRESET_SELECTION);            
	    }


    }
    /**
     * Icons are set in willBecomeVisible; the size is fixed at 32x32 like the other control
     * buttons.
     */
    private class ArrowButton extends JButton
    {

	    public ArrowButton(int direction)
	    {
	     	ArrowHandler handler = new ArrowHandler(direction);
	    	addActionListener(handler);
	    	addMouseListener(handler);
	    }
	
	    public Dimension getMaximumSize()
	    {
	    	return getMinimumSize();
	    }

	    public Dimension getMinimumSize()
            {
				return new Dimension(32,32);
     		}

            public Dimension getPreferredSize()
            {
				return getMinimumSize();
            }
    }

    public class ZoomHandler extends ButtonHandler
    {
        public ZoomHandler(int direction)
	{
	    super(direction);
	}

	public void mousePressed(MouseEvent ev)
	{
	    // Only codes 1 and 2 start zooming; release sends 0 to stop and clears the preset
	    // selection, since the view has changed.
	    switch(getDirection())
		{
		case 1:
		case 2:
			if (_cameraControl != null)
			{
				_cameraControl.cameraZoomCommand(getDirection());
			}

			break;
		}
	}
        
        public void mouseReleased(MouseEvent ev)
        {
            if(_cameraControl != null)
            {
                _cameraControl.cameraZoomCommand(0);
            }
            
            _preset.setSelectedIndex(NO_PRESET_SELECTION);
        } 
    }
    
     public class ZoomButton extends ControlButton
     {
        public ZoomButton(Icon icon, ButtonHandler handler)
        {
            super(icon, handler);
        }
        
     }
     
    public class IrisHandler extends ButtonHandler
    {
        public IrisHandler(int direction)
        {
            super(direction);
        }

        public void mousePressed(MouseEvent ev)
        {
            // Codes 1 and 2 move the iris while pressed; release sends 0 to stop.
            switch(getDirection())
            {
            case 2:
		    case 1:
			    if (_cameraControl != null)
			    {
				    _cameraControl.cameraIrisCommand(getDirection());
	        	}
			
                break;
	        }
	    }
        
    public void mouseReleased(MouseEvent ev)
    {
        if (_cameraControl != null)
        {
            _cameraControl.cameraIrisCommand(0);
        }
        
        _preset.setSelectedIndex(NO_PRESET_SELECTION);
    }
    }	

    public class IrisButton extends ControlButton
    {
        public IrisButton(Icon icon, ButtonHandler handler)
        {
            super(icon, handler);
    	}   
    }

    public class FocusHandler extends ButtonHandler
    {
        public FocusHandler(int direction)
        {
            super(direction);
    	}
    
        public void mousePressed(MouseEvent ev)
        {
    		// Codes 1 and 2 move the focus while pressed; release sends 0 to stop.
    		switch (getDirection())
    		{
    		case 1:
    		case 2:
    			if (_cameraControl != null)
    			{
    				_cameraControl.cameraFocusCommand(getDirection());
    			}
    		
    		break;
    	}
    }
    
        public void mouseReleased(MouseEvent ev)
        {
    		if (_cameraControl != null)
    	 	{
    			_cameraControl.cameraFocusCommand(0);
    	 	}	
        	    
            _preset.setSelectedIndex(NO_PRESET_SELECTION);
        }
        }   

    public class FocusButton extends ControlButton
    {
        public FocusButton(Icon icon, ButtonHandler handler)
        {
            super(icon, handler);
        }
    }


    private void handleKey(KeyEvent e)
    {
    	// Keys only act for a PTZ camera while the pointer is over a camera panel. A release just
    	// ends the pressed state; a press more than 10 ms after the last one sends an arrow's pan
    	// command.
    	CameraItem item =  getSelectedCameraItem();	
    	
    	if (item != null && item.getCamera().hasPTZControl() &&_isInFocus)
    	{
	        if ( e.getID() == KeyEvent.KEY_RELEASED && _keyPressed )
			{
        		_keyPressed = false;
        		
	        	switch(e.getKeyCode())
	        	{
		    		case KeyEvent.VK_RIGHT:
		    		case KeyEvent.VK_LEFT:
		    		case KeyEvent.VK_DOWN:
		    		case KeyEvent.VK_UP:
		              
		             break;
	        	}
			}
			else
				if ( e.getID() == KeyEvent.KEY_PRESSED && ((e.getWhen() - _lastKeyPressTime) > 10) )
				{
					_lastKeyPressTime = e.getWhen();
		    		_keyPressed = true;
		    		
		    		switch(e.getKeyCode())
		    		{
			    		case KeyEvent.VK_RIGHT:
			            	if (_cameraControl != null)
							{
			            		_cameraControl.cameraPanTiltCommand(6);
							}
		    		    break;
		    		
		    		case KeyEvent.VK_LEFT:
		            	if (_cameraControl != null)
						{
		            		_cameraControl.cameraPanTiltCommand(4);
						}

		            	break;
		            
		    		case KeyEvent.VK_DOWN:
		    				if (_cameraControl != null)
		    				{
		    					_cameraControl.cameraPanTiltCommand(8);
		    				}

					    break;
		    			
		    		case KeyEvent.VK_UP:
		        	    	if (_cameraControl != null)
							{
		        	    		_cameraControl.cameraPanTiltCommand(2);
							}

		                break;
		    		}
		    		
		    		// Any accepted key press starts the stop timer, so panning ends about a second
		    		// later even while the key is held.
		    		if (_directtimer != null)
		    		{
		    			_directtimer.start();
					}

		    	}
		    }
    	}
    private void addKeyHandler()
     {
				
		// The dispatcher sees key events for the whole application and always returns false, so
		// events still reach the focused component as usual.
		_keyEvents = new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{
		        boolean discardEvent = false;
		 
		        if (e.getID() == KeyEvent.KEY_RELEASED || e.getID() == KeyEvent.KEY_PRESSED) 
		        {
		            handleKey(e);
		        }
		 
		        return discardEvent ;
			}
		 };   
		 
         KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(_keyEvents);
     }
    
    private void removeKeyHandler()
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(_keyEvents);
    }

    /**
     * Selects the item whose key equals presetKey, the last one if several do; a null or unknown
     * key clears the selection.
     */
    private void setPresetSelection(String presetKey)
    {
    	PresetComboItem toSelect = null;
		
		for (int i = 0; i < _preset.getItemCount(); i++)
		{
			PresetComboItem item = (PresetComboItem)_preset.getItemAt(i);
			if (item.getPresetKey().equals(presetKey))
			{
				toSelect = item;
			}
		}
		
		if (toSelect != null)
			_preset.setSelectedItem(toSelect);
		else
			_preset.setSelectedIndex(NO_PRESET_SELECTION);
    }
    
    /**
     * Combo entry that stores only the preset key and takes its display text from _presetMap at
     * paint time, so labels follow the map loaded last.
     */
    public class PresetComboItem 
    {
        private String presetKey;

        public PresetComboItem(String key) 
        {
            super();
            presetKey = key;
        }

        public String toString() 
        {
            if (_presetMap != null) {
                return _presetMap.getString(presetKey);
            }

            return null;
        }

        public String getPresetKey() 
        {
            return presetKey;
        }

    }
}
