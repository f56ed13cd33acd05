/*
 * Carries either an image or a failure for one camera, with the camera id as the event source. Any
 * event holding a non-null image counts as a success.
 */
package com.calvator.surveillance.util;

import java.util.EventObject;

public class CameraImageEvent extends EventObject
{
    private byte[] _image;
    private Throwable _throwable;
    private boolean _isRefresh;

    public CameraImageEvent(String cameraId, byte[] image)
    {
        this(cameraId, image, false);
    }

    /**
     * CameraPushJob sets isRefresh on the first frame read after each connection opens.
     */
    public CameraImageEvent(String cameraId, byte[] image, boolean isRefresh)
    {
        super(cameraId);
        _image = image;
        _isRefresh = isRefresh;
    }

    /**
     * Error events hold no image, so isSuccess is false. The throwable may itself be null, so a
     * failed event need not carry a cause.
     */
    public CameraImageEvent(String cameraId, Throwable throwable)
    {
        super(cameraId);
        _throwable = throwable;
    }

    public boolean isSuccess()
    {
        return (_image != null);
    }

    public Throwable getThrowable()
    {
        return (_throwable);
    }

    public String getCameraId()
    {
        return ((String) this.getSource());
    }

    public byte[] getImage()
    {
        return (_image);
    }
    
    public boolean isRefresh()
    {
        return (_isRefresh);
    }
}
