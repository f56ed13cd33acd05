/*
 * Wraps a camera variable whose settings and capabilities live as named slots in the inherited
 * store, and turns those slots into typed values for callers. Most accessors follow one pattern: a
 * getter reads a slot and supplies a default when it is absent, a setter writes a fresh typed
 * value, and an is...Supported check treats a null slot as "feature not offered". Several per-mode
 * lists (ids, labels, resolutions, maximum rates, capture counts) are parallel lists indexed by
 * the same mode number. A few counts and parsed structs are cached in fields after the first read.
 * getCapabilities gathers several of these readers into one CameraCapabilities snapshot.
 */
package com.calvator.parser.variable;

import com.calvator.camera.CameraBlockOutCapabilities;
import com.calvator.camera.CameraBlockOutSettings;
import com.calvator.camera.CameraCapabilities;
import com.calvator.camera.CameraMode;
import com.calvator.camera.CameraMotionCapabilities;
import com.calvator.camera.CameraMotionSettings;
import com.calvator.camera.SurveillanceCameraCapabilities;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;

import java.awt.Dimension;

import org.apache.log4j.Logger;

public class NbCamera extends Variable
{
	/**
	 * Keys of the slots this class reads and writes through the inherited get and put. The public
	 * keys are visible to other classes; the private ones further down are referenced only inside
	 * this class.
	 */
	public static final String SLOT_BLOCKOUT_CAP = "nbCameraBlockOutCap";
	public static final String SLOT_BLOCKOUT_CFG = "nbCameraBlockOutCfg";
	public static final String SLOT_BLUE_BALANCE = "nbCameraBlueBalance";
	public static final String SLOT_BRIGHTNESS = "nbCameraBrightness";
	public static final String SLOT_CAPTURE_DEF = "nbCameraCaptureDef";
	public static final String SLOT_DISABLED = "nbCameraDisable";
	public static final String SLOT_SCHEDULE = "nbCameraDisableSched";
	public static final String SLOT_FLIP = "nbCameraFlip";
	public static final String SLOT_FLICKER_FILTER = "nbCameraModeSwitchFlicker";
	public static final String SLOT_FULL_VIEW = "nbCameraFullView";
	public static final String SLOT_GAMMA = "nbGammaCorrection";
	public static final String SLOT_MAX_RATE_PERCENT = "nbCameraMaxIntPct";
	public static final String SLOT_MAX_MODE = "nbCameraMaxIntMode";
	public static final String SLOT_MOTION_CAP = "nbCameraMotionCap";
	public static final String SLOT_MOTION_CFG = "nbCameraMotionCfg";
	public static final String SLOT_MOTION_ID = "nbCameraMotionID";
	public static final String SLOT_RED_BALANCE = "nbCameraRedBalance";
	public static final String SLOT_QUALITY = "nbCameraQuality";
	public static final String SLOT_SURVEILLANCE_SETTINGS = "nbSurveilCfg";
	public static final String SLOT_TV_FORMATS = "nbTVFormats";
	public static final String SLOT_TV_FORMAT_MODE = "nbTVFormatMode";
	public static final String SLOT_TV_SOURCES = "nbTVSources";
	public static final String SLOT_TV_SOURCE_MODE = "nbTVSourceMode";
	public static final String SLOT_CONTRAST = "nbCameraContrast";
	public static final String SLOT_BALANCE_PRESET_INDEX = "nbCameraBalancePresetIndex";
	public static final String SLOT_OVERLAY_ZONES = "nbCameraOverlayZones";
	public static final String SLOT_TIMESTAMP_PLACEMENT = "nbCameraTimePlacement";
	public static final String SLOT_CAMERA_LABEL_PLACEMENT = "nbCameraLabelPlacement";
	public static final String SLOT_ASSOC_SENSORS = "nbCameraAssocSensors";
	public static final String SLOT_CAMERA_MOTION_DISABLED = "nbCameraMotionDisabled";
	private static final String SLOT_BALANCE_PRESETS = "nbCameraBalancePresets";
	private static final String SLOT_ENC_ID = "nbEncID";
	private static final String SLOT_MODES = "nbCameraModes";
	private static final String SLOT_MODE_MAX_CAPTURE_COUNT = "nbCameraModeMaxCaptureCount";
	private static final String SLOT_MODE_LABELS = "nbCameraModeLabels";
	private static final String SLOT_MODE_MAX_RATE = "nbCameraModeMaxRate";
	private static final String SLOT_MODE_PAN_RANGE = "nbCameraModePanRange";
	private static final String SLOT_MODE_RES = "nbCameraModeRes";
	private static final String SLOT_QUALITY_MODE_LABELS = "nbCameraQualityModeLabels";
	private static final String SLOT_QUALITY_MODE_INFO = "nbCameraQualModeInfo";
	private static final String SLOT_RMT_CAMERAID = "nbRmtLinkObjectID";
	private static final String SLOT_PTZ_CONTROL_ID = "nbPTZControlID";

