/*
 * Swing panel for editing a camera's capture settings: picture mode, rate, quality, capture and
 * pre-capture time, delay, audio, and image adjustments such as brightness, contrast, gamma, flip,
 * flicker filter, colour balance, TV input and overlay placement. The constructor builds every
 * widget and the layout with optional rows hidden, and setCamera then loads values from the
 * camera, audio input and limit objects and reveals only what the camera supports. setCamera must
 * run before verify, the settings getters or any summary update, because they read _limits and
 * _nbCamera. A change of mode or quality rebuilds the rate list, and a change of rate recomputes
 * estimated picture counts and byte totals in the summary. verify checks those totals against the
 * limits, and getCameraSettings writes the edited values into the camera's settings object.
 */
package com.calvator.plugins.config;

import com.calvator.camera.CameraMode;
import com.calvator.camera.CameraRate;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.camera.OverlayZone;
import com.calvator.gui.camera.TVFormat;
import com.calvator.gui.camera.TVSource;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.AudioCaptureCapabilities;
import com.calvator.parser.variable.AudioCaptureSettings;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.CameraQualityModeInfo;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureLimit;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBSpinner;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public
class CameraCapturePanel extends JPanel
{
    /**
     * Every widget field is created before createOtherPanel and createCameraDataPanel run, because
     * those methods place the fields into the layout. The three image labels are placed under the
     * adjustment rows in the left column. numTargets decides whether the flip and flicker rows are
     * added at all, and isMassConfig is only stored.
     */
    public
    CameraCapturePanel(JLabel cameraImage,
                       JLabel cameraImageLabel, JLabel cameraImageTime,
                       int numTargets, boolean isMassConfig)
    {
        // The second BorderLayout argument is a 5 pixel vertical gap; the panel fills only WEST
        // and CENTER.
        super(new BorderLayout(0, 5));

        _numTargets = numTargets;
        _isMassConfig = isMassConfig;

        _tvFormatsCombo = new NBComboBox();
        _tvSourcesCombo = new NBComboBox();
        _timestampPlacementCombo = new NBComboBox();
        _cameraLabelPlacementCombo = new NBComboBox();

        _tvFormatsLabel
            = new JLabel(NLS.getString("config.capture.tvFormat"));
        _tvSourcesLabel
            = new JLabel(NLS.getString("config.capture.tvSource"));
        _timestampPlacementLabel
            = new JLabel(NLS.getString("config.capture.timestampPlacement"));
        _cameraLabelPlacementLabel
            = new JLabel(NLS.getString("config.capture.cameraLabelPlacement"));

        _brightnessLabelLeft
            = new JLabel(NLS.getString("config.capture.brightness"));
        _brightnessLabelRight = createMaxLabel(255);
        _contrastLabelLeft
            = new JLabel(NLS.getString("config.capture.contrast"));
        _contrastLabelRight = createMaxLabel(255);
        _modeCombo = new NBComboBox();
        _rateCombo = new NBComboBox();
        _quality = new NBComboBox();
        // Spinner arguments are value, minimum, maximum and step; these two maximums are replaced
        // with the limit's maximum duration in setCamera.
        _capturePreTime = new NBSpinner(0, 0, Integer.MAX_VALUE, 1);
        _captureTime = new NBSpinner(0, 0, Integer.MAX_VALUE, 1);
       
        // The range 1.0 to 3.55 in 0.01 steps matches the integer mapping in setCamera and
        // getGammaCorrection, where 1.0 maps to 0 and 3.55 maps to 255.
        _gamma = new NBSpinner(1.0, 1.0, 3.55, 0.01);
        _gammaLabel = new JLabel(NLS.getString("config.capture.gamma"));
        _gammaMaxLabel = createMaxLabel(3.55);

        _delay = new NBSpinner(0, 0, Integer.MAX_VALUE, 1);
        _balance = new ColorBalancePanel();
        // The 0 to 255 range matches the maximum labels created for brightness and contrast above.
        _brightness = new NBSpinner(0, 0, 255, 1);
        _contrast = new NBSpinner(0, 0, 255, 1);
        _incAudio = new JCheckBox(NLS.getString("config.capture.incAudio"));
        _flip = new JCheckBox(NLS.getString("config.panTilt.flip"));
        _flickerFilter
            = new JCheckBox(NLS.getString("config.capture.flickerLC"));

        _volumeLabel = new JLabel(NLS.getString("config.capture.volume"));
        // The maximum is replaced by the audio capabilities' maximum volume in setCamera.
        _volume = new NBSpinner(0, 0, Integer.MAX_VALUE, 1);
	    _audioSourceLabel = new JLabel(NLS.getString("config.capture.audioSource"));
	    _audioSourceCombo = new NBComboBox();

    
        _maxVolume = new JLabel();
        _audioLabel = new JLabel();
        _maxLabel = new JLabel();
        _maxPreLabel = new JLabel();
        _totalLabel = new JLabel();
        _totalPreLabel = new JLabel();
        _numPicsLabel = new JLabel();
        _numPrePicsLabel = new JLabel();
        _picSizeLabel = new JLabel();



        // Bold marks the two limit values in the summary so they stand apart from the estimates.
        _maxLabel.setFont(GuiUtils.FONT_BOLD);
        _maxPreLabel.setFont(GuiUtils.FONT_BOLD);

        /*
            Set up callbacks
        */

        _modeHandler = new ModeHandler();
        // Handlers are held in fields so the same instance can be removed and re-added while the
        // combos are refilled, which keeps list rebuilding from triggering updates.
        _qualityHandler = new QualityHandler();
        _rateHandler = new RateHandler();

        /*
            Set up panels
        */

        setBorder(BorderFactory.createEmptyBorder(5, 3, 3, 3));

        // Top alignment keeps the image pinned under the adjustment rows when the column is taller
        // than the image.
        cameraImage.setVerticalAlignment(JLabel.TOP);

        FormPanel left = new FormPanel();

        left.addRow(createOtherPanel(), false);

        left.addRow(cameraImage, true);
        left.addRow(cameraImageLabel, true);
        left.addRow(cameraImageTime, true);

        // The right column stacks the camera data form above the summary form.
        Box right = Box.createVerticalBox();

        right.add(createCameraDataPanel());
        right.add(createSummaryPanel());

        add(left, BorderLayout.WEST);
        add(right, BorderLayout.CENTER);

        // This runs last so that every field the name-bound handlers at the end of the class refer
        // to already exists.
        EventInitializer.addEventListeners(this);
    }

    
    /**
     * When has_bw is false neither branch runs, so the balance panel is left as it is whatever
     * is_color says.
     */
    protected void
    setColorEnabled(boolean is_color, boolean has_bw)
    {
        //
        // Black and white only: disable the color balance panel.
        // Black and white plus color: show a warning instead.
        //
        if (has_bw && !is_color)
            _balance.disablePanel();
        else
        if (has_bw && is_color)
            _balance.showBWWarning();
    }


