/*
 * Modal dialog that reads a camera's and audio input's capture settings from a host, shows a
 * preview image that keeps refreshing, and writes the edited settings back. When the window opens,
 * it starts a CameraRequester read, either directly or wrapped in a MassConfigRequester. The
 * result reaches handleLoad through requestFinished or feedbackReceived, which fills the panel and
 * calls loadImage. Each successful image result restarts a non-repeating timer whose handler
 * fetches the next image. Both ok and apply build a CameraWriteRequester through
 * getWriterRequester, and handleSave then either closes the dialog or refreshes the image.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraMotionSettings;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureLimit;
import com.calvator.parser.variable.Variable;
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
import com.calvator.widgets.AlertDialog;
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class CameraCaptureDialog extends NBDialog
   implements RequesterWorker.Listener, FeedbackListener, GetCameraImageRequester.Callback {
	/**
	 * Slots written for a single target; getWriterRequester skips the gamma, flip, contrast and TV
	 * mode entries when the camera lacks that feature.
	 */
	private static final String[] picSlots = {
		"nbCameraCaptureDef",
		"nbCameraBrightness",
		"nbCameraContrast",
		"nbCameraBlueBalance",
		"nbCameraRedBalance",
		"nbCameraBalancePresetIndex",
		"nbCameraFlip",
		"nbCameraModeSwitchFlicker",
		"nbCameraQuality",
		"nbGammaCorrection",
		"nbTVFormats",
		"nbTVFormatMode",
		"nbTVSources",
		"nbTVSourceMode",
		"nbCameraTimePlacement",
		"nbCameraLabelPlacement",
		"nbCameraMotionCfg"
	};
	
	/**
	 * Used instead of picSlots when _numTargets > 1; it leaves out flip, flicker, preset index,
	 * gamma, placements and motion config.
	 */
	private static final String[] multiPicSlots = {
		"nbCameraCaptureDef",
		"nbCameraBrightness",
		"nbCameraContrast",
		"nbCameraBlueBalance",
		"nbCameraRedBalance",
		"nbCameraQuality",
		"nbTVFormats",
		"nbTVFormatMode",
		"nbTVSources",
		"nbTVSourceMode"
	};
	
	private static final String[] audioSlots = {
		"nbAudioCaptureDef"
	};
	
	/**
	 * Both intervals are delays on a one-shot timer started after an image arrives, so they
	 * measure the gap between fetches, not a fixed period.
	 */
	private static final int REFRESH_INTERVAL = 1000;	// re-fetch image every second
	private static final int REFRESH_INTERVAL_NBC = 5000; // re-fetch image every 5 secs for mass config
	
	/**
	 * Preview size: loadImage asks the camera for this resolution first, and images of any other
	 * size are scaled to it.
	 */
	private static final int CAMERA_WIDTH = 320;
	private static final int CAMERA_HEIGHT = 240;
	
	private Host _host;
	private String _encId;
	private NbCamera _nbCamera;
	private NbAudioIn _nbAudioIn;
	private CameraCapturePanel _capturePanel;
	private JLabel _cameraImage;
	private JLabel _cameraImageLabel;
	private JLabel _cameraImageTime;	
	private Timer _timer;
	private Calendar _cal;
	/**
	 * Set by apply and cleared by a successful handleSave, which tells an apply (stay open) from
	 * an ok (close).
	 */
	private boolean _isApply;
	
	private boolean _isMassConfig;	// is the dialog running for a mass config set?
	private String _massConfigKey;	// the device key for mass config
	private int _numTargets;
	/**
	 * When true, processCameraImage does not restart the timer, so the preview shows only the
	 * first image.
	 */
	private boolean _postOnly;
	
	/**
	 * Delegates with a null mass config key.
	 */
	public CameraCaptureDialog( Dialog owner, Host host, String encId, String encLabel, boolean isMassConfig, int targetNum, boolean postOnly ) {
		this( owner, host, encId, encLabel, isMassConfig, null, targetNum, postOnly );
	}
	
	public CameraCaptureDialog( Dialog owner, Host host, String encId, String encLabel, boolean isMassConfig, String massConfigKey, int targetNum, boolean postOnly ) {
		super( owner, NLS.getString( "config.capture.title" ), true, 15 );
		_numTargets = targetNum;
		_isMassConfig = isMassConfig;
		_massConfigKey = massConfigKey;
		_host = host;
		_encId = encId;
		_postOnly = postOnly;
		
		_cameraImage = new JLabel( NLS.getString( "config.camera.loading" ), JLabel.CENTER );
		_cameraImageLabel = GuiUtils.createBoldLabel( "", JLabel.CENTER );
		_cameraImageTime = new JLabel( "", JLabel.CENTER );
		_capturePanel = new CameraCapturePanel( _cameraImage, _cameraImageLabel, _cameraImageTime, _numTargets, _isMassConfig );
		_cal = Calendar.getInstance();
		
		if(_postOnly)
			_cameraImageLabel.setText(NLS.getString( "config.capture.postOnlyImage" ));
		
		if (!isMassConfig)
			_timer = new Timer( REFRESH_INTERVAL, new TimerHandler() );
		else
			_timer = new Timer( REFRESH_INTERVAL_NBC, new TimerHandler() );
		
		// One-shot timer: only a successful image load restarts it, so a failed fetch ends the
		// refresh until loadImage is called again.
		_timer.setRepeats( false );
		
		// Preferred size is the preview plus the label's border insets; insets of 2 on each side
		// give 324x244.
		Insets insets = _cameraImage.getInsets();
		Dimension size = new Dimension( CAMERA_WIDTH + insets.left + insets.right,
			CAMERA_HEIGHT + insets.top + insets.bottom );
		_cameraImage.setPreferredSize( size );
		
		JLabel title = GuiUtils.createTitleLabel( NLS.getString( "config.owl.camera" ) + " - " + encLabel );
        JScrollPane scrollPane = new JScrollPane( _capturePanel );
        scrollPane.setBorder(BorderFactory.createEmptyBorder(3,3,
                                                             3,3));
        getContentPane().add( title, BorderLayout.NORTH );
		getContentPane().add( scrollPane, BorderLayout.CENTER );
		
    pack();
		centerInFrame();
		// Without this call this_windowOpened never runs, so no settings load ever starts.
		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Adds 100 pixels to each side of the packed size; 400x300 becomes 500x400.
	 */
	public Dimension getPreferredSize() {		
		Dimension d = super.getPreferredSize();
		d.width += 100;
		d.height += 100;
		return d;
	}
	
	/**
	 * Stopping the timer keeps a pending tick from fetching images after the dialog is gone.
	 */
	public void dispose() {
		_timer.stop();
		super.dispose();
	}
	
	/**
	 * Only sends the write; the dialog closes later in handleSave through super.ok, once the write
	 * succeeds.
	 */
	public void ok() {save();}
	
	public void apply() {
		_isApply = true;
		save();
	}
	
	public void setColorEnabled( boolean color, boolean bw ) {_capturePanel.setColorEnabled( color, bw );}
	
	/**
	 * Dispatches RequesterWorker results by requester type; any other requester type is ignored.
	 */
	public void requestFinished( Requester req, Throwable ex ) {
		if( req instanceof CameraRequester )
			handleLoad( (CameraRequester) req, ex );
		else if( req instanceof CameraWriteRequester)
			handleSave( (CameraWriteRequester) req, ex );
		else if ( req instanceof CameraImageRequester ) 
			handleImageLoad( (CameraImageRequester) req, ex );
	}
	
	/**
	 * Keeps the last NbCamera, NbAudioIn and NbCaptureLimit found in the result; any of them stays
	 * null if the device did not report it. In mass config this is called from feedbackReceived
	 * with a null exception.
	 */
	private void handleLoad( CameraRequester req, Throwable ex ) {
		if( req.isSuccess() ) {
			VariableSet vs = req.getVariableSet();
			NbCaptureLimit captureLimit = null;
			
			for( int i = 0; i < vs.getVariableSize(); i++ ) {
				Variable var = vs.getVariable( i );
				if( var instanceof NbCamera )
					_nbCamera = ( NbCamera ) var;
				else if( var instanceof NbAudioIn )
					_nbAudioIn = ( NbAudioIn ) var;
				else if( var instanceof NbCaptureLimit )
					captureLimit = (NbCaptureLimit) var;
			}

			_capturePanel.setCamera( captureLimit, _nbCamera, _nbAudioIn );
			// Must follow the assignment of _nbCamera, because loadImage reads its supported
			// resolutions.
			loadImage();
		}
		else {
			error( NLS.getString( "config.capture.error.load" ), ex );
			dispose();
		}
	}
	
	private void handleImageLoad( CameraImageRequester req, Throwable ex ) {
		// A failed result, or one that arrives while the dialog is hidden, shows the error text
		// and does not restart the timer, which ends the refresh loop.
		if ( isVisible() && req.isSuccess()) {
			_cameraImage.setText( "" );
			ImageIcon icon = req.getImageIcon();

			// For example, a 356x292 image from loadImage's fallback resolution is scaled down to
			// 320x240.
			if( icon.getIconWidth() != CAMERA_WIDTH || icon.getIconHeight() != CAMERA_HEIGHT ) {
				Image image = icon.getImage();
				image = image.getScaledInstance( CAMERA_WIDTH, CAMERA_HEIGHT, 0 );
				icon = new ImageIcon( image );
			}
						
			_cameraImage.setIcon( icon );
			
			_timer.start();
		}
		else {
			_cameraImage.setIcon( null );
			_cameraImage.setText( NLS.getString( "config.owl.error.image" ) );
		}
	}

	/**
	 * The else binds to the inner if, so a successful ok closes the dialog, and the outer else
	 * reports only failed writes. After a successful apply in mass config, the image is reloaded.
	 */
	private void handleSave( CameraWriteRequester req, Throwable ex ) {
		if( req.isSuccess() )
			if( _isApply ) {
				if( _isMassConfig )
					loadImage();	// force refresh of image after mass config set
				_isApply = false;
			}
			else
				super.ok();
		else
			error( NLS.getString( "config.capture.error.save" ), ex );
	}
	
	public String[] getAudioSlots() {
		return audioSlots;
	}
	
	public String[] getPicSlots() {
		if( _numTargets > 1 )
			return multiPicSlots;
		else
			return picSlots;
	}
	
	/**
	 * Returns null when panel verification fails or when the user declines clearing the motion
	 * mask. Otherwise it builds a new NbCamera from _nbCamera, fills it from the panel, and queues
	 * the relevant slots.
	 */
	public CameraWriteRequester getWriterRequester( Host bot ) {
		if( !_capturePanel.verify() )
			return null;

		//check for motion
		boolean criticalChange = false;
		boolean adjustPandS = false;
		boolean clearMotionMask = false;
		CameraMotionSettings mSettings = null;
		// Changing flip counts as critical: if a motion mask is set, the user must agree that it
		// will be cleared before the write goes ahead.
		if( _capturePanel.getIsFlipped() != _nbCamera.isFlip() ) {
			criticalChange = true;
		}
		if( criticalChange ) {
			mSettings = _nbCamera.getMotionSettings();
			if( mSettings.isMaskSet() ) {
				int rc = AlertDialog.ask( this, NLS.getString( "config.panTilt.confirmMask.msg" ) );
				if( rc != AlertDialog.YES_OPTION )
					return null;
				// remember to clear camera motion mask before saving
				clearMotionMask = true;
			}
		}
		
		NbCamera cam = new NbCamera( _nbCamera );
		if( clearMotionMask ) {
			mSettings.clearMask();
			cam.setMotionSettings( mSettings );
		}
		
		CameraCaptureSettings captureSettings = _capturePanel.getCameraSettings();
		if( adjustPandS ) {
			captureSettings.setPanX( -captureSettings.getPanX() );
			captureSettings.setPanY( -captureSettings.getPanY() );
		}
		cam.setCaptureSettings( captureSettings );
		
		// Each setter is guarded by the camera's capability flag, so fields the camera doesn't
		// support are not taken from the panel.
		if( _nbCamera.isBrightnessSupported() )
			cam.setBrightness( _capturePanel.getBrightness() );
		if( _nbCamera.isContrastSupported() ) 
			cam.setContrast( _capturePanel.getContrast() );
		
		if( _nbCamera.isColorBalanceSupported() ) {
			cam.setBlueBalance( _capturePanel.getBlueBalance() );
			cam.setRedBalance( _capturePanel.getRedBalance() );
		}
		if( _nbCamera.isColorBalancePresetIndexSupported() ) {
			cam.setColorBalancePresetIndex( _capturePanel.getColorBalancePresetIndex() );
		}

		if( _nbCamera.isFlipSupported())
			cam.setFlip( _capturePanel.getIsFlipped() );
		if ( _nbCamera.isFlickerFilterSupported() )
			cam.setFlickerFilter( _capturePanel.getIsFlickerFilterEnabled() );
		
		if ( _nbCamera.isTVInputSupported() ) {
			cam.setTVFormatIndex( _capturePanel.getTVFormatIndex() );
			cam.setTVSourceIndex( _capturePanel.getTVSourceIndex() );		
		}

		if ( _nbCamera.isTimestampPlacementSupported() ) {
			cam.setTimestampPlacementIndex( _capturePanel.getTimestampPlacementIndex() );				
		}
		
		if ( _nbCamera.isCameraLabelPlacementSupported() ) {
			cam.setCameraLabelPlacementIndex( _capturePanel.getCameraLabelPlacementIndex() );				
		}
		if ( _nbCamera.isContrastSupported() ) {
			cam.setContrast(_capturePanel.getContrast());
		}
		// Quality is written without a capability check.
		cam.setQualityIndex( _capturePanel.getQualityIndex() );
		
		if ( _nbCamera.isGammaSupported() ) {
			cam.setGammaCorrection(_capturePanel.getGammaCorrection());	
		}
		
		NbAudioIn audio = null;
		if( _nbAudioIn != null ) {
			audio = new NbAudioIn( _nbAudioIn );
			audio.setCaptureSettings( _capturePanel.getAudioSettings() );
		}
		
		CameraWriteRequester req = new CameraWriteRequester( bot );
		// Keyed by the enclosure id of the camera loaded in handleLoad.
		req.setRequestKey( _nbCamera.getEnclosureId() );
		
		//for each variable add to the CameraWriteRequester
		String[] currentPicSlots = getPicSlots();
		// Optional slots are added only when the camera supports them. On a camera without flip,
		// nbCameraFlip is skipped, while nbTVFormats is always added and only the TV mode slots
		// are checked.
		for (int cnt = 0; cnt < currentPicSlots.length; cnt++ ) {
			//special case for Gamma Correction
			if (currentPicSlots[cnt].equals("nbGammaCorrection")) {
				if (_nbCamera.isGammaSupported()) {
					req.add(cam, currentPicSlots[cnt]);
				}
			}
			else if(currentPicSlots[cnt].equals("nbCameraFlip")) {
				if (_nbCamera.isFlipSupported()) {
					req.add(cam, currentPicSlots[cnt]);
				}
			}
			else if(currentPicSlots[cnt].equals("nbCameraContrast")) {
				if (_nbCamera.isContrastSupported()) {
					req.add(cam, currentPicSlots[cnt]);
				}
			}
			else if(currentPicSlots[cnt].equals("nbTVFormatMode")
				 || currentPicSlots[cnt].equals("nbTVSourceMode")
				) {
				if (_nbCamera.isTVInputSupported()) {
					req.add(cam, currentPicSlots[cnt]);
				}
			}
			else
				req.add( cam, currentPicSlots[cnt] );
		}
		String[] audioSlots = getAudioSlots();
		
		// Audio slots are sent only when the device reported an NbAudioIn.
		if( audio != null ) {
			for( int cnt = 0; cnt < audioSlots.length; cnt++ )
				req.add( audio, audioSlots[ cnt ] );
		}
		
		return req;
	}

	/**
	 * In mass config the request is still built, so verification and the mask prompt still run,
	 * but nothing is sent from here.
	 */
	private void save() {
		CameraWriteRequester req = getWriterRequester( _host );
		if( req == null )
			return;
		if( !_isMassConfig ) {
			new RequesterWorker( this, req, this ).start();
		}
	}
	
	public boolean verifyPanel() {
		return _capturePanel.verify();
	}
	
	private void loadImage() {
		Dimension size = new Dimension( CAMERA_WIDTH, CAMERA_HEIGHT );
		// An index of -1 means the resolution is not supported; the code then tries 356x292, and
		// if that also fails, -1 is passed on unchanged.
		int index = _nbCamera.getModeResolutionIndex( size );
		if ( index == -1 ){ //loads bigger size image if 320x240 is not supported 
			size = new Dimension( 356, 292 );
			index = _nbCamera.getModeResolutionIndex( size );
		}			
		
		// A direct request returns through requestFinished and handleImageLoad, while the
		// mass-config request returns through the processCameraImage callback.
		if(!_isMassConfig) {
			CameraImageRequester camReq = new CameraImageRequester( _host, _nbCamera, index );
			new RequesterWorker( camReq, this ).start();
		}
		else {
			GetCameraImageRequester req = new GetCameraImageRequester(_host, _nbCamera, index, this);
			new RequesterWorker( req, this).start();
		}
	}
	
	// bound by name through EventInitializer
	private void this_windowOpened( WindowEvent ev ) {
		if(!_isMassConfig) {
			CameraRequester req = new CameraRequester( _host, _encId );
        		new RequesterWorker( this, req, this ).start();
		}
		else {
			CameraRequester req = new CameraRequester( _host, _encId );
			// Wraps the read with the mass config key; its result comes back through
			// feedbackReceived under the "getMassConfigSettings" type.
			MassConfigDataContainer container = new MassConfigDataContainer( _host, req, null, _massConfigKey, 0, -1 );
			ArrayList allBots = new ArrayList( 1 );
			allBots.add( container );
			MassConfigPayload payload = new MassConfigPayload( allBots );
			MassConfigRequester job = new MassConfigRequester( null, payload, "getMassConfigSettings", this );
        		
			new RequesterWorker( this, job, this ).start();
			
			pack();
			centerInFrame();
			super.setVisible( true );
		}
	}
	
	/**
	 * Read results go to handleLoad and write results go to handleSave, both with a null
	 * exception. A non-container event reports an error and returns, and other request types are
	 * ignored.
	 */
	public void feedbackReceived(NBCRequester source, Object event) {
		if( source instanceof MassConfigRequester ) {
			MassConfigRequester massConfig = (MassConfigRequester) source;
			
			String request = massConfig.getRequestType();
			if( request.equals( "getMassConfigSettings" ) ) {
				if( !(event instanceof MassConfigDataContainer)){
					error( NLS.getString( "plugin.massconfig.wrongResultType", event.getClass().getName() ) );
					return;
				}
				
				MassConfigDataContainer data = (MassConfigDataContainer)event;
				MassConfigSetRequester req = data.getReadRequester();
				if( req instanceof CameraRequester ) {
					CameraRequester owlReq = (CameraRequester)req;
					handleLoad( owlReq, null );
				}
			}
			else if( request.equals( "doMassConfig" ) ) {
				if( !(event instanceof MassConfigDataContainer)){
					error( NLS.getString( "plugin.massconfig.wrongResultType", event.getClass().getName() ) );
					return;
				}
				
				MassConfigDataContainer data = (MassConfigDataContainer)event;
				MassConfigWriteRequester req = data.getWriteRequester();
				if( req instanceof CameraWriteRequester ) {
					CameraWriteRequester owlReq = (CameraWriteRequester)req;
					handleSave( owlReq, null );
				}
			}
		}
	}
	
	public void processCameraImage(long time, byte[] bytes) {
	  Toolkit tk = Toolkit.getDefaultToolkit();
	  Image image = tk.createImage( bytes );

	  ImageIcon icon = new ImageIcon(image);
	  // A width of -1 means the bytes could not be decoded, so the icon is cleared and a warning
	  // shown, but the timer still restarts below.
	  if ( icon.getIconWidth() == -1 ) {
		icon = null;
		warn( NLS.getString("requester.image.bad", "") );
	  }
	  else {
		  if( icon.getIconWidth() != CAMERA_WIDTH || icon.getIconHeight() != CAMERA_HEIGHT) {
			image = image.getScaledInstance( CAMERA_WIDTH, CAMERA_HEIGHT, 0 );
			icon = new ImageIcon( image );
		  }
	  }
	  
	  _cameraImage.setText( "" );

	  _cameraImage.setIcon( icon );
	  
	  // The calendar is reused for each image; time is in milliseconds since the epoch.
	  _cal.setTimeInMillis( time );
	  _cameraImageTime.setText( NLS.getString("config.image.time", _cal.getTime()) );
	  
	  if (!_postOnly && isVisible())
		_timer.start();
	}
	
	public NbAudioIn get_nbAudioIn() {
		return _nbAudioIn;
	}

	public NbCamera get_nbCamera() {	
		return _nbCamera;
	}

	/**
	 * Each tick fetches one image; because the timer doesn't repeat, the next tick waits for the
	 * next successful load.
	 */
	private class TimerHandler implements ActionListener {
		public void actionPerformed( ActionEvent ev ) {
			loadImage();
		}
 	}
}