	// Used for parsing the slot for the quality mode
	// information
	private CameraQualityModeInfo _qualityInfo;
	/**
	 * Built from the balance-preset struct on the first call to getBalancePresets and reused
	 * afterwards. A later put to that slot does not rebuild it.
	 */
	private CameraBalancePresets _balancePresets;
	/**
	 * Cached list sizes, with -1 meaning "not read yet". Each count is filled on the first call to
	 * its getter and is never reset by the setters.
	 */
	private int _modeCount;
	private int _tvFormatsCount;
	private int _tvSourcesCount;
	private int _overlayZonesCount;

	/**
	 * Copies the slot data through the superclass constructor. The count caches are set back to -1
	 * so the copy re-reads its own lists. The two struct caches start out null, so the copy builds
	 * them again on first use.
	 */
	public NbCamera(NbCamera cam)
	{
		super(cam);
		_modeCount = -1;
		_tvFormatsCount = -1;
		_tvSourcesCount = -1;
		_overlayZonesCount = -1;
	}

	protected NbCamera()
	{
		_modeCount = -1;
		_tvFormatsCount = -1;
		_tvSourcesCount = -1;
		_overlayZonesCount = -1;
	}

	/**
	 * Appends the camera's own label in parentheses when it has one. For example, pod "Lobby" with
	 * label "Door" gives "Lobby (Door)", while an empty label gives just "Lobby".
	 */
	public void setDisplayLabel(String podLabel)
	{
		String label = getLabel();
		if (label.length() == 0) {
			super.setDisplayLabel(podLabel);
		} else {
			super.setDisplayLabel(podLabel + " (" + label + ')');
		}
	}
	
	public String getStreamURL(int mode, int interval)
	{
		return getStreamURL(mode, interval, false);
	}

	/**
	 * Builds a relative image-stream path from the variable id and the mode id at the given index.
	 * Only surveillance requests get the extra query flag, for example
	 * "/imgstreams/<id>/VGA/campic.jpg?interval=5&surveil=true".
	 */
	public String getStreamURL(int mode, int interval, boolean isSurveil)
	{
		return "/imgstreams/"+getId()+'/'+getMode(mode)+"/campic.jpg?interval="+interval+(isSurveil ? "&surveil=true" : "");
	}
	
	public String getEnclosureId()
	{
		return getStringValue(SLOT_ENC_ID);
	}
	
	/**
	 * The first call wraps the balance-preset struct; later calls return the same object.
	 */
	public CameraBalancePresets getBalancePresets()
	{
		if(_balancePresets == null)
			_balancePresets = new CameraBalancePresets((StructType) this.get(SLOT_BALANCE_PRESETS));
		return _balancePresets;
	}
	
	/**
	 * gets the quality mode info in the form of a CameraQualityModeInfo object for parsing the info from
	 * the nbCameraQualModeInfo slot
	 */
	public CameraQualityModeInfo getQualityModeInfo()
	{
		if(_qualityInfo == null)
			_qualityInfo = new CameraQualityModeInfo((StructType) this.get(SLOT_QUALITY_MODE_INFO));
		return _qualityInfo;
	}
	
	/**
	 * Each call builds a new settings object from this camera's current slots. The varargs
	 * correlators are passed through unchanged.
	 */
	public SurveillanceCameraSettings getSurveillanceSettings(String ... nbcCorrelator)
	{
		return new SurveillanceCameraSettings(this, nbcCorrelator);
	}

	public void setSurveillanceSettings(SurveillanceCameraSettings settings)
	{
		setSurveillanceSettings(settings, null);
	}