    /**
     * Uses the totals from the last updateSummary run, so setCamera must have run first to set
     * _limits. It stops at the first failed check, so at most one error dialog is shown per call.
     */
    public boolean
    verify()
    {
        if (_totalPreAlertSize > _limits.getPreEventPixSizeLimit()) {
            AlertDialog.error(this, NLS.getString("config.capture.error.preSize"));
            return false;
        }

        // The comparison is strict, so a total exactly equal to the limit passes.
        if (_totalAlertSize > _limits.getTotalSizeLimit()) {
            AlertDialog.error(this, NLS.getString("config.capture.error.size"));
            return false;
        }

        // A capture time of 0 seconds is rejected at the one second rate
        if( (_captureTime.getIntValue() == 0) && (getSelectedCameraRate().getInterval() == 1000.0) ) {
        	AlertDialog.error(this, NLS.getString("config.capture.error.timeSmall"));
        	return false;
        }
        return true;
    }
    
    
    /**
     * Fills the settings object obtained from the camera with the edited values and returns it.
     * Time spinners hold seconds, while delay is stored in milliseconds.
     */
    public CameraCaptureSettings
    getCameraSettings()
    {

        CameraCaptureSettings settings = _nbCamera.getCaptureSettings();
        CameraRate rate = getSelectedCameraRate();

        // The stored mode is the combo index, which matches setCamera because it builds one
        // CameraMode per index in order.
        settings.setMode(_modeCombo.getSelectedIndex());
        settings.setInterval(rate.getInterval());
        settings.setDelay(_delay.getIntValue() * 1000);
        // These counts come from the last updateSummary run and include the pre-capture pictures.
        settings.setTotalNumPictures(_numPics);
        settings.setNumPrePictures(_numPrePics);

        int preTime = _capturePreTime.getIntValue();

        // Total duration is post plus pre time, the inverse of setCamera: pre 5 and capture 10
        // store total 15 and pre 5, and reloading shows capture 15 - 5 = 10.
        settings.setTotalDuration(_captureTime.getIntValue() + preTime);
        settings.setPreDuration(preTime);

        return settings;
    }


    /**
     * Builds a new settings object on each call from the audio controls, using the same delay as
     * the camera.
     */
    public AudioCaptureSettings
    getAudioSettings()
    {
        AudioCaptureSettings settings = new AudioCaptureSettings();

        settings.setVolume(_volume.getIntValue());
        settings.setEnabled(_incAudio.isSelected());
        settings.setDelay(_delay.getIntValue() * 1000);
        // The audio duration covers only the capture time and excludes the pre-capture time,
        // converted to milliseconds: 10 seconds gives 10000.
        settings.setDuration(_captureTime.getIntValue() * 1000);

        return settings;
    }


    public int
    getBlueBalance()
    {
        return _balance.getBlue();
    }


    public int
    getRedBalance()
    {
        return _balance.getRed();
    }


    /**
     * The preset index comes from the colour balance panel, which was set up from the camera in
     * setCamera.
     */
    public int
    getColorBalancePresetIndex()
    {
        return _balance.getColorBalancePresetIndex();
    }


    public int
    getBrightness()
    {
        return _brightness.getIntValue();
    }


    public int
    getContrast()
    {
        return _contrast.getIntValue();
    }


    public int 
    getQualityIndex()
    {
        return _quality.getSelectedIndex();
    }


    /**
     * If this combo has never been filled, because the camera has no TV input, the selected index
     * is -1. The same holds for the other index getters below.
     */
    public int
    getTVFormatIndex()
    {
    	return _tvFormatsCombo.getSelectedIndex();
    }


