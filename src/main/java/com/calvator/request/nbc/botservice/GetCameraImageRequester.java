/*
 * Fetches one image from a camera on a bot and hands its timestamp and bytes to a Callback. The
 * three constructors narrow down to a bot id, a camera uid and a mode string, which
 * decorateHttpHints sends. handleHttpResult decodes an 8-byte time and a 4-byte length, followed
 * by that many image bytes.
 */
package com.calvator.request.nbc.botservice;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.DataInputStream;
import java.io.IOException;

public class GetCameraImageRequester
   extends AbstractServerRequester
{
   static public interface Callback {
      void processCameraImage(long timestamp, byte[] bytes);
   }

   public GetCameraImageRequester(
      Host host, NbCamera camera, Callback callback
   )
   {
      // With no mode given, the camera's own capture-settings mode is used.
      this(
         host, camera, camera.getCaptureSettings().getMode(), callback
      );
   }

   public GetCameraImageRequester(
      Host host, NbCamera camera, int mode, Callback callback
   )
   {
      // The camera's getMode turns the integer mode into the string sent to the server.
      this(
         host, camera.getId(), camera.getMode(mode), callback
      );
   }

   public GetCameraImageRequester(
      Host host, String uid, String mode, Callback callback
   )
   {
      super("/nbc/bot/getCameraImage");
      _botId = host.getBotId();
      _cameraUid = uid;
      _cameraMode = mode;
      _callback = callback;
   }

   protected void handleHttpResult(HttpResult hr)
      throws IOException
   {
      DataInputStream dis = new DataInputStream(hr.getInputStream());
      long time = dis.readLong();
      int length = dis.readInt();
      byte[] bytes = new byte[length];
      // A zero length skips the read and passes an empty array to the callback.
      if (length > 0) {dis.readFully(bytes);}
      _callback.processCameraImage(time, bytes);
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      hh.addParameter("nbDeviceID", _botId);
      hh.addParameter("cameraUid", _cameraUid);
      hh.addParameter("cameraMode", _cameraMode);
      return(hh);
   }

   private String _botId;
   private String _cameraUid;
   private String _cameraMode;
   private Callback _callback;
}