	/**
	 * The surveillance struct is produced by the settings object itself, optionally merged with
	 * mergePostSettings. The single-argument overload passes null for the merge settings.
	 */
	public void setSurveillanceSettings(
			SurveillanceCameraSettings settings,
			SurveillanceCameraSettings mergePostSettings)
	{
		this.put(SLOT_SURVEILLANCE_SETTINGS, settings.toStruct(mergePostSettings));
	}

	/**
	 * Returns a fresh wrapper around the capture-definition struct on every call.
	 * setCaptureSettings writes that wrapper's struct back into the same slot.
	 */
	public CameraCaptureSettings getCaptureSettings()
	{
		return new CameraCaptureSettings(
				(StructType) this.get(SLOT_CAPTURE_DEF));
	}

	public void setCaptureSettings(CameraCaptureSettings settings)
	{
		this.put(SLOT_CAPTURE_DEF, settings.getStruct());
	}

	public CameraMotionCapabilities getMotionCapabilities()
	{
		return new CameraMotionCapabilities(this);
	}

	public void setMotionCapabilities(
			CameraMotionCapabilities motionCapabilities)
	{
		this.put(SLOT_MOTION_CAP, motionCapabilities.toStruct());
	}

	public CameraMotionSettings getMotionSettings()
	{
		return new CameraMotionSettings(this);
	}

	public void setMotionSettings(CameraMotionSettings motionSettings)
	{
		this.put(SLOT_MOTION_CFG, motionSettings.toStruct());
	}

	public String getMotionSensorId()
	{
		return getStringValue(SLOT_MOTION_ID);
	}
	
	/**
	 * The mode-id list size is read once and cached. Every per-mode accessor is indexed from 0 to
	 * this count minus one.
	 */
	public int getModeCount()
	{
		//don't bother parsing list every time if its already done, cache in a field
		if (_modeCount == -1)
			_modeCount = ((StringListType) this.get(SLOT_MODES)).size();
		return _modeCount;
	}

	public int getTVFormatsCount()
	{
		//don't bother parsing list every time if its already done, cache in a field
		if (_tvFormatsCount == -1)
			_tvFormatsCount = ((NlsStringListType)this.get(SLOT_TV_FORMATS)).size();
		return _tvFormatsCount;
	}

	/**
	 * Unlike the mode and TV-format counts, an absent source list counts as 0 instead of being
	 * dereferenced.
	 */
	public int getTVSourcesCount()
	{
		//don't bother parsing list every time if its already done, cache in a field
		if (_tvSourcesCount == -1) {
			NlsStringListType list = (NlsStringListType) this.get(SLOT_TV_SOURCES);
			_tvSourcesCount = list == null ? 0 : list.size();
		}
		return _tvSourcesCount;
	}

	public int getOverlayZonesCount()
	{
		//don't bother parsing list every time if its already done, cache in a field
		if (_overlayZonesCount == -1) {
			NlsStringListType list = (NlsStringListType) this.get(SLOT_OVERLAY_ZONES);
			_overlayZonesCount = list == null ? 0 : list.size();
		}
		return _overlayZonesCount;
	}

	/**
	 * The label lists are parallel to their id lists, so index i here names the same entry as
	 * index i in the matching id list.
	 */
	public String getModeLabel(int index) {
		NlsStringListType list = (NlsStringListType)this.get(SLOT_MODE_LABELS);
		return list.get(index).getValue();
	}

	public String getTVFormatLabel(int index) {
		NlsStringListType list = (NlsStringListType) this.get(SLOT_TV_FORMATS);
		return list.get(index).getValue();
	}
	
	public String getTVSourceLabel(int index) {
		NlsStringListType list = (NlsStringListType) this.get(SLOT_TV_SOURCES);
		return list.get(index).getValue();
	}

	public String getOverlayZoneLabel(int index) {
		NlsStringListType list = (NlsStringListType) this.get(SLOT_OVERLAY_ZONES);
		return list.get(index).getValue();
	}

	/**
	 * A negative index skips the lookup and returns the empty string; any other index is looked up
	 * directly in the mode-id list.
	 */
	public String getMode(int index)
	{
		String result = "";
		if (index >= 0)
		{
			StringListType slot = (StringListType) this.get(SLOT_MODES);
			result = slot.get(index).getValue();
		}
		return result;
	}

	/**
	 * Linear search over the mode ids; the returned CameraMode refers to the matching position.
	 * Returns null when no id matches.
	 */
	public CameraMode getMode(String id) {
		StringListType slot = (StringListType) this.get(SLOT_MODES);
		for(int i = 0; i < slot.size(); i++)
			if(id.equals(slot.get(i).getValue()))
				return new CameraMode(this, i);
		return null;
	}
	