    public int
    getTVSourceIndex()
    {
    	return _tvSourcesCombo.getSelectedIndex();
    }


    public int
    getTimestampPlacementIndex()
    {
    	return _timestampPlacementCombo.getSelectedIndex();
    }


    public int
    getCameraLabelPlacementIndex()
    {
    	return _cameraLabelPlacementCombo.getSelectedIndex();
    }



    /**
     * Inverse of the mapping in setCamera: 1.0 gives 0, and each 0.01 above it adds one. Math.round
     * takes the nearest step.
     */
    public int
    getGammaCorrection()
    {
        // Example: a spinner value of 1.25 gives (0.25)/0.01, which is about 24.9999 in floating
        // point; Math.round turns it into 25, where a plain cast would give 24.
        double value = _gamma.getDoubleValue();
        return (int)Math.round((value-1.0)/0.01);
    }


    /**
     * Loads the panel from the camera, its optional audio input and the capture limits, and keeps
     * all three for later updates and checks. Mode and quality combos are refilled, rows are shown
     * or hidden by camera support, missing durations are derived from picture counts, and the time
     * controls are bounded or disabled by the limits. The mode and quality selections reach their
     * handlers, so the rate list and summary are rebuilt from the new camera.
     */
    public void
    setCamera(NbCaptureLimit limits,NbCamera nb_camera,NbAudioIn nb_audio_in)
    {
        _limits = limits;
        _nbCamera = nb_camera;
        _nbAudioIn = nb_audio_in;
        CameraCaptureSettings settings = nb_camera.getCaptureSettings();
        AudioCaptureSettings audioSettings = null;
        AudioCaptureCapabilities audioCaps = null;
        String audioSources[] = null;
        int currentAudioSourceIndex=0;
        boolean disablePanelControls = false;

        boolean enabledPreAlert = true;

        // Audio is optional; with no audio input, every audio value stays null and the audio rows
        // are hidden further down.
        if (nb_audio_in != null) {
            audioSettings = nb_audio_in.getCaptureSettings();
            audioCaps = nb_audio_in.getCaptureCapabilities();
            audioSources = nb_audio_in.getAudioSources();
            if (audioSources != null) {
                currentAudioSourceIndex = nb_audio_in.getAudioSourceIndex();
            }
        }

        // Pre-capture is only allowed when there is a positive pre-event size limit.
        enabledPreAlert = _limits.getPreEventPixSizeLimit() > 0;

        // Stored delay is in milliseconds, and integer division truncates it: 2500 ms shows as 2
        // seconds.
        _delay.setIntValue(settings.getDelay() / 1000);

        // The listener is detached while the list is refilled, so adding items does not trigger a
        // rate rebuild half-way through.
        _modeCombo.removeActionListener(_modeHandler);
        _modeCombo.removeAllItems();

        for (int i = 0; i < _nbCamera.getModeCount(); i++)
            _modeCombo.addItem(new CameraMode(_nbCamera,i));

        // The listener is re-added before the selection is set, so choosing the stored mode can
        // reach ModeHandler and rebuild the rate list for that mode.
        _modeCombo.addActionListener(_modeHandler);
        _modeCombo.setSelectedIndex(settings.getMode());

        _quality.removeActionListener(_qualityHandler);
        _quality.removeAllItems();

        String[] values = nb_camera.getQualityLabels();
        for (int i = 0; i < values.length; i++)
            _quality.addItem(values[i]);

        _quality.addActionListener(_qualityHandler);
        _quality.setSelectedIndex(nb_camera.getQualityIndex());

        // Selects the rate whose interval equals the stored one, among the items built by
        // updateRateCombo. If none match, the rate chosen by updateRateCombo stays selected.
        for (int i = 0; i < _rateCombo.getItemCount(); i++) {
            CameraRate r = (CameraRate)_rateCombo.getItemAt(i);
            if (r.getInterval() == settings.getInterval()) {
                _rateCombo.setSelectedIndex(i);
                break;
            }
        }
        // The value is loaded only when supported; otherwise the spinner keeps its old value but
        // is hidden.
        if (nb_camera.isBrightnessSupported()) {
            _brightness.setIntValue(nb_camera.getBrightness());
        }
        
        _brightness.setVisible(nb_camera.isBrightnessSupported());
        _brightnessLabelLeft.setVisible(nb_camera.isBrightnessSupported());
        _brightnessLabelRight.setVisible(nb_camera.isBrightnessSupported());

        if(_nbCamera.isContrastSupported()) {
           _contrast.setIntValue(nb_camera.getContrast());
        }
        
        _contrast.setVisible(_nbCamera.isContrastSupported());
        _contrastLabelLeft.setVisible(_nbCamera.isContrastSupported());
        _contrastLabelRight.setVisible(_nbCamera.isContrastSupported());

        if (_nbCamera.isTVInputSupported()) {
        	_tvFormatsCombo.removeAllItems();
        	for (int i=0; i < _nbCamera.getTVFormatsCount(); i++)
        	    _tvFormatsCombo.addItem(new TVFormat(_nbCamera,i));
        	
        	_tvFormatsCombo.setSelectedIndex((_nbCamera.getTVFormatModeIndex()));
        	
        	_tvSourcesCombo.removeAllItems();
        	for (int i=0; i < _nbCamera.getTVSourcesCount(); i++)
        	    _tvSourcesCombo.addItem(new TVSource(_nbCamera,i));
        	
        	// Only selects when there is at least one source, since a non-negative index cannot be
        	// selected in an empty list.
        	if (_nbCamera.getTVSourcesCount() > 0)  
        		_tvSourcesCombo.setSelectedIndex(_nbCamera.getTVSourceModeIndex());
        }
        
        
        if (_nbCamera.isTimestampPlacementSupported()) {
        	_timestampPlacementCombo.removeAllItems();
        	// The timestamp and camera-label combos are both filled with one OverlayZone per zone
        	// index, so each stored placement index selects the zone at that position.
        	for (int i=0; i < _nbCamera.getOverlayZonesCount(); i++)
        	    _timestampPlacementCombo.addItem(new OverlayZone(_nbCamera,i));

        	_timestampPlacementCombo.setSelectedIndex(_nbCamera.getTimestampPlacementIndex());
        }

        if (_nbCamera.isCameraLabelPlacementSupported()) {
        	_cameraLabelPlacementCombo.removeAllItems();
        	for (int i=0; i < _nbCamera.getOverlayZonesCount(); i++)
        	    _cameraLabelPlacementCombo.addItem(new OverlayZone(_nbCamera,i));

        	_cameraLabelPlacementCombo.setSelectedIndex(_nbCamera.getCameraLabelPlacementIndex());
        }

        
        if (nb_camera.isGammaSupported()) {
            // The camera stores gamma as an integer in hundredths above 1.0: a correction of 25
            // shows 1.25, and 300 would give 4.0, which the next line clamps to the spinner
            // maximum 3.55.
            _gamma.setDoubleValue(1 + nb_camera.getGammaCorrection()*0.01);
            if (_gamma.getDoubleValue() > 3.55) _gamma.setDoubleValue(3.55); 
        }

        _gamma.setVisible(nb_camera.isGammaSupported());
        _gammaLabel.setVisible(nb_camera.isGammaSupported());
        _gammaMaxLabel.setVisible(nb_camera.isGammaSupported());
        

        _tvFormatsLabel.setVisible(nb_camera.isTVInputSupported());
        _tvFormatsCombo.setVisible(nb_camera.isTVInputSupported());   
        
        // do not show TV sources combobox if there are no available TV sources
        boolean show_tv_sources = false;
        // Sources visibility depends only on the source count, and not on TV input support.
        if (nb_camera.getTVSourcesCount() > 0)
            show_tv_sources = true;
        _tvSourcesLabel.setVisible(show_tv_sources);
        _tvSourcesCombo.setVisible(show_tv_sources);
        
        _timestampPlacementCombo.setVisible(_nbCamera.isTimestampPlacementSupported());
        _timestampPlacementLabel.setVisible(_nbCamera.isTimestampPlacementSupported());

        _cameraLabelPlacementCombo.setVisible(_nbCamera.isCameraLabelPlacementSupported());
        _cameraLabelPlacementLabel.setVisible(_nbCamera.isCameraLabelPlacementSupported());
            
        _flickerFilter.setVisible(nb_camera.isFlickerFilterSupported());

        // The balance panel loads its own red, blue and preset values from the camera.
        _balance.setCamera(nb_camera);

        if (nb_camera.isFlipSupported()) {
            _flip.setSelected(nb_camera.isFlip());
        }

        _flip.setVisible(nb_camera.isFlipSupported());

        _flickerFilter.setSelected(nb_camera.isFlickerFilterEnabled());

        // -1 stays as the maximum volume when there are no audio capabilities.
        int maxVolume = -1;
        if (audioCaps != null) {
            maxVolume = audioCaps.getMaximumVolume();
        }

        // The audio rows are shown only when the input has capture settings. Whether they are
        // enabled is decided by the feature check in createCameraDataPanel and by updateSummary.
        if (audioSettings != null) {
            _incAudio.setSelected(audioSettings.isEnabled());
            _volume.setIntValue(audioSettings.getVolume());
            setMaxSpinnerValue(_volume, maxVolume);

            _maxVolume.setText(NLS.getString("config.capture.maximum", new Integer(maxVolume)));

            _incAudio.setVisible(true);
            _volume.setVisible(true);
            _volumeLabel.setVisible(true);
            _maxVolume.setVisible(true);
        }
        else {
            _incAudio.setVisible(false);
            _volume.setVisible(false);
            _maxVolume.setVisible(false);
            _volumeLabel.setVisible(false);
        }

        if (settings.getPreDuration() == 0) {
            //
            // No pre duration set: derive it from the picture count.
            //
            int numPre = settings.getNumPrePictures();
            double interval = settings.getInterval();
            // Example: 5 pre-pictures at a 2000 ms interval give (5 * 2000) / 1000 = 10 seconds,
            // with any fraction truncated.
            int seconds = (int)((numPre * interval) / 1000.0); 
            settings.setPreDuration(seconds);
        }

        if (settings.getTotalDuration() == 0) {
            //
            // No total duration set: derive it from the picture count.
            //
            int numTotal = settings.getTotalNumPictures();
            double interval = settings.getInterval();
            int seconds = (int)((numTotal * interval) / 1000.0);

            int delaySeconds = settings.getDelay() / 1000;
            // Example: 20 pictures at 500 ms give 10 seconds; a 3000 ms delay adds 3 and a pre
            // duration of 4 adds 4, for a total of 17. The delay and pre time are included because
            // the total is shown later as capture time plus pre time.
            settings.setTotalDuration(seconds + delaySeconds
                                      + settings.getPreDuration());
        }


        //
        // No size and no duration limit: capture time settings are
        // zeroed and disabled.
        //
        if (_limits.getTotalSizeLimit() == 0 && _limits.getMaxDuration() == 0) {
            _captureTime.setIntValue(0);
            _capturePreTime.setIntValue(0);
            // A maximum of 0 pins both spinners at 0 when the limits allow no size and no
            // duration.
            _captureTime.setIntMaximum(0);
            _capturePreTime.setIntMaximum(0);
            setBytesLabel(_maxLabel, 0);

            // Both values in this text are 0 here, in the same format as the limited case below.
            _maxPreLabel.setText(NLS.getString("config.capture.totalPreValue",
                                           new Long(0), new Long(0)));

            _captureTime.setEnabled(false);
            _capturePreTime.setEnabled(false);
            _delay.setEnabled(false);

            _rateCombo.setEnabled(false);
            _modeCombo.setEnabled(false);
            _quality.setEnabled(false);
        }
        else {
            // The capture spinner shows only the post part of the total, so that getCameraSettings
            // can add the pre time back on save.
            _captureTime.setIntValue(settings.getTotalDuration() -
                                     settings.getPreDuration());

            _capturePreTime.setIntValue(settings.getPreDuration());

            // Pre time and capture time are each bounded by the maximum duration separately, not
            // by their sum.
            _captureTime.setIntMaximum(limits.getMaxDuration());
            _capturePreTime.setIntMaximum(limits.getMaxDuration());

            boolean is_enabled = false;
            int beforeDelay = _delay.getIntValue();

            // Pre-capture is editable only when a pre-event limit exists and no delay is set. The
            // delay and pre-capture handlers at the end of the class keep the two options apart.
            if (enabledPreAlert && beforeDelay == 0)
                _capturePreTime.setEnabled(true);
            else
                _capturePreTime.setEnabled(false);

            // Delay is editable only while the pre time is 0, the other half of the same rule.
            _delay.setEnabled(_capturePreTime.getIntValue() == 0);

            setBytesLabel(_maxLabel, _limits.getTotalSizeLimit());
            // Both limits are shown in whole kilobytes, truncated: a limit of 1500 bytes shows as
            // 1.
            _maxPreLabel.setText(NLS.getString("config.capture.totalPreValue",
                                               new Long(_limits.getPreEventPixSizeLimit() / 1024),
                                               new Long(_limits.getTotalSizeLimit() / 1024)));
        }

        if (disablePanelControls) {
            _delay.setEnabled(false);
            _modeCombo.setEnabled(false);
            _quality.setEnabled(false);
            _rateCombo.setEnabled(false);
            _brightness.setEnabled(false);
            _contrast.setEnabled(false);
            _flip.setEnabled(false);
            _captureTime.setEnabled(false);
            _capturePreTime.setEnabled(false);
        }
    }


