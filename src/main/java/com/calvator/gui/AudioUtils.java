package com.calvator.gui;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Utility class for playing audio resources.
 */
public abstract class AudioUtils
{
  /**
   * Base names of files under /com/calvator/gui/sounds/, without ".wav". getAudioFiles returns this
   * array itself, so a caller that changes it changes the list for everyone.
   */
  private static final String AUDIO_FILES[] =
  {
    "arp",
    "bark",
    "beep1",
    "beep2",
    "beep3",
    "beep4",
    "beep5",
    "beep6",
    "beep7",
    "beep8",
    "beep9",
    "beep10",
    "beep11",
    "beep12",
    "beep13",
    "beep14",
    "boing",
    "chime1",
    "chime2",
    "cymbal",
    "drum",
    "error",
    "laugh",
    "oomph",
    "ring",
    "robotic",
    "sonar",
    "synth",
    "tenorsax",
    "towerclock",
    "voice1",
    "voice2",
    "whoosh"
  };

  private static final String ERROR = "/com/calvator/gui/sounds/error.wav";

  /**
   * Plays a generic error sound.
   */
  public static void error()
  {
    play(AudioUtils.class, ERROR);
  }

  /**
   * Returns the list of audio files.
   */
  public static String[] getAudioFiles()
  {
    return AUDIO_FILES;
  }

  /**
   * Plays the specified audio file.
   */
  public static void playAudioFile(String audioFile)
  {
    String resource = "/com/calvator/gui/sounds/" + audioFile + ".wav";

    play(AudioUtils.class, resource);
  }

  /**
   * Plays the specified audio resource.
   */
  public static void play(Class clazz, String resource)
  {
    // A resource starting with "/" is resolved from the classpath root, not from clazz's package.
    URL url = clazz.getResource(resource);
    // A missing resource falls back to a system beep, so an unknown name never throws.
    if (url != null)
    {
    	AudioClip clip = Applet.newAudioClip(url);
      clip.play();
    }
    else
    {
      // can't find audio file for error, use Toolkit
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