	/**
	 * Splits an entry of the form WIDTHxHEIGHT at its first 'x'; for example, "640x480" gives 640
	 * by 480. A missing 'x' or a non-numeric part logs a localized warning and falls through to
	 * the 320x240 default.
	 */
	public Dimension getModeResolution(int index)
	{
		StringListType resolutions = (StringListType) this.get(SLOT_MODE_RES);
		String res = resolutions.get(index).getValue();
		int x = res.indexOf('x');
		if (x != -1) {
			try {
				int width = Integer.parseInt(res.substring(0, x));
				int height = Integer.parseInt(res.substring(x + 1));
				return new Dimension(width, height);
			} catch (NumberFormatException e) {
				Logger.getLogger(getClass()).warn(NLS.getString("nbCamera.bad_resolution", res));
				// defaults
			}
		} else {
			Logger.getLogger(getClass()).warn(NLS.getString("nbCamera.bad_resolution", res));
		}
		return new Dimension(320, 240);
	}

	/**
	 * Get the maximum rate for the given camera mode
	 * @param index the camera mode to get the maximum rate for
	 * @return the maximum rate for the camera mode
	 */
	public double getModeMaximumRate(int index)
	{
		// An index past the end is clamped to the last entry. For example, with three rates and
		// index 5, entry 2 is used. An empty list makes index 0.
		StringListType maxRateList = (StringListType) this.get(SLOT_MODE_MAX_RATE);
		if (index >= maxRateList.size()) //if index is out of bounds set to last index
		{
			if(maxRateList.size() > 0)
				index = maxRateList.size() - 1;
			else
				index = 0;
		}
		String rate = maxRateList.get(index).getValue();
		try
		{
			// A rate that does not parse as a number falls back to 10.0, the same default used by
			// getMaximumRatesPerMode.
			return Double.parseDouble(rate);
		}
		catch (NumberFormatException e)
		{
			return 10.0;
		}
	}

	/**
	 * gets the resolution index for a given dimension
	 * @return -1 if not found
	 */
	public int getModeResolutionIndex(Dimension size)
	{
		// Formats the requested size the same way the resolution list stores it, for example
		// 800x600 becomes "800x600". It then matches strings exactly, so the index is found only
		// if the entry has that exact text. An absent list gives -1.
		StringListType modes = (StringListType) this.get(SLOT_MODE_RES);
		String strSize = size.width + "x" + size.height;
		if (modes != null)
		{
			for (int i = 0; i < modes.size(); i++)
				if (modes.get(i).getValue().equals(strSize))
					return i;
		}
		return -1;
	}

	/**
	 * Parses the pan range in the same WIDTHxHEIGHT form as the resolutions, but with no fallback:
	 * a bad entry lets the parse exception reach the caller.
	 */
	public Dimension getMaximumPanRange(int index)
	{
		StringListType list = (StringListType) this.get(SLOT_MODE_PAN_RANGE);
		String res = list.get(index).getValue();

		int x = res.indexOf('x');
		int width = Integer.parseInt(res.substring(0, x));
		int height = Integer.parseInt(res.substring(x + 1));
		return new Dimension(width, height);
	}

	/**
	 * Non-numeric counts fall back to 10.
	 */
	public int getMaximumCaptureCount(int mode) {
		StringListType list = (StringListType) this.get(SLOT_MODE_MAX_CAPTURE_COUNT);
		String count = list.get(mode).getValue();
		
		try
		{
			return Integer.parseInt(count);
		}
		catch (NumberFormatException e)
		{
			return 10;
		}
	}

    /**
     * Get the brightness percentage value
     * @return the brightness percentage number
     */
    public int getBrightness()
    {
    	return getInt(SLOT_BRIGHTNESS);
    }

    /**
     * Set the brightness
     * @param value the brightness percentage value
     */
    public void setBrightness(int value)
    {
    	put(SLOT_BRIGHTNESS, new UInt32Type(value));
    }

    /**
     * Presence of the slot is the only test; its value is not checked.
     */
    public boolean isBrightnessSupported()
    {
    	return (this.get(SLOT_BRIGHTNESS) != null);
    }
    
    public void setContrast(int value)
    {
    	put(SLOT_CONTRAST, new UInt32Type(value));
    }
    