    /*
        Private
    */

    private JPanel
    createSummaryPanel()
    {
        // The limit values here are set by setCamera, and the estimate labels are rewritten on
        // every updateSummary.
        FormPanel pane = new FormPanel();

        pane.setBorder(BorderUtils.createTitledBorder(NLS.getString("config.capture.summary")));

        pane.addRow(NLS.getString("config.capture.max"), _maxLabel);
        pane.addRow(NLS.getString("config.capture.maxPre"), _maxPreLabel);
        pane.addRow(Box.createVerticalStrut(5), true);

        pane.addRow(new JLabel(NLS.getString("config.capture.estimated")), true);
        pane.addRow(NLS.getString("config.capture.picSize"), _picSizeLabel);
        pane.addRow(Box.createVerticalStrut(5), true);
        pane.addRow(NLS.getString("config.capture.total"), _totalLabel);
        pane.addRow(NLS.getString("config.capture.numPics"), _numPicsLabel);
        pane.addRow(Box.createVerticalStrut(5), true);
        pane.addRow(NLS.getString("config.capture.totalPre"), _totalPreLabel);
        pane.addRow(NLS.getString("config.capture.numPrePics"), _numPrePicsLabel);

        return pane;
    }


    /**
     * Wraps a spinner with a unit label looked up by its NLS key.
     */
    private Box
    createBox(NBSpinner spinner, String labelKey)
    {
        return createBox(spinner, new JLabel(NLS.getString(labelKey)));
    }


