/*
 * Callbacks for a streamed alert clip: pictures, signatures and audio, then completion.
 */
package com.calvator.request.nbc.alert;

public interface AlertClipListener {
   void pictureReceived(long capturetime, byte[] bytes);
   void signatureReceived(byte[] bytes);
   void audioReceived(long audiotime, byte[] bytes);
   void clipComplete();
}
