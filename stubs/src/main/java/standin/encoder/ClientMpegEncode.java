/*
 * Stand-in for the client MPEG encoder program that the console runs by name from its working
 * directory (nbClientMpegEncode, started by the script of that name at the project's root), which
 * is outside code that can't be had. It reads the picture stream that
 * com.calvator.util.JpegToMpegProcessor writes to its standard input: "nbPixStr", the width and
 * the height, then per picture a time, a length and the JPEG bytes (little-endian numbers of 64 and
 * 32 bits), ended by a length of 0; and hands the pictures to ffmpeg, which writes the file.
 * Each picture becomes one frame, at 25 frames a second (MPEG-1 has no rate near a picture a second).
 *
 * Usage: nbClientMpegEncode QUALITY FORMAT CODEC OUTPUTFILE TEMPDIR  (e.g. 6 mpeg mpeg1video clip.mpg /tmp)
 */
package standin.encoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ClientMpegEncode
{
    public static void main(String[] args) throws Exception
    {
        DataInputStream in = new DataInputStream(new BufferedInputStream(System.in));
        byte[] magic = new byte[8];
        in.readFully(magic);
        if (!"nbPixStr".equals(new String(magic, "ISO-8859-1")))
        {
            throw new IOException("not a picture stream");
        }
        int width = u32(in);
        int height = u32(in);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
            "-f", "image2pipe", "-c:v", "mjpeg", "-framerate", "25", "-i", "-",
            "-f", args[1], "-c:v", args[2], "-q:v", args[0], "-s", width + "x" + height, args[3])
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream out = ffmpeg.getOutputStream())
        {
            for (;;)
            {
                in.readLong();	// the picture's time: one frame a picture
                int len = u32(in);
                if (len == 0)
                {
                    break;
                }
                byte[] jpeg = new byte[len];
                in.readFully(jpeg);
                out.write(jpeg);
            }
        }
        System.exit(ffmpeg.waitFor());
    }

    private static int u32(DataInputStream in) throws IOException
    {
        return Integer.reverseBytes(in.readInt());
    }
}
