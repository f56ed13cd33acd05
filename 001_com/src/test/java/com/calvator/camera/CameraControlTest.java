package com.calvator.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavik.Velocity;

import org.junit.jupiter.api.Test;

import standin.camera.CameraStandIn;

class CameraControlTest
{
	/** A pan to the left reaches the camera, given as host:port, which then stays where the stop leaves it. */
	@Test
	void panLeftTurnsTheCameraUntilStopped() throws Exception
	{
		CameraStandIn camera = new CameraStandIn();
		camera.start(0);
		try
		{
			CameraControl control = new CameraControl("127.0.0.1:80", camera.getPort());
			control.cameraPanTiltCommand(CameraControl.PTZ_LEFT);
			Thread.sleep(200);
			control.cameraPanTiltCommand(CameraControl.PTZ_STOP);

			Velocity position = control.positioningControlClient1.getPosition();
			int pan = position.getRotation().getX();
			assertTrue(pan <= -12000 / 5, "pan " + pan);
			Thread.sleep(100);
			assertEquals(pan, control.positioningControlClient1.getPosition().getRotation().getX());
			assertEquals(0, position.getRotation().getY());
		}
		finally
		{
			camera.stop();
		}
	}
}
