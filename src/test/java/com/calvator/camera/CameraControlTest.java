package com.calvator.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.parser.variable.NbUPnPStatus;
import com.meldavik.Velocity;

import java.io.ByteArrayInputStream;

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
			// The pan runs 200 ms before the stop. The assertion then needs pan <= -12000 / 5,
			// which is -2400.
			Thread.sleep(200);
			control.cameraPanTiltCommand(CameraControl.PTZ_STOP);

			Velocity position = control.positioningControlClient1.getPosition();
			int pan = position.getRotation().getX();
			assertTrue(pan <= -12000 / 5, "pan " + pan);
			// After a further 100 ms the pan must be unchanged, which shows the stop held.
			Thread.sleep(100);
			assertEquals(pan, control.positioningControlClient1.getPosition().getRotation().getX());
			assertEquals(0, position.getRotation().getY());
		}
		finally
		{
			camera.stop();
		}
	}

	/** An indented device description gives each field its own text, also a field that is the last child of its parent. */
	@Test
	void parseXMLKeepsFieldsOfAnIndentedDescription()
	{
		// The indentation puts whitespace text beside every element, and serialNumber is the last
		// child of device.
		String xml = "<root>\n <device>\n  <modelName>PTZ-1</modelName>\n  <serialNumber>SN42</serialNumber>\n </device>\n</root>\n";
		NbUPnPStatus status = new NbUPnPStatus();
		new CameraControl("127.0.0.1").parseXML(new ByteArrayInputStream(xml.getBytes()), status);
		assertEquals("PTZ-1", status.getModel());
		assertEquals("SN42", status.getSerialNumber());
	}
}