    /**
     * Places the spinner, a 3 pixel gap and the label side by side.
     */
    private Box
    createBox(NBSpinner spinner, JLabel label)
    {
        Box pane = Box.createHorizontalBox();

        pane.add(spinner);
        pane.add(Box.createHorizontalStrut(3));
        pane.add(label);

        return pane;
    }


    /**
     * This assumes the spinner's model is a SpinnerNumberModel; the cast fails otherwise. Only the
     * maximum changes, and the current value is not clamped here.
     */
    private void
    setMaxSpinnerValue(NBSpinner spinner, int max)
    {
        SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
        model.setMaximum(new Integer(max));
    }


    private void
    setBytesLabel(JLabel label, long bytes)
    {
        // Integer division truncates to whole kilobytes: 1023 bytes shows 0 and 2048 shows 2.
        label.setText(NLS.getString("config.capture.kilobytes", new Long(bytes /1024)));
    }


    /**
     * The int version is used for the 0 to 255 brightness and contrast limits.
     */
    private JLabel
    createMaxLabel(int max)
    {
        return new JLabel(NLS.getString("config.capture.maximum",
                                        new Integer(max)));
    }


    /**
     * The double version is used for the gamma limit 3.55.
     */
    private JLabel
    createMaxLabel(double max)
    {
        return new JLabel(NLS.getString("config.capture.maximum",
                                        new Double(max)));
    }

