package com.calvator.request.nbc;

/**
 * timestamp receives the captureTime given to FireRawFeedbackEvent.
 */
public interface RawFeedbackListener
{
  /**
   * Called with each received feedback buffer.
   */
  public void rawFeedbackReceived(NBCRequester who,  byte[] buf, long timestamp);
}