    public int getContrast()
    {
    	return getInt(SLOT_CONTRAST);
    }
	public int getBlueBalance()
	{
		return getInt(SLOT_BLUE_BALANCE);
	}
	public void setBlueBalance(int value)
	{
		put(SLOT_BLUE_BALANCE, new UInt32Type(value));
	}	
	public int getRedBalance()
	{
		return getInt(SLOT_RED_BALANCE);
	}
	public void setRedBalance(int value)
	{
		put(SLOT_RED_BALANCE, new UInt32Type(value));
	}	
	/**
	 * Retrieves a color balance preset index from the configured preset list
	 * @return preset index
	 */
	public int getColorBalancePresetIndex()
	{
		return getInt(SLOT_BALANCE_PRESET_INDEX);
	}
	
	public void setColorBalancePresetIndex(int value)
	{
		put(SLOT_BALANCE_PRESET_INDEX, new UInt32Type(value));
	}
	
	/**
	 * Only checks that the preset-index slot exists. isColorBalanceSupported checks the preset
	 * list slot instead.
	 */
	public boolean isColorBalancePresetIndexSupported() {
		return (this.get(SLOT_BALANCE_PRESET_INDEX) != null);
	}
    
    /**
     * is flipped
     * 
     * @return true if this camera is flipped
     */
    public boolean isFlip()
    {
		// An absent flip slot reads as not flipped. isFullView, isFlickerFilterEnabled,
		// isMotionDisabled and isDisabled follow the same rule.
		BoolType data = (BoolType) get(SLOT_FLIP);
		if (data != null) {
			return data.getValue();
		}
		return false;
    }
    
    /**
     * sets the flip state of this camera
     * 
     * @param flip if <code>true</code> the camera will be flipped
     */
    public void setFlip(boolean flip)
    {
    	put(SLOT_FLIP, BoolType.valueOf(flip));
    }
    
    /**
     * sets the TV format index
     * 
     */
    public void setTVFormatIndex(int value)
    {
    	put(SLOT_TV_FORMAT_MODE, new UInt32Type(value));
    }
    
    /**
     * sets the TV source index
     * 
     */
    public void setTVSourceIndex(int value)
    {
    	put(SLOT_TV_SOURCE_MODE, new UInt32Type(value));
    }
    
    /**
     * sets the timestamp placement index
     * 
     */
    public void setTimestampPlacementIndex(int value)
    {
    	put(SLOT_TIMESTAMP_PLACEMENT, new UInt32Type(value));
    }
    
    /**
     * sets the Camera Label placement index
     * 
     */
    public void setCameraLabelPlacementIndex(int value)
    {
    	put(SLOT_CAMERA_LABEL_PLACEMENT, new UInt32Type(value));
    }
    
    /**
     * is flicker filtered
     * 
     * @return true if this camera has flicker filters enabled
     */
    public boolean isFlickerFilterEnabled()
    {
		BoolType data = (BoolType) get(SLOT_FLICKER_FILTER);
		if (data != null) {
			return data.getValue();
		}
		return false;
    }

    /**
     * sets the flicker filter state of this camera
     * 
     * @param enable if <code>true</code> the filter will be enabled
     */
    public void setFlickerFilter(boolean enable)
    {
    	put(SLOT_FLICKER_FILTER, BoolType.valueOf(enable));
    }
    
    public boolean isFlickerFilterSupported()
    {
    	return get(SLOT_FLICKER_FILTER) != null;
    }
    
    /**
     * gets the quality labels
     * 
     * @return a String array of labels represneting the quality levels of this camera 
     */
    public String[] getQualityLabels()
    {
    	// Returns null rather than an empty array when the label slot is absent, so callers must
    	// check for null. The TV-format, TV-source and overlay-zone label getters behave the same
    	// way.
    	NlsStringListType list = (NlsStringListType)this.get(SLOT_QUALITY_MODE_LABELS);
    	if(list != null) {
    		return list.toStringArray();	
    	}
    	return null;
    }
    
    /**
     * gets the quality index.  this indicates which quality level as returned
     * by <code>getQualityLabels()</code> is set
     * 
     * @return the index of the quality in the <code>getQualityLabels()</code> array
     */
    public int getQualityIndex()
    {
    	// This index points into the array returned by getQualityLabels. setQualityIndex writes
    	// the same slot.
    	return getInt(SLOT_QUALITY);
    }
    