    protected boolean getIsFlipped() { return _flip.isSelected(); }

    protected boolean getIsFlickerFilterEnabled() { return _flickerFilter.isSelected(); }

    private FormPanel
    createOtherPanel()
    {
        // Every optional row is added hidden, and setCamera shows the ones the connected camera
        // supports.
        FormPanel pane = new FormPanel();

        _brightnessLabelLeft.setVisible(false);
        _brightnessLabelRight.setVisible(false);
        _brightness.setVisible(false);
        pane.addRow(_brightnessLabelLeft, createBox(_brightness,
                                                    _brightnessLabelRight), false);

        _contrastLabelLeft.setVisible(false);
        _contrastLabelRight.setVisible(false);
        _contrast.setVisible(false);
        pane.addRow(_contrastLabelLeft, createBox(_contrast,
                                                    _contrastLabelRight), false);
        _gammaLabel.setVisible(false);
        _gammaMaxLabel.setVisible(false);
        _gamma.setVisible(false);
        pane.addRow(_gammaLabel, createBox(_gamma, _gammaMaxLabel), false);

        // With more than one target, the flip and flicker checkboxes are never placed in the
        // layout, although setCamera still sets their state.
        if (_numTargets == 1) {
            _flip.setVisible(false);
            pane.addRow("", _flip);
        }

        if (_numTargets == 1) {
            _flickerFilter.setVisible(false);
            pane.addRow("", _flickerFilter);
        }

        pane.addRow(_balance, true);

        _tvFormatsLabel.setVisible(false);
        _tvFormatsCombo.setVisible(false);
        _tvSourcesLabel.setVisible(false);
        _tvSourcesCombo.setVisible(false);
        _timestampPlacementLabel.setVisible(false);
        _timestampPlacementCombo.setVisible(false);
        _cameraLabelPlacementLabel.setVisible(false);
        _cameraLabelPlacementCombo.setVisible(false);
        

        // TV and overlay rows stay hidden until setCamera finds the matching support.
        pane.addRow(_tvFormatsLabel, _tvFormatsCombo, true);
        pane.addRow(_tvSourcesLabel, _tvSourcesCombo, true);
        pane.addRow(_timestampPlacementLabel, _timestampPlacementCombo, true);
        pane.addRow(_cameraLabelPlacementLabel, _cameraLabelPlacementCombo, true);
        

        return pane;
    }


    private FormPanel
    createCameraDataPanel()
    {
        // Holds the capture timing controls and the audio controls. Their values feed
        // updateSummary and getCameraSettings.
        FormPanel pane = new FormPanel();

        pane.setBorder(BorderUtils.createTitledBorder(NLS.getString("config.capture.camTitle")));

        pane.addRow(NLS.getString("config.capture.mode"), _modeCombo);
        pane.addRow(NLS.getString("config.capture.rateLC"), _rateCombo);
        pane.addRow(NLS.getString("config.capture.quality"), _quality);
        pane.addRow(NLS.getString("config.capture.captureTimeLC"),
                    createBox(_captureTime, "unit.seconds"));
        pane.addRow(NLS.getString("config.capture.capturePreTime"),
                    createBox(_capturePreTime, "unit.seconds"));
        pane.addRow(NLS.getString("config.capture.delay"),
                    createBox(_delay, "unit.seconds"));
        pane.addRow(Box.createVerticalStrut(3), true);

        pane.addRow("", _incAudio);
        pane.addRow(_volumeLabel, createBox(_volume, _maxVolume), false);

	    // Audio recording controls are editable only when the feature is enabled. updateSummary
	    // later re-enables or disables the volume to follow the include-audio checkbox.
	    if (AVApp.isFeatureEnabled("nbAudioRecording_Feature")) {
	        _incAudio.setEnabled(true);
	        _volume.setEnabled(true);
	    }
	    else {
            _incAudio.setEnabled(false);
            _volume.setEnabled(false);
	    }

        return pane;
    }


    /*
        Number of pictures taken in time seconds at the given interval
        in milliseconds. For intervals longer than one second a partial
        interval counts as one more picture.
    */
    private int
    getNumPics(int time, int interval)
    {
        // Example at a 3000 ms interval over 10 seconds: 10000 / 3000 = 3 with remainder 1000, so
        // one more picture gives 4. At 500 ms over 10 seconds it is 20 with no remainder. time *
        // 1000 is int arithmetic, so it wraps for times above 2147483 seconds.
        int num = (time * 1000) / interval;
        int remainder = (time *1000) % interval;

        // At 1000 ms or faster, a partial interval is dropped rather than rounded up.
        if (interval > 1000 && time > 0 && remainder > 0) {
            num++;
        }
        return num;
    }


