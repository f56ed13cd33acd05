/*
 * Gathers what a camera can do: feature flags, the list of capture modes with a parallel array of
 * maximum capture rates and one of maximum surveillance rates, and nested motion, surveillance and
 * block-out capability objects. Rate queries find a mode's position in the modes array and read
 * the rate array at that same position, then expand that maximum into selectable rates through
 * CameraRate.getByFps. Modes and both rate arrays must therefore be set in matching order before
 * any rate query is made.
 */
package com.calvator.camera;

import java.util.Arrays;

/** <code>CameraCapabilities</code> is a container for storing the physical properties
 * and operating limits of the camera inside the device.  
 */
public class CameraCapabilities {

    private boolean _ssl;
    private boolean _audio;
    private CameraMode[] _modes;
    /**
     * Entry i is the maximum frames per second for _modes[i]; _maxSurvRatePerMode follows the same
     * layout.
     */
    private double [] _maxRatePerMode;
    private double [] _maxSurvRatePerMode;
    private boolean _minEventDuration;
    private CameraMotionCapabilities _motion;
    private SurveillanceCameraCapabilities _surveillance;
    private CameraBlockOutCapabilities _blockOut;

    public CameraCapabilities() {
    }

    public boolean isSSL() {
        return _ssl;
    }

    public void setSSL (boolean s) {
        _ssl = s;
    }

    public boolean isAudio() {
        return _audio;
    }

    public void setAudio (boolean v) {
        _audio = v;
    }

    public CameraMode[] getModes() {
        return _modes;
    }

    public void setModes (CameraMode[] m) {
        _modes = m;
    }

    public CameraRate[] getRates(CameraMode mode) {
        return getRates(mode, _maxRatePerMode);
    }

    public void setMaximumRatesPerMode(double[] rates) {
        _maxRatePerMode = rates;
    }

    public CameraRate[] getSurveillanceRates(CameraMode mode) {
        return getRates(mode, _maxSurvRatePerMode);
    }

    public void setMaximumSurveillanceRatesPerMode(double[] rates) {
        _maxSurvRatePerMode = rates;
    }

    /**
     * Searches the modes in order and stops at the first one that equals the given mode, which
     * means the first with the same resolution. For example, a maximum of 15.0 gives a minimum
     * interval of (int)(1000/15) = 66, so getByFps returns the 15 intervals from 30000 ms down to
     * 66 ms. A mode that is not in the list yields an empty array.
     */
    private CameraRate[] getRates(CameraMode mode, double [] maxRatePerMode) {
        for (int i = 0; i < _modes.length; i++) {
            if (_modes[i].equals (mode)) {
                return CameraRate.getByFps (maxRatePerMode [i]);
            }
        }
        return new CameraRate[0];
    }

    public CameraMotionCapabilities getMotionCapabilities() {
        return _motion;
    }

    public void setMotionCapabilities (CameraMotionCapabilities motion) {
        _motion = motion;
    }

    public CameraBlockOutCapabilities getBlockOutCapabilities() {
        return _blockOut;
    }

    public void setBlockOutCapabilities (CameraBlockOutCapabilities blockOut) {
        _blockOut = blockOut;
    }

    public SurveillanceCameraCapabilities getSurveillanceCapabilities() {
        return _surveillance;
    }

    public void setSurveillanceCapabilities(SurveillanceCameraCapabilities v) {
        _surveillance = v;
    }

    public boolean isMinimumEventDurationSupported() {
        return _minEventDuration;
    }

    public void setMinimumEventDurationSupported (boolean v) {
        _minEventDuration = v;
    }

    /**
     * SSL, the block-out and surveillance capabilities, and the maximum capture rates are not
     * compared. This object's motion capabilities must be non-null, because their equals is called
     * on them.
     */
    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        CameraCapabilities other = (CameraCapabilities) obj;
        boolean equal = true;

        equal = equal && isAudio() == other.isAudio();
        equal = equal && isMinimumEventDurationSupported() == other.isMinimumEventDurationSupported();
        equal = equal && getMotionCapabilities().equals (other.getMotionCapabilities());
        equal = equal && Arrays.equals (getModes(), other.getModes());
        equal = equal && Arrays.equals (_maxSurvRatePerMode, other._maxSurvRatePerMode);
        return equal;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append ("ssl = ").append (isSSL()).append ("; ")
            .append ("audio = ").append (isAudio()).append ("; ")
            .append ("minimum event duration = ").append (isMinimumEventDurationSupported()).append ("; ")
            .append ("motion = [").append (getMotionCapabilities()).append ("]; ")
            .append ("modes = ").append (Arrays.asList (getModes())).append ("; ")
            .append ("rates = ").append (toString (_maxRatePerMode)).append ("; ")
            .append ("surveillance rates = ").append (toString (_maxSurvRatePerMode)).append ("; ");
        return buf.toString();
    }

    /**
     * Joins the values with ", " inside brackets, for example [30.0, 15.0]; an empty array gives
     * "[]".
     */
    private String toString (double [] values) {
        StringBuffer buf = new StringBuffer();

        buf.append ("[");
        for (int i = 0; i < values.length; i++) {
            buf.append (values [i]);
            if (i < values.length - 1) {
                buf.append (", ");
            }
        }
        buf.append ("]");
        return buf.toString();
    }
}
