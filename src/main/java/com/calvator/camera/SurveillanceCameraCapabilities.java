/*
 * Works out a camera's surveillance capabilities from its "nbCameraSurveilCap" struct, a software
 * version string and whether a drive is configured. Supported and signing come from the struct and
 * default to true and false when the struct is absent. This constructor always sets minimum event
 * duration support to true. Local recording and multi-post both require a configured drive and a
 * version of at least 2.6.0, so after this constructor the two flags always hold the same value.
 * The no-argument constructor leaves every flag false.
 */
package com.calvator.camera;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;
import com.calvator.util.NBVersion;

public class SurveillanceCameraCapabilities {

    private static final String SLOT_SURVEIL_CAP = "nbCameraSurveilCap";
    private static final String FIELD_SUPPORTED = "supported";
    private static final String FIELD_SIGNING = "digsigsup";

    private boolean _supported;
    private boolean _signing;
    private boolean _isMinEventDurationSupported;
    private boolean _isLocalRecordSupported;
    private boolean _isMultiPostSupported;

    public SurveillanceCameraCapabilities() {
    }

    public SurveillanceCameraCapabilities (NbCamera camera, String botVersion, boolean isDriveConfigured) {
        StructType struct = (StructType) camera.get (SLOT_SURVEIL_CAP);
        /// if SLOT_SURVEIL_CAP is absent, assume supported = true; signing = false
        if (struct != null) {
            setSupported (struct.getBoolean (FIELD_SUPPORTED));
            setSigningSupported (struct.getBoolean (FIELD_SIGNING));
        }
        else {
            setSupported (true);
            setSigningSupported (false);
        }
        
        setMinimumEventDurationSupported (true);
        // The version string is parsed once and compared against the same 2.6.0 threshold for both
        // flags; the drive test comes first in each expression.
        NBVersion version = new NBVersion (botVersion);
        setLocalRecordSupported (isDriveConfigured 
            && version.compareTo (new NBVersion ("2.6.0")) >= 0);
        setMultiPostSupported (isDriveConfigured 
            && version.compareTo (new NBVersion ("2.6.0")) >= 0);
    }

    public boolean isSupported() {
        return _supported;
    }

    public void setSupported (boolean v) {
        _supported = v;
    }

    public boolean isSigningSupported() {
        return _signing;
    }

    public void setSigningSupported (boolean v) {
        _signing = v;
    }

    public boolean isMinimumEventDurationSupported() {
        return _isMinEventDurationSupported;
    }

    public void setMinimumEventDurationSupported (boolean v) {
        _isMinEventDurationSupported = v;
    }
    
    public boolean isLocalRecordSupported() {
        return _isLocalRecordSupported;
    }

    public void setLocalRecordSupported (boolean v) {
        _isLocalRecordSupported = v;
    }
    
    public void setMultiPostSupported (boolean v) {
        _isMultiPostSupported = v;
    }

    public boolean isMultiPostSuppported() {
        return _isMultiPostSupported;
    }

    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        SurveillanceCameraCapabilities other = (SurveillanceCameraCapabilities) obj;
        // Local recording and multi-post support are not compared, and toString leaves them out as
        // well.
        return isSupported() == other.isSupported()
            && isSigningSupported() == other.isSigningSupported()
            && isMinimumEventDurationSupported() == other.isMinimumEventDurationSupported();
    }

    public String toString() {
        return "supported = " + isSupported()
            + "; signing = " + isSigningSupported()
            + "; minimum event supported = " + isMinimumEventDurationSupported();
    }
}