    /*
        Seconds covered by numPics pictures at the given interval
        in milliseconds.
    */
    private int
    getNumSeconds(int numPics, int interval)
    {
        // Example: 4 pictures at 3000 ms give 12 seconds, reduced to 11 because the interval is
        // longer than one second; at 1000 ms or faster no second is taken off.
        int secs = (numPics * interval) / 1000;

        if (interval > 1000 && secs > 0) {
            secs--;
        }
        return secs;
    }


    /**
     * Recomputes the pre and total picture counts and byte sizes from the selected mode, rate,
     * quality and times. It stores them in fields for verify and getCameraSettings, and colours
     * any total that exceeds its limit.
     */
    private void
    updateSummary()
    {
        int modeIndex = _modeCombo.getSelectedIndex();
        int rateIndex = _rateCombo.getSelectedIndex();
        int qualIndex = _quality.getSelectedIndex();

        // Any combo without a selection, such as while a list is being rebuilt, leaves the
        // previous summary in place.
        if (modeIndex == -1 ||
            rateIndex == -1 ||
            qualIndex == -1)
        {
            return;
        }
        CameraQualityModeInfo qualityInfo = _nbCamera.getQualityModeInfo();
        AudioCaptureCapabilities audio = null;
        if (_nbAudioIn != null) {
            audio = _nbAudioIn.getCaptureCapabilities();
        }
        CameraRate rate = getSelectedCameraRate();
        long audioBytes = 0;


        int postTime = _captureTime.getIntValue();
        int preTime = _capturePreTime.getIntValue();
        int typicalSize = qualityInfo.getTypicalSize(qualIndex, modeIndex);
        int interval = rate.getInterval();

        if (_incAudio.isSelected()) {
            // Audio bytes are the input's data rate times the post capture seconds; pre time is
            // not included.
            audioBytes = audio.getDataRate() * _captureTime.getIntValue();
        }

        _numPrePics = getNumPics(preTime, interval);
        // Example: pre 5 s and post 10 s at 2000 ms give pre 3, because 5000/2000 leaves a
        // remainder, and post 5. The total is 8 pictures, since the pre pictures are included.
        _numPics = getNumPics(postTime, interval) + _numPrePics;

        // With a typical size of 20000 bytes this gives 60000 pre bytes and 160000 plus audio for
        // the total, which shows as 58 and 156 KB.
        _totalPreAlertSize = _numPrePics * typicalSize;
        _totalAlertSize = (typicalSize * _numPics) + audioBytes;

        setBytesLabel(_totalLabel, _totalAlertSize);
        setBytesLabel(_totalPreLabel, _totalPreAlertSize);
        setBytesLabel(_audioLabel, audioBytes);
        setBytesLabel(_picSizeLabel, typicalSize);

        _numPicsLabel.setText(Integer.toString(_numPics));
        _numPrePicsLabel.setText(Integer.toString(_numPrePics));

        // Volume is editable only while audio is included, overriding the enabled state set when
        // the panel was built.
        _volume.setEnabled(_incAudio.isSelected());

        // The same strict comparison as verify, so the red bold label matches exactly the cases
        // verify rejects.
        if (_totalAlertSize > _limits.getTotalSizeLimit()) {
            _totalLabel.setForeground(Color.RED);
            _totalLabel.setFont(GuiUtils.FONT_BOLD);
        }
        else {
            _totalLabel.setForeground(Color.BLACK);
            _totalLabel.setFont(GuiUtils.FONT_PLAIN);
        }

        if (_totalPreAlertSize > _limits.getPreEventPixSizeLimit()) {
            _totalPreLabel.setForeground(Color.RED);
            _totalPreLabel.setFont(GuiUtils.FONT_BOLD);
        }
        else {
            _totalPreLabel.setForeground(Color.BLACK);
            _totalPreLabel.setFont(GuiUtils.FONT_PLAIN);
        }
    }

    private CameraRate
    getSelectedCameraRate() { 
        // Returns null when nothing is selected; verify and getCameraSettings call getInterval on
        // the result without a check.
        return (CameraRate)_rateCombo.getSelectedItem(); 
    }

