package com.calvator.util;

import com.jcraft.jorbis.JOrbisException;
import com.jcraft.jorbis.VorbisFile;

public abstract class OggUtils
{
   
/**
 * This will return the duration of an Ogg Vorbis audio stream in milliseconds.
 * It will not modify the input stream in any way...
 * Returns -1 if the data cannot be parsed.
 */
   public static int getDuration(byte buf[])
   {
      try
      {
         // The duration in seconds from time_total is turned into whole milliseconds and
         // truncated.
         VorbisFile file = new VorbisFile(buf);

         return (int)(file.time_total(-1)*1000);
      }
      catch (JOrbisException ex)
      {
         return -1;
      }
   }
}
