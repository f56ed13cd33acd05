/*
 * Collects slot-level writes for an Owl enclosure and its camera: each setter changes the
 * enclosure, camera or audio object and then adds that object with the named slot to the write
 * set. The two-argument constructor records the enclosure and camera and queues their labels; the
 * camera and enclosure setters use those fields, so they need that constructor or applyToNewOwl
 * first. applyToNewOwl moves the label and interactive rate onto another camera and enclosure and
 * makes them the targets, and cloneRequester rebuilds a requester for another host from the
 * current targets.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.Severity;
import com.calvator.parser.variable.CameraAssocSensors;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbAudioOut;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;

/**
 * Handles setting variables for an Owl on one unit.
 */
public class OwlWriteRequester extends MassConfigWriteRequester
{
    /**
     * Enclosure for this object
     */
    private NbEnclosure enclosure;

    /**
     * NbCamera for this object
     */
    private NbCamera camera;

    /**
     * Constructor
     */
    public OwlWriteRequester( Host host, NbEnclosure enc, NbCamera cam )
    {
        super( host );
        // Only the nbLabel slot of each is queued here; other slots are queued by their setters.
        getVariableWrite().add( enc, "nbLabel" );
        getVariableWrite().add( cam, "nbLabel" );
        enclosure = enc;
        camera = cam;
    }

    /**
     * Constructor
     */
    public OwlWriteRequester( Host host )
    {
        super( host );
    }

    /**
     * setAudioIn
     */
    public void setAudioIn( NbAudioIn audio )
    {
        getVariableWrite().add( audio, "nbLabel" );
        // Only write the enable settings the audio input supports.
        if ( audio.isEnableSupported() )
        {
            getVariableWrite().add( audio, "nbAudioIntEnable" );
            // Checked only inside the enable test, so an input without enable support never writes
            // nbAudioIntEnableOnAlarm even if it reports on-alarm support.
            if ( audio.isEnableOnAlarmSupported() )
                getVariableWrite().add( audio, "nbAudioIntEnableOnAlarm" );
        }
    }

    /**
     * setAudioOut
     */
    public void setAudioOut( NbAudioOut audio )
    {
        getVariableWrite().add( audio, "nbLabel" );
    }

    /**
     * setInteractiveRatePercent
     */
    public void setInteractiveRatePercent( int v )
    {
        // Uses the camera field, which only the enclosure-and-camera constructor or applyToNewOwl
        // sets.
        camera.setInteractiveRatePercent( v );
        getVariableWrite().add( camera, "nbCameraMaxIntPct" );
    }

    /**
     * setMaxMode
     */
    public void setMaxMode( int modeIndex )
    {
        camera.setMaxMode( modeIndex );
        getVariableWrite().add( camera, "nbCameraMaxIntMode" );
    }

    /**
     * setUnplugSeverity
     */
    public void setUnplugSeverity( Severity sev )
    {
        // Uses the enclosure field, set only by the enclosure-and-camera constructor or
        // applyToNewOwl.
        enclosure.setUnplugSeverity( sev );
        getVariableWrite().add( enclosure, "nbEncUnplugSev" );
    }

    /**
     * setUnplugProfile
     */
    public void setUnplugProfile( String profileId )
    {
        enclosure.setUnplugProfile( profileId );
        getVariableWrite().add( enclosure, "nbEncUnplugProfile" );
    }

    /**
     * setDisabled
     */
    public void setDisabled( boolean disabled )
    {
        camera.setDisabled( disabled );
        getVariableWrite().add( camera, "nbCameraDisable" );
    }

    /**
     * setSchedule
     */
    public void setSchedule( String schedule )
    {
        // A null schedule queues nothing and leaves the camera's schedule unchanged.
        if ( schedule != null )
        {
            camera.setSchedule( schedule );
            getVariableWrite().add( camera, "nbCameraDisableSched" );
        }
    }
    
    /**
     * setAssocSensors
     * 
     * This setting is NEVER given the PostedIn attribute!!!
     */
    public void setAssocSensors( CameraAssocSensors cameraAssocSensors )
    {
        // Do NOT call setPostedIn!!!
        camera.setAssocSensors( cameraAssocSensors );
        getVariableWrite().add( camera, "nbCameraAssocSensors" );
    }

    /**
     * applyToNewOwl
     */
    public void applyToNewOwl( NbCamera cam, NbEnclosure owl )
    {
        // Copies labels from the current camera and enclosure, so both fields must already be set.
        String cameraLabel = camera.getLabel();
        cam.setLabel( cameraLabel );
        String encLabel = enclosure.getLabel();
        owl.setLabel( encLabel );
        // Runs before the new label slots are queued so those additions are not cleared; only the
        // labels and, when set, the interactive rate are queued here for the new camera and
        // enclosure.
        _varWrite.clearMetaAddList();
        getVariableWrite().add( cam, "nbLabel" );
        getVariableWrite().add( owl, "nbLabel" );
        // The rate is copied only when the old camera holds an nbCameraMaxIntPct value, so an
        // unset rate is not written to the new camera.
        if ( camera.get( "nbCameraMaxIntPct" ) != null )
        {
            cam.setInteractiveRatePercent( camera.getInteractiveRatePercent() );
            getVariableWrite().add( cam, "nbCameraMaxIntPct" );
        }
        // Later setters and cloneRequester now act on the new camera and enclosure.
        enclosure = owl;
        camera = cam;
    }

    /**
     * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
     */
    public MassConfigWriteRequester cloneRequester( Host host )
    {
        OwlWriteRequester retval;

        // Without an enclosure the clone uses the host-only constructor and copies no queued
        // writes; with one it gets the same enclosure and camera but only their label writes, not
        // other queued slots.
        if ( enclosure != null )
            retval = new OwlWriteRequester( host, enclosure, camera );
        else
            retval = new OwlWriteRequester( host );

        return retval;
    }
}