    /**
     * Rebuilds the rate list for the current mode and quality, keeps the previously selected
     * interval if the new list still has it, and otherwise falls back to the last rate.
     */
    private void
    updateRateCombo()
    {
        int modeIndex = _modeCombo.getSelectedIndex();
        int qualIndex = _quality.getSelectedIndex();

        if (modeIndex == -1 || qualIndex == -1) { return; }

        int selIntv = 0;
        CameraRate selRate = getSelectedCameraRate();
        // The camera's interactive rate percent, together with the mode, decides which rates
        // CameraRate offers.
        int maxRate = _nbCamera.getInteractiveRatePercent();

        CameraRate [] rates = CameraRate.getInteractiveRates(_nbCamera,modeIndex,maxRate);
        rates[rates.length - 1].getInterval();

        if (selRate != null)
            selIntv = selRate.getInterval();

        // The rate listener is detached while refilling and clearing the selection, so no summary
        // runs on a half-built list.
        _rateCombo.removeActionListener(_rateHandler);
        _rateCombo.removeAllItems();
        for (int i = 0; i < rates.length; i++) {
            CameraRate rate = rates[i];
	    _rateCombo.addItem(rate);
        }
        _rateCombo.setSelectedIndex(-1);

        // Re-attached before the final choice, so that the selection made below can reach
        // RateHandler and refresh the summary.
        _rateCombo.addActionListener(_rateHandler);
        
        // Intervals are matched by value, not by object, because the list holds new CameraRate
        // instances.
        for (int i = 0; i < _rateCombo.getItemCount(); i++) {
            CameraRate rate = (CameraRate)_rateCombo.getItemAt(i);
            if (selIntv == rate.getInterval()) {
	        _rateCombo.setSelectedIndex(i);
	        break;
            }
        }

        // If the old interval is gone, or nothing was selected before, the last rate is used; on
        // an empty list this index is -1.
        if (_rateCombo.getSelectedIndex() == -1) {
            _rateCombo.setSelectedIndex(_rateCombo.getItemCount() - 1);
        }
    }


    
    /*
        Fields
    */
    private JLabel _gammaLabel;
    private JLabel _gammaMaxLabel;
    private NBSpinner _gamma;
    private NBSpinner _delay;
    private NBSpinner _brightness;
    private JLabel _brightnessLabelLeft;
    private JLabel _brightnessLabelRight;
    private NBSpinner _contrast;
    private JLabel _contrastLabelLeft;
    private JLabel _contrastLabelRight;
    private ColorBalancePanel _balance;
    private NBComboBox _modeCombo;
    private NBComboBox _rateCombo;
    private NBComboBox _quality;
    /**
     * Both time spinners hold whole seconds; the capture time excludes the pre time.
     */
    private NBSpinner _captureTime;
    private NBSpinner _capturePreTime;

    private JCheckBox _incAudio;
    private JCheckBox _flip;
    private JCheckBox _flickerFilter;
    private JLabel _volumeLabel;
    private NBSpinner _volume;
    private NBComboBox _audioSourceCombo;
	private JLabel _audioSourceLabel;

    private int _maxPics;
    private int _maxPrePics;
    private int _minInterval;

    private ModeHandler _modeHandler;
    private QualityHandler _qualityHandler;
    private RateHandler _rateHandler;

    private NbCamera _nbCamera;
    private NbAudioIn _nbAudioIn;
    private NbCaptureLimit _limits;

    private JLabel _maxVolume;
    private JLabel _audioLabel;
    private JLabel _maxLabel;
    private JLabel _maxPreLabel;

    private JLabel _picSizeLabel;
    private JLabel _numPicsLabel;
    private JLabel _numPrePicsLabel;
    private JLabel _totalLabel;
    private JLabel _totalPreLabel;

    /**
     * Byte estimates and picture counts written by updateSummary; the counts include the
     * pre-capture pictures.
     */
    private long _totalAlertSize;
    private long _totalPreAlertSize;
    private int _numPics;
    private int _numPrePics;

    /**
     * Checked only in createOtherPanel, where a value of 1 adds the flip and flicker rows.
     */
    private int _numTargets;
    private boolean _isMassConfig;

    private NBComboBox _tvFormatsCombo;
    private NBComboBox _tvSourcesCombo;
    private JLabel _tvFormatsLabel;
    private JLabel _tvSourcesLabel;
	private NBComboBox _timestampPlacementCombo;
	private JLabel _timestampPlacementLabel;
	private NBComboBox _cameraLabelPlacementCombo;
	private JLabel _cameraLabelPlacementLabel;

    
    /**
     * Mode changes alter the available rates, so the rate list is rebuilt.
     */
    private class ModeHandler implements ActionListener {
        public void
        actionPerformed(ActionEvent ev)
        {
            updateRateCombo();
        }
    }

    /**
     * Quality changes also rebuild the rate list, which in turn refreshes the summary through the
     * rate selection.
     */
    private class QualityHandler implements ActionListener {
        public void
        actionPerformed(ActionEvent ev)
        {
            updateRateCombo();
        }
    }

   
    /**
     * Each rate selection re-estimates the picture counts and sizes.
     */
    private class RateHandler implements ActionListener {
        public void
        actionPerformed(ActionEvent ev)
        {
            updateSummary();
        }
    }




/* EVENT REGISTRATION (bound by name through EventInitializer) */

    private void _incAudio_itemStateChanged(ItemEvent ev)
    {
        // Toggling audio changes the audio bytes in the total and enables or disables the volume.
        updateSummary();
    }

    private void _capturePreTime_stateChanged(ChangeEvent ev)
    {
        // Rebuilding the rate list also reselects a rate, which refreshes the summary with the new
        // pre time.
        updateRateCombo();

        // Any non-zero pre time locks the delay, so a capture has either a delay or a pre-capture
        // period, not both.
        _delay.setEnabled(_capturePreTime.getIntValue() == 0);
    }

    private void _captureTime_stateChanged(ChangeEvent ev)
    {
        updateSummary();
    }

    private void _delay_stateChanged(ChangeEvent ev)
    {
        // The value is read before the pre time is cleared; resetting the pre time can in turn run
        // the pre-time handler, which updates the delay's enabled state.
        int beforeDelay = _delay.getIntValue();
        // Any delay change drops the pre time to 0, and pre-capture stays editable only while the
        // delay is 0.
        _capturePreTime.setIntValue(0);
        _capturePreTime.setEnabled(beforeDelay == 0);

        updateSummary();
    }
}
