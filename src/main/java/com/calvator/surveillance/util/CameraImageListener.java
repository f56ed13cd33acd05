/*
 * Callback that receives each image or error event from a camera job.
 */
package com.calvator.surveillance.util;

import java.util.EventListener;

public interface CameraImageListener extends EventListener
{
    void cameraImageEvent(CameraImageEvent event);
}