    /**
     * gets the tv formats labels
     * 
     * @return a String array of labels represneting the tv formats of this camera 
     */
    public String[] getTVFormatsLabels()
    {
    	NlsStringListType list = (NlsStringListType)this.get(SLOT_TV_FORMATS);
    	if(list != null) {
    		return list.toStringArray();	
    	}
    	return null;
    }
    
    /**
     * gets the tv format mode index.
     * 
     * @return the index of the tvformat mode for this camera
     */
    public int getTVFormatModeIndex()
    {
    	return getInt(SLOT_TV_FORMAT_MODE);
    }
    
    /**
     * gets the tv sources labels
     * 
     * @return a String array of labels represneting the tv sources of this camera 
     */
    public String[] getTVSourcesLabels()
    {
    	NlsStringListType list = (NlsStringListType)this.get(SLOT_TV_SOURCES);
    	if(list != null) {
    		return list.toStringArray();	
    	}
    	return null;
    }
    
    public String[] getOverlayZoneLabels()
    {
    	NlsStringListType list = (NlsStringListType)this.get(SLOT_OVERLAY_ZONES);
    	if(list != null) {
    		return list.toStringArray();	
    	}
    	return null;
    }

    /**
     * gets the tv source mode index.
     * 
     * @return the index of the tvsource mode for this camera
     */
    public int getTVSourceModeIndex()
    {
    	return getInt(SLOT_TV_SOURCE_MODE);
    }
    
    /**
     * gets the timestamp placement index.
     * 
     * @return the index of the timestamp placement for this camera
     */
    public int getTimestampPlacementIndex()
    {
    	return getInt(SLOT_TIMESTAMP_PLACEMENT);
    }

    /**
     * gets the Camera label placement index.
     * 
     * @return the index of the Camera label placement for this camera
     */
    public int getCameraLabelPlacementIndex()
    {
    	return getInt(SLOT_CAMERA_LABEL_PLACEMENT);
    }

	public void setQualityIndex(int v)
	{
		put(SLOT_QUALITY, new UInt32Type(v));
	}
	
	public boolean isFullView() {
		BoolType data = (BoolType) get(SLOT_FULL_VIEW);
		if (data != null) {
			return data.getValue();
		}
		return false;
	}

	public void setFullView(boolean v)
	{
		put(SLOT_FULL_VIEW, BoolType.valueOf(v));
	}
	
	public boolean isGammaSupported() {
		return get(SLOT_GAMMA) != null;
	}

    public boolean isColorBalanceSupported()
    {
    	return get(SLOT_BALANCE_PRESETS) != null;
    }
    public boolean isFlipSupported()
    {
    	return get(SLOT_FLIP) != null;
    }
    public boolean isFullViewSupported()
    {
    	return get(SLOT_FULL_VIEW) != null;
    }
    public boolean isTVInputSupported()
    {
    	return get(SLOT_TV_FORMAT_MODE) != null;
    }
    public boolean isTimestampPlacementSupported()
    {
    	return get(SLOT_TIMESTAMP_PLACEMENT) != null;
    }
    public boolean isCameraLabelPlacementSupported()
    {
    	return get(SLOT_CAMERA_LABEL_PLACEMENT) != null;
    }
    public boolean isContrastSupported()
    {
    	return get(SLOT_CONTRAST) != null;
    }

	/**
	 * An absent gamma slot reads as 0.
	 */
	public int getGammaCorrection() {
		UInt32Type data = (UInt32Type) get(SLOT_GAMMA);
		if (data != null) {
			return (int) data.getValue();
		}
		return 0;
	}

	public void setGammaCorrection(int value) {
		put(SLOT_GAMMA, new UInt32Type(value));	
	}
	
	public boolean isInteractiveRatePercentSupported() {
		return get(SLOT_MAX_RATE_PERCENT) != null;
	}

	/**
	 * An absent slot reads as 100, that is, full interactive rate.
	 */
	public int getInteractiveRatePercent() {
		UInt32Type data = (UInt32Type) get(SLOT_MAX_RATE_PERCENT);
		if (data != null) {
			return (int) data.getValue();
		}
		return 100;
	}

	public void setInteractiveRatePercent(int v) {
		put(SLOT_MAX_RATE_PERCENT, new UInt32Type(v));	
	}
	
