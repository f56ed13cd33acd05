/*
 * Fetches an alert clip over HTTP and passes its parts to an AlertClipListener as they are
 * decoded. The constructor stores the query values, and decorateHttpHints sends them as
 * parameters. handleHttpResult then parses the response as a token-framed binary stream. It calls
 * the listener once per picture, signature or audio block, then calls clipComplete.
 */
package com.calvator.request.nbc.alert;

import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.request.nbc.AbstractServerRequester;
import com.calvator.request.nbc.ServerDataTokens;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class AlertClipRequester 
   extends AbstractServerRequester
   implements ServerDataTokens
{
   public AlertClipRequester(
      String deviceId, long alertTime, long startTime, long stopTime,
      String alertGuid, String cameraId, AlertClipListener clipListener
   )
   {
      super("/nbc/alert/clip");
      _deviceId = deviceId;
      _alertTime = alertTime;
      _startTime = startTime; 
      _stopTime = stopTime;
      _alertGuid = alertGuid;
      _cameraId = cameraId;
      _clipListener = clipListener;
   }

   protected HttpHints decorateHttpHints(HttpHints hh)
      throws IOException
   {
      hh = super.decorateHttpHints(hh);
      hh.addParameter("nbDeviceID", _deviceId);
      hh.addParameter("time", Long.toString(_alertTime));
      hh.addParameter("start", Long.toString(_startTime));
      hh.addParameter("stop", Long.toString(_stopTime));      
      hh.addParameter("alertGuid", _alertGuid);      
      hh.addParameter("cameraId", _cameraId);      
      return(hh);
   }

   protected void handleHttpResult(HttpResult hr)
      throws IOException
   {
      DataInputStream dis;
      byte[] btoken;
      byte[] btoken2;
      byte[] bytes;
      long capturetime;
      int cb;
      
      dis = new DataInputStream(hr.getInputStream());

      // Every leading token is read into a buffer sized to TOKEN_BEGIN_IMAGE, so the other begin
      // tokens and TOKEN_END_INPUT can match only if they have that same length. The trailing
      // token of each block is read at TOKEN_END_IMAGE's length, and its contents are not checked.
      btoken = new byte[TOKEN_BEGIN_IMAGE.length];
      btoken2 = new byte[TOKEN_END_IMAGE.length];

      // With no listener the response is not read at all.
      if ((_clipListener!=null)
      &&  (dis!=null))
      {
         boolean readloop = true;
         while(readloop) {
            dis.readFully(btoken);
            if (Arrays.equals(btoken,TOKEN_BEGIN_IMAGE)) {
               // An image block is an 8-byte capture time, a 4-byte length cb, cb bytes of data,
               // then the end token; DataInputStream reads the numbers big-endian.
               capturetime = dis.readLong();
               cb = dis.readInt();
               bytes = new byte[cb];
               dis.readFully(bytes);
               dis.readFully(btoken2);
               _clipListener.pictureReceived(capturetime,bytes);
            } else if (Arrays.equals(btoken,TOKEN_BEGIN_SGNTR)) {
               // A signature block carries no timestamp, only the length and the data.
               cb = dis.readInt();
               bytes = new byte[cb];
               dis.readFully(bytes);              
               dis.readFully(btoken2);
               _clipListener.signatureReceived(bytes);
            } else if (Arrays.equals(btoken,TOKEN_BEGIN_AUDIO)) {
               capturetime = dis.readLong();
               cb = dis.readInt();
               bytes = new byte[cb];
               dis.readFully(bytes);
               dis.readFully(btoken2);
               _clipListener.audioReceived(capturetime,bytes);
            } else if (Arrays.equals(btoken,TOKEN_END_INPUT)) {
               dis.close();
               dis=null;
               readloop=false;
               _clipListener.clipComplete();
            }
         }
      }
   }

   private AlertClipListener _clipListener;
   private String _deviceId;
   private long _alertTime;
   private long _startTime;
   private long _stopTime;
   private String _alertGuid;
   private String _cameraId;
}
