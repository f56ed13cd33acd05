/*
 * Loads a camera's variables, shows them in an analytics panel with a live preview image, and
 * writes the edited motion capabilities back. On window open the camera is read directly through a
 * CameraRequester, or in mass-config mode through a MassConfigRequester whose feedback arrives in
 * feedbackReceived; both paths end in handleLoad, which fills the panel and starts loadImage. Each
 * displayed image restarts a one-shot timer that fetches the next one, so the refresh is a chain
 * rather than a fixed-rate loop. Saving builds a CameraWriteRequester from the panel, and
 * handleSave either reloads (apply) or closes (ok); _nbCamera must be loaded before any image
 * fetch or save.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraControl;
import com.calvator.camera.CameraMotionCapabilities;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureLimit;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.Variable;
import com.calvator.request.CameraAnalyticsRequester;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.CameraRequester;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Camera analytics dialog box.
 *
 */
public class CameraAnalyticsDialog
	extends NBDialog
	implements RequesterWorker.Listener,
			   FeedbackListener,
			   GetCameraImageRequester.Callback {
   /**
    * Timer delay in milliseconds between one displayed image and the next fetch, and the fixed
    * preview size every image is scaled to.
    */
   private static final int REFRESH_INTERVAL = 1000,
                            CAMERA_WIDTH = 320,
                            CAMERA_HEIGHT = 240;
    private Host _host;
    private String _encId;
    private NbCamera _nbCamera;
    private NbAudioIn _nbAudioIn; 
    private CameraAnalyticsPanel _analyticsPanel;
    private JLabel _cameraImage,
    			   _cameraImageLabel,
    			   _cameraImageTime;
    private Timer _timer;
    private NbRmtLinkStatus _rmtLinkStatus;
    private Calendar _cal;
    /**
     * Set by apply and cleared in handleSave; it decides whether a successful write reloads the
     * camera or closes the dialog.
     */
    private boolean _isApply;
    private boolean _isMassConfig;
    /**
     * Passed unchanged into the MassConfigDataContainer built on window open; null when the
     * shorter constructor is used.
     */
    private String _massConfigKey;
    /**
     * When true, the image label shows a post-only caption and processCameraImage does not restart
     * the timer, so only one image is fetched on that path.
     */
    private boolean _postOnly;

    /**
     * Create the dialog box.
     */
    public CameraAnalyticsDialog(Dialog dialog, 
                                  Host host, 
                                  NbEnclosure enc,
                                  NbRmtLinkStatus rmtlinkstatus,
                                  boolean massConfig,
                                  int numTargets,
                                  boolean postOnly) {
    	// Delegates with a null mass-config key.
    	this(dialog, host, enc, rmtlinkstatus, massConfig, null, numTargets, postOnly);
    }
    public CameraAnalyticsDialog(Dialog dialog, 
            					  Host host, 
            					  NbEnclosure enc,
            					  NbRmtLinkStatus rmtlinkstatus,
            					  boolean massConfig,
 								  String massConfigKey,
            					  int numTargets,
            					  boolean postOnly) {
        super(dialog, NLS.getString("config.analytics.title"), true, 15);
        
        _isMassConfig = massConfig;
        _massConfigKey = massConfigKey;
        _host = host;
        // Only the enclosure id is kept; it is reused for the camera read on open and for the
        // reload after apply.
        _encId = enc.getId();
        _postOnly = postOnly;

        // Create widgets.
        _cameraImage = new JLabel(NLS.getString("config.camera.loading"),
                                  SwingConstants.CENTER);
            _cameraImageLabel = GuiUtils.createBoldLabel("", 
                                                       SwingConstants.CENTER);
        _cameraImageTime =new JLabel("", SwingConstants.CENTER);
        
        _analyticsPanel = new CameraAnalyticsPanel(_cameraImage, 
                _cameraImageLabel, 
                _cameraImageTime,
                rmtlinkstatus);
        _rmtLinkStatus = rmtlinkstatus;
        _cal = Calendar.getInstance();
        
        if (postOnly)
        	_cameraImageLabel.setText(NLS.getString("config.capture.postOnlyImage"));
        
        
        // Get timer to refresh the camera image.
        _timer = new Timer(REFRESH_INTERVAL, new TimerHandler());
        // One-shot timer: it is restarted only after an image is shown, so a new fetch never
        // starts while the previous one is still pending.
        _timer.setRepeats(false);

        // Setup panel.
        Insets insets = _cameraImage.getInsets();
        // Reserves exactly 320x240 for the image plus the label's border insets; with insets of 2
        // on every side the preferred size is 324x244.
        Dimension d = new Dimension(CAMERA_WIDTH + insets.left + insets.right,
                                        CAMERA_HEIGHT + 
                                        	insets.top + 
                                        	insets.bottom);
        _cameraImage.setPreferredSize(d);
        JLabel title = GuiUtils.createTitleLabel(
        	NLS.getString("config.owl.camera") + " - " + enc.getDisplayLabel());
        JScrollPane scrollPane = new JScrollPane(_analyticsPanel);
        scrollPane.setBorder(
        	BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        getContentPane().add(title, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        pack();
        this.centerInFrame();
        EventInitializer.addEventListeners(this);
    }

    /**
     * Enlarge the dialog box to leave room for the scroll pane.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds 100 pixels to each side of the packed size, so a packed 400x300 becomes 500x400.
        d.width += 100;
        d.height += 100;
        return d;
    }
     
    /**
     * Kill timer on dispose.
     */
    public void dispose() {
        // Stopping first keeps a pending tick from calling loadImage after the dialog is gone.
        _timer.stop();
        super.dispose();
    }

    /**
     * Override to save panel on ok.
     */
    public void ok() {
        // Does not close here; the dialog closes in handleSave only after the write succeeds, so a
        // failed or rejected save leaves it open.
        save();
    }

	public void apply() {
		// The flag must be set before save so that handleSave sees it when the write completes.
		_isApply = true;
		save();
	}

    /**
     * Handles all requests done.
     */
    public void requestFinished(Requester req, Throwable exception) {
		// Dispatches on the requester type; a finished request that matches none of these three
		// types is ignored.
		if (req instanceof CameraRequester)
			handleLoad((CameraRequester)req, exception);
		else if (req instanceof CameraWriteRequester) 
			handleSave((CameraWriteRequester)req, exception);
		else if (req instanceof CameraImageRequester) 
			handleImageLoad((CameraImageRequester)req, exception);		
    }

    /**
     * Handles load of camera info.  Now that we have camera, go
     * get camera image.
     */
    private void handleLoad(CameraRequester req, Throwable exception) {
    	// Scans every returned variable; if a type appears more than once the last one wins, and
    	// limits stays null when no capture limit was returned.
    	if (req.isSuccess()) {
            VariableSet set = req.getVariableSet();
            NbCaptureLimit limits = null;
            for (int v=0; v <set.getVariableSize(); v++) {
            	Variable var = set.getVariable(v);
                if (var instanceof NbCamera) 
                    _nbCamera = (NbCamera)var;
                else if (var instanceof NbAudioIn) 
                    _nbAudioIn = (NbAudioIn)var;
                else if (var instanceof NbCaptureLimit)
                    limits = (NbCaptureLimit)var;
            }
            _analyticsPanel.setCamera(limits, _nbCamera, _nbAudioIn);
            // Analytics behaviours are fetched only for a remote V1 pod with known link status,
            // using the link URL and port 80.
            if (_rmtLinkStatus != null && _nbCamera.isRemoteV1Pod()) {
            	CameraControl _cameraControl = new CameraControl(_rmtLinkStatus.getURL(), 80);
            	List list = _cameraControl.getAnalyticsBehaviors(_rmtLinkStatus.getURL());
            	if (list != null && _nbCamera != null) 
            		_analyticsPanel.setBehaviors(list, _nbCamera.getMotionCapabilities());
            }
            // Safe ordering point: _nbCamera has just been set, and loadImage needs it to pick a
            // resolution mode.
            loadImage();
        } else {
            // A failed load closes the dialog, and dispose also stops the refresh timer.
            error(NLS.getString("config.capture.error.load"), exception);
            dispose();
        }
    }

    /**
     * Handles completion of camera image fetch.
     */
    private void handleImageLoad(CameraImageRequester req, 
    								Throwable exception) {
        // Checking visibility means an image arriving after the dialog closed is not shown and the
        // timer is not restarted, which ends the refresh chain.
        if (isVisible() && req.isSuccess()) {
            _cameraImage.setText("");
            ImageIcon image = req.getImageIcon();
            
            // Ensure image is sized proper way.
            if (image.getIconWidth() != CAMERA_WIDTH ||
            	image.getIconHeight() != CAMERA_HEIGHT) {
              Image img = image.getImage();
              img = img.getScaledInstance(CAMERA_WIDTH,
                                          CAMERA_HEIGHT,
                                          0);
              image = new ImageIcon(img);
            }
            _cameraImage.setIcon(image);
            // Schedules the next fetch 1000 ms after this image is displayed.
            _timer.start();
        } else {
            // On failure the timer is not restarted, so the preview stops refreshing and shows an
            // error text instead.
            _cameraImage.setIcon(null);
            _cameraImage.setText(NLS.getString("config.owl.error.image")); 
        }
    }

    /**
     * Handle completion of camera save.  On apply, reload the data;
     * otherwise close the dialog box.
     */
    private void handleSave(CameraWriteRequester req, Throwable exception) {
        if (req.isSuccess()) {
        	// After any successful write the analytics requester is run for the camera; its
        	// completion also comes back through requestFinished.
        	CameraAnalyticsRequester r = new CameraAnalyticsRequester(_host, _nbCamera);
            new RequesterWorker(this, r, this).start();
        	// Apply keeps the dialog open: the flag is cleared so a later ok closes normally, and
        	// the camera is read again to refresh the panel.
        	if (_isApply) {
        		if (_isMassConfig)
        			loadImage();
        		_isApply = false;
        		CameraRequester camreq = new CameraRequester(_host, _encId);
        		new RequesterWorker(this, camreq, this).start();
        	}
        	else {
        		// Closes only on a successful non-apply write.
        		super.ok();
        	}
        } else {
            // A failed write reports the error and leaves the dialog open with the user's edits.
            error(NLS.getString("config.capture.error.save"), exception);
        }
    }
    
    /**
     * Takes the host as a parameter so the same request can be built for a host other than the
     * dialog's own; returns null when panel verification fails. The write copies _nbCamera,
     * replaces only its motion capabilities, is keyed by the enclosure id and writes the single
     * variable nbCameraMotionCap.
     */
    public CameraWriteRequester getWriterRequester(Host bot) {
    	if (_analyticsPanel.verify()) {
			NbCamera cam = new NbCamera(_nbCamera);
			CameraMotionCapabilities settings = _analyticsPanel.getCameraSettings();
	        cam.setMotionCapabilities(settings);
	
	        CameraWriteRequester req = new CameraWriteRequester(bot);
	        req.setRequestKey(_nbCamera.getEnclosureId());
	        req.add(cam, "nbCameraMotionCap");
	        return req;
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Save panel settings for camera.  Once save done, all other writes
     * will be performed.
     */
    private void save() {
		CameraWriteRequester req = getWriterRequester(_host);
		// In mass-config mode the request is built and verified but not started here.
		if (req != null && !_isMassConfig) {
	        // Go save camera.
	        new RequesterWorker(this, req, this).start();		
		}
    }

	public boolean verifyPanel() {
		return _analyticsPanel.verify();
	}

    /**
     * Start load of camera image.  The camera should have already
     * been fetched.
     */
    private void loadImage() {
        Dimension res = new Dimension(CAMERA_WIDTH, CAMERA_HEIGHT);
        // Prefers a mode matching 320x240; if none matches it retries with 356x292, and the
        // result, possibly still -1, is passed on unchanged.
        int mode = _nbCamera.getModeResolutionIndex(res);
		if (mode == -1) {
			res = new Dimension(356, 292);
			mode = _nbCamera.getModeResolutionIndex(res);
		}

		// Direct mode gets its result in requestFinished and handleImageLoad; mass-config mode
		// gets raw bytes back through processCameraImage.
		if (!_isMassConfig) {
	        CameraImageRequester camReq = 
	            new CameraImageRequester(_host, _nbCamera, mode);
	        new RequesterWorker(camReq, this).start();
		}
		else {
			GetCameraImageRequester req = new GetCameraImageRequester(_host, _nbCamera, mode, this);
			new RequesterWorker(req, this).start();
		}
    }
    
    /**
     * Mass-config mode wraps the camera read in a single container for this host and key; the
     * request type string must match the one tested in feedbackReceived. In that mode the dialog
     * also packs, centres and shows itself here.
     */
    private void this_windowOpened(WindowEvent ev) {
		if (!_isMassConfig) {
			CameraRequester req = new CameraRequester(_host, _encId);
			new RequesterWorker(this, req, this).start();
		}
		else {
			// This is a mass-config operation.
			CameraRequester req = new CameraRequester(_host, _encId);
	        MassConfigDataContainer container = new MassConfigDataContainer(_host, req, null, _massConfigKey, 0, -1);
	        ArrayList allBots = new ArrayList(1);
	        allBots.add(container);
	        MassConfigPayload payload = new MassConfigPayload(allBots);
	        MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
	        new RequesterWorker(this, job, this).start();

	    	pack();
	    	centerInFrame();
	    	super.setVisible(true);
		}
    }
    
    /**
     * Feedback methods for mass config.
     */
    public void feedbackReceived(NBCRequester source, Object event) {
		// Read results go to handleLoad and write results go to handleSave, each with a null
		// exception; any other event type is reported as an error, and other request types are
		// ignored.
		if (source instanceof MassConfigRequester) {
			MassConfigRequester massConfig = (MassConfigRequester) source;
			String request = massConfig.getRequestType();
			if (request.equals("getMassConfigSettings")) {
				if (event instanceof MassConfigDataContainer) {
					MassConfigDataContainer data = (MassConfigDataContainer) event;
					MassConfigSetRequester req = data.getReadRequester();
					
					if (req instanceof CameraRequester) {
						CameraRequester owlReq = (CameraRequester) req;
						handleLoad(owlReq, null);
					}
				} else {
					error(NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()));
					return;
				}
			} else if (request.equals("doMassConfig")) {
				if (event instanceof MassConfigDataContainer) {
					MassConfigDataContainer data = (MassConfigDataContainer) event;
					MassConfigWriteRequester req = data.getWriteRequester();
					
					if (req instanceof CameraWriteRequester) {
						CameraWriteRequester owlReq = (CameraWriteRequester) req;
						handleSave(owlReq, null);
					}
				} else {
					error(NLS.getString("plugin.massconfig.wrongResultType", event.getClass().getName()));
					return;
				}
			}
		}
	}
    
    /**
     * Decodes the bytes with the default toolkit; a width of -1 means the data could not be
     * decoded, so the icon is cleared and a warning is shown. imageTime is treated as epoch
     * milliseconds for the timestamp label.
     */
    public void processCameraImage(long imageTime, byte[] image) {
       	Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = tk.createImage(image);
		
		ImageIcon imageIcon = new ImageIcon(img);
		
		if (imageIcon.getIconWidth() == -1) {
			// bad image ..
			imageIcon = null;
			warn(NLS.getString("requester.image.bad", ""));
		}
		else if (imageIcon.getIconWidth() != CAMERA_WIDTH || 
				 imageIcon.getIconHeight() != CAMERA_HEIGHT) {
			
			img = img.getScaledInstance(CAMERA_WIDTH, 
				                        CAMERA_HEIGHT,
				                        0) ;
			imageIcon = new ImageIcon(img);
		}
		
		_cameraImage.setText("");
		_cameraImage.setIcon(imageIcon);
				
		_cal.setTimeInMillis(imageTime);
		_cameraImageTime.setText(NLS.getString("config.image.time", _cal.getTime()));
		// The timer restarts only while the dialog is visible and not in post-only mode, which
		// keeps the fetch chain from outliving the window.
		if (!_postOnly && isVisible())
			_timer.start();
    }
    
    /**
     * Null until handleLoad has found an audio-in variable.
     */
    public NbAudioIn get_nbAudioIn() {
		return _nbAudioIn;
	}

	/**
	 * Null until handleLoad has found a camera variable.
	 */
	public NbCamera get_nbCamera() {
		return _nbCamera;
	}

	/**
     * Timer handler that refreshes the camera image.
     */
    private class TimerHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Each tick fetches exactly one image; the next tick is scheduled only once that image
            // arrives.
            loadImage();
        }
    }
}