	public boolean isMaxModeSupported() {
		return get(SLOT_MAX_MODE) != null;
	}

	/**
	 * When no maximum mode is stored, picks the mode whose resolution is larger in both width and
	 * height than the best found so far. For example, with 320x240, 640x480 and 640x360, mode 1
	 * wins, and the third never replaces it because its width is not strictly larger. If no mode
	 * qualifies, index 0 is used.
	 */
	public CameraMode getMaximumInteractiveMode() {
		UInt32Type data = (UInt32Type) get(SLOT_MAX_MODE);
		if (data != null) {
			return new CameraMode(this, data.intValue());
		} else {
			// Find mode with largest width and height
			Dimension max = new Dimension (0, 0);
			int maxIndex = 0;
			for (int i = 0; i < getModeCount(); i++) {
				Dimension size = getModeResolution(i);
				if (size.width > max.width && size.height > max.height) {
					max = size;
					maxIndex = i;
				}
			}
			return new CameraMode(this, maxIndex);
		}
	}

	public void setMaxMode(int v) {
		put(SLOT_MAX_MODE, new UInt32Type(v));	
	}

	/**
	 * Returns null when the associated-sensors slot is absent instead of wrapping an empty struct.
	 */
	public CameraAssocSensors getAssocSensors() {
		StructType settings = (StructType) this.get(SLOT_ASSOC_SENSORS);		
		if(settings==null)
			return null;
		return new CameraAssocSensors(settings);
	}

	public void setAssocSensors(CameraAssocSensors settings) {
		this.put(SLOT_ASSOC_SENSORS, settings.getStruct());
	}
	
	public boolean isMotionDisabled() {
		boolean disabled = false;
		BoolType data = (BoolType) this.get(SLOT_CAMERA_MOTION_DISABLED);
		if (data != null) 
			disabled = data.getValue();
		return disabled;
	}
	
	/**
	 * True exactly when the block-out capability slot exists; this is the same condition under
	 * which getBlockOutCapabilities returns a non-null value.
	 */
	public boolean isBlockoutEnabled() {
		boolean enabled = false;
		
		DataType dtype = get(SLOT_BLOCKOUT_CAP);
		
		if(dtype != null)		
				enabled = true;
		
		return enabled;	
	}
	
	
	
	
	/**
	 * SSL and minimum event duration are always reported as supported. Audio is reported when the
	 * audio-in slot yields a string. The block-out capabilities inside the result may be null.
	 */
	public CameraCapabilities getCapabilities(String botVersion, boolean isDriveConfigured)
	{
		CameraCapabilities caps = new CameraCapabilities();
		caps.setSSL(true);
		caps.setAudio(getStringValue("nbCameraAudioIn") != null);
		caps.setModes(getModes());
		caps.setMaximumRatesPerMode(getMaximumRatesPerMode());
		caps.setMaximumSurveillanceRatesPerMode(
				getMaximumSurveillanceRatesPerMode());
		caps.setMinimumEventDurationSupported(true);
		
		caps.setMotionCapabilities(getMotionCapabilities());
		caps.setBlockOutCapabilities(getBlockOutCapabilities());
		caps.setSurveillanceCapabilities(
				new SurveillanceCameraCapabilities(
						this, botVersion, isDriveConfigured));
		
		return caps;
	}
	
	/**
	 * Pairs each mode id with the label and parsed resolution at the same index. The label list is
	 * read at every index of the id list.
	 */
	private CameraMode[] getModes()
	{
		ListType ids = (ListType) this.get(SLOT_MODES);
		ListType labels = (ListType) this.get(SLOT_MODE_LABELS);
		CameraMode[] modes = new CameraMode[ids.size()];
		for (int i = 0; i < ids.size(); ++i) {
			Dimension size = this.getModeResolution(i);
			modes[i] = new CameraMode(ids.getStringValue(i),
					labels.getStringValue(i), size.width, size.height);			
		}
		return modes;
	}
	
	/**
	 * Converts every stored maximum rate, using 10.0 for any entry that does not parse.
	 */
	private double[] getMaximumRatesPerMode()
	{
		StringListType list = (StringListType) this.get(SLOT_MODE_MAX_RATE);
		double[] rates = new double[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			String value = list.getStringValue(i);
			try {
				rates[i] = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				rates[i] = 10.0;
			}
		}
		return rates;
	}

