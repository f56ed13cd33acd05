/*
 * Runs one variable query for a single enclosure's camera, plus the surveillance settings and
 * capture store state variables. The query XML comes from getXMLQuery, built around the enclosure
 * id. run calls the parent's run and, on success, caches the camera and the drive-configured flag.
 * The surveillance settings are instead looked up each time they are asked for.
 */
package com.calvator.surveillance.request.bot;

import com.apc.isxc.util.Host;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbSurveilSettings;
import com.calvator.request.VariableSetRequester;

/**
 * Requests the camera, surveillance settings and capture store state
 * variables of an enclosure.
 */
public class SurveillanceRequester extends VariableSetRequester
{
    // fields
    private String _encId;
    private NbCamera _camera;
    private boolean _isDriveConfigured;

    // construction
    public SurveillanceRequester(Host host, String enclosure)
    {
        super(host);
        _encId = enclosure;
        setIgnoreBadClassError(true);
    }

    // methods
    public NbCamera getSurveillanceCamera()
    {
        return (_camera);
    }

    public void run()
    {
        super.run();

        if (isSuccess())
        {
            // Left null when the request fails. getSurveillanceSettings checks for that before
            // use.
            _camera = getVariable(NbCamera.class);
            NbCaptureStoreState capture = getVariable(NbCaptureStoreState.class);
            // Without a capture store state variable, the drive flag keeps its false default.
            if (capture != null)
                _isDriveConfigured = capture.isConfiguredDrive();
        }
    }

    public NbSurveilSettings getSurveillanceAgentSettings()
    {
        return (getVariable(NbSurveilSettings.class));
    }

    public SurveillanceCameraSettings getSurveillanceSettings(String... nbcCorrelator)
    {
        // Gives null when no camera was found or run has not succeeded.
        NbCamera camera = getSurveillanceCamera();
        if (camera != null)
            return camera.getSurveillanceSettings(nbcCorrelator);
        else
            return null;
    }

    public boolean isDriveConfigured()
    {
        return (_isDriveConfigured);
    }

    protected String getXMLQuery()
    {
        // Only the camera query is narrowed, through its nbEncID metadata, to the enclosure id;
        // the settings and capture store queries carry no filter. The id is inserted as is,
        // without XML escaping.
        String retval = "<variable-query>" + "<result-filter><incmeta/></result-filter>"
                + "<type-class-query class=\"nbCamera\">"
                + "<metadata slotid=\"nbEncID\"><varid-val>" + _encId + "</varid-val></metadata>"
                + "</type-class-query>" + "<type-class-query class=\"nbSurveilSettings\"/>"
                + "<type-class-query class=\"nbCaptureStoreState\"/>" + "</variable-query>";
        return (retval);
    }
}
