package com.calvator.util;

import com.jcraft.jorbis.JOrbisException;
import com.jcraft.jorbis.VorbisFile;

import java.io.File;
import java.io.IOException;

public abstract class OggUtils
{
   
/**
 * This will return the duration of an Ogg Vorbis audio stream in milliseconds.
 * It will not modify the input stream in any way...
 * Returns -1 if the data cannot be parsed.
 */
   public static int getDuration(byte buf[])
   {
      File tmp = null;
      try
      {
         // JOrbis gives the total time only for a stream it can seek in, which is a file.
         tmp = File.createTempFile("duration", ".ogg");
         FileUtils.writeContents(tmp, buf);
         // The duration in seconds from time_total is turned into whole milliseconds and
         // truncated.
         VorbisFile file = new VorbisFile(tmp.getPath());

         return (int)(file.time_total(-1)*1000);
      }
      catch (JOrbisException ex)
      {
         return -1;
      }
      catch (IOException ex)
      {
         return -1;
      }
      finally
      {
         if (tmp != null)
            tmp.delete();
      }
   }
}