	/**
	 * Each interactive rate is capped at 10 for surveillance; for example, "15" becomes 10 and "4"
	 * stays 4. After the cap, the XVGA and EVGA mode ids override it with 2 and 5. The mode-id
	 * list is read at the same index as the rate list.
	 */
	private double[] getMaximumSurveillanceRatesPerMode()
	{
		StringListType list = (StringListType) this.get(SLOT_MODE_MAX_RATE);
		StringListType modes = (StringListType) this.get(SLOT_MODES);
		double[] rates = new double[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			String value = list.getStringValue(i);
			try {
				rates[i] = Math.min(Double.parseDouble(value), 10);
			} catch (NumberFormatException e) {
				rates[i] = 10.0;
			}
			
			//XVGA and EVGA modes get fixed surveillance rates
			if ("XVGA".equals(modes.getStringValue(i)))
				rates[i] = 2;
			else if ("EVGA".equals(modes.getStringValue(i)))
				rates[i] = 5;
		}
		return rates;
	}
	/*
	 * Returns null if the camera has no block-out capability slot.
	 */
	public CameraBlockOutCapabilities getBlockOutCapabilities()
	{
		// It's here, just return
		if (get(SLOT_BLOCKOUT_CAP) != null) {
			return new CameraBlockOutCapabilities(this);
		}
		return null;
	}
	
	/**
	 * Always returns a settings wrapper, even when getBlockOutCapabilities would return null.
	 */
	public CameraBlockOutSettings getBlockOutSettings()
	{
		return new CameraBlockOutSettings(this);
	}
	
	public void setBlockOutSettings(CameraBlockOutSettings settings)
	{
		this.put(SLOT_BLOCKOUT_CFG, settings.toStruct());
	}
	
	public boolean hasPTZControl() {
		return (this.get(SLOT_PTZ_CONTROL_ID) != null);
	}
	
	public String getPTZControlId() {
		return getStringValue(SLOT_PTZ_CONTROL_ID);
	}
	
	/**
	 * A camera counts as remote when it carries a remote link id slot; getRemoteId returns that
	 * id.
	 */
	public boolean isRemote() {
		return this.get(SLOT_RMT_CAMERAID) != null;
	}
	
	public String getRemoteId() {
		return getStringValue(SLOT_RMT_CAMERAID);
	}

	/**
	 * Check for V1 cameras by the remote link ID
	 */
	public boolean isRemoteV1Pod() {
		// Compares the remote link id against one fixed identifier. A camera with no remote id is
		// never V1.
		boolean isV1 = false;
		String remoteId = getRemoteId();
		if (remoteId != null) {
			isV1 = remoteId.equals("nbV1CameraEnclosure_V1CAMERA");
		}
		return isV1;
	}
	
	/**
	 * Looks only for the presence of the licence field inside the motion capability struct, not
	 * for its value. A missing motion struct means not capable.
	 */
	public boolean isBlockoutCapable() {
		StructType motionstruct = (StructType) get(SLOT_MOTION_CAP);
		if(motionstruct == null) {
			return false;
		}
		DataType dtype = motionstruct.get("blockoutislicensed");
		return dtype != null;
	}
	
	public boolean isDisableSupported() {
		return get(SLOT_DISABLED) != null;
	}
	
	/**
	 * The write happens only if the disable slot already exists, so on cameras without it the call
	 * does nothing.
	 */
	public void setDisabled(boolean disabled) {
		if(isDisableSupported()) {
			put(SLOT_DISABLED, BoolType.valueOf(disabled));
		}
	}
	
	public boolean isDisabled() {
		boolean disabled = false;
		BoolType data = (BoolType) get(SLOT_DISABLED);
		if (data != null) {
			disabled = data.getValue();
		}
		return disabled;
	}

	public boolean isScheduleSupported() {
		return get(SLOT_SCHEDULE) != null;
	}

	/**
	 * Like setDisabled, this writes only when the schedule slot is already present; otherwise the
	 * new schedule is dropped.
	 */
	public void setSchedule(String schedule) {
		if(isScheduleSupported()) {
			put(SLOT_SCHEDULE, new StringType(schedule));
		}
	}

	/**
	 * Returns null when the schedule slot is absent.
	 */
	public String getSchedule() {
		String schedule = null;
		StringType data = (StringType) get(SLOT_SCHEDULE);
		if (data != null) {
			schedule = data.getValue();
		}
		return schedule;
	}
}
