package com.calvator.movie;

/**
 * Callback for audio events raised during playback.
 */
public interface PlayAudioListener
{
  /**
   * Notifies listener of audio events.
   */
  public void playAudioEvent(AudioEvent e);
}
