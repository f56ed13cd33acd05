/*
 * Runs an external encoder program as a child process and streams images into its standard input
 * in a framed binary form. An eight-byte marker plus width and height is written once, then for
 * each image a little-endian 64-bit timestamp, a 32-bit length and the bytes. The stream ends with
 * a zero timestamp and a zero length. The encoded output comes back through the process's standard
 * output from getResultStream. Calls go execEncode, then addImageToStream repeatedly,
 * completeStream, and waitForCompletion. A write failure or cancelStream destroys the process,
 * after which adding images throws.
 */
package com.calvator.util;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JpegToMpegProcessor
{
    private static final String ENCODER_CMD = "nbEncodeMpeg";
    private static final byte[] HEADER =
        { 'n', 'b', 'P', 'i', 'x', 'S', 't', 'r' };
	
	public static int OUTPUT_FMT_MPEG1 = 1;
	public static int OUTPUT_FMT_MPEG4_ASF = 2;
	
	
	private int img_width;
	private int img_height;
	private Process process;
	private String[] cmdline;
	private int mpeg_quality;
	private int mpeg_fmt;
	private InputStream inputstr;
	private OutputStream outstr;
	private BufferedOutputStream outbufstr;
	private int pic_index=0;
	
	private File local_file;
	private String _home;
	
	private Dimension _clipDimension;
	
	/**
	 * Writes val as four bytes, least significant first; for example 640 (0x280) becomes 0x80,
	 * 0x02, 0x00, 0x00.
	 */
	static void outputU32( OutputStream out, int val ) throws IOException
    {
		int v;
		for(int i=0;i<4;i++)
        {
			v = (val>>(i*8)) & 0xff;
			out.write(v);
		}
	}
	/**
	 * Uses the same little-endian layout over eight bytes, for the per-image timestamp.
	 */
	static void outputS64(OutputStream out, long val) throws IOException {
		int v;
		for(int i=0;i<8;i++) {
			v = (int)((val>>(i*8)) & 0xffl);
			out.write(v);
		}
	}
	static void outputbuf(OutputStream out, byte[] b, int off, int len) throws IOException {
		out.write(b,off,len);
	}


	public JpegToMpegProcessor( int fmt, int width, int height, int quality,
	        String home ) throws IOException
    {
	    this( fmt, width, height, quality, home, null );
	}
	/**
	 * A width or height of -1 leaves the clip dimension unset, so execEncode must get the size
	 * from setClipDimension or it fails. A null outputFile selects the fixed encoder command;
	 * otherwise the OS-specific client script runs with the file's path as an argument.
	 */
	public JpegToMpegProcessor( int fmt, int width, int height, int quality,
            String home, File outputFile )  throws IOException
    {
		img_width = width;
		img_height = height;
		if( width != -1 && height != -1 )
        {
		    _clipDimension = new Dimension( width, height );
        }
		mpeg_fmt = fmt;
		mpeg_quality = quality;
		
		local_file = outputFile;
		_home = home;
	}
	
	public void setClipDimension( Dimension d )
	{
		_clipDimension = d;
	}
	
	public void execEncode() throws Exception
    {
	    // If either side is negative, both are replaced from the clip dimension.
	    if( img_width<0 || img_height<0 )
        {
	        if( _clipDimension == null )
            {
	            throw new Exception("width or height in encoder were not set!");
            }
	        else
            {
				img_width = _clipDimension.width;
				img_height = _clipDimension.height;
			}
	    }
	
		// Arguments are the program, quality, container, codec, then the output path only when a
		// file is given, and the temp directory last. For example, MPEG-1 with a file gives six
		// entries, with the path at index 4.
		int cmdlen = local_file != null ? 6 : 5;
		
		cmdline = new String[cmdlen];
		if (local_file == null) 
			cmdline[0] = _home + "/" + ENCODER_CMD;
		else
			cmdline[0] = _home + "/" + getClientEncoderScriptName();
		
		cmdline[1] = Integer.toString(mpeg_quality);
		if (mpeg_fmt == OUTPUT_FMT_MPEG1) 
        {
			cmdline[2] = "mpeg";
			cmdline[3] = "mpeg1video";
		}
		else if( mpeg_fmt == OUTPUT_FMT_MPEG4_ASF )
        {
			cmdline[2] = "asf";
			cmdline[3] = "msmpeg4";
		}
		if( local_file != null )
        {
			try
            {
				cmdline[4] = local_file.getCanonicalPath();
			}
            catch( IOException e )
            {
				throw e;
			}
		}				
		// the temp directory is always the last argument
		cmdline[cmdlen - 1] = System.getProperty( "java.io.tmpdir" );
			
		process = Runtime.getRuntime().exec(cmdline);
		// The child's error output is read and discarded on a daemon thread, so a full stderr pipe
		// cannot stall it and the reader never keeps the JVM alive.
		final InputStream errstr = process.getErrorStream();
		Thread errDrainer = new Thread()
        {
			public void run()
            {
				byte[] buf = new byte[1024];
				try
                {
					while( errstr.read( buf ) != -1 ) { }
				}
                catch( IOException e ) { }
				finally
                {
					try { errstr.close(); } catch( IOException e ) { }
				}
			}
		};
		errDrainer.setDaemon( true );
		errDrainer.start();
		inputstr = process.getInputStream();
		outstr = process.getOutputStream();
		outbufstr = new BufferedOutputStream(outstr);

	}
	
	private static String getClientEncoderScriptName()
	{
		String os = System.getProperty("os.name");

		os = os.toUpperCase();
		
		// Matches any os.name that starts with "windows", ignoring case.
		if (os.startsWith("WINDOWS"))
			return "nbcmpeg.bat";
		else
			return "nbClientMpegEncode";
	}

	public InputStream getResultStream() throws IOException
    {
		if( inputstr != null )
        {
			return inputstr;
		}
        else
        {
			throw new IOException( "Result stream not found" );
		}
	}
	
	public void addImageToStream( long utc_msec, byte[] bytes, int off, int len )
    throws IOException
    {
		try
        {
		    if( process == null )
            {
		        throw new IOException( "Process has already been destroyed." );
            }
			// The header with the frame size is written only before the first image; pic_index
			// otherwise just counts images.
			if( pic_index==0 )
            {
				outputbuf(outbufstr, HEADER, 0, 8);
				outputU32(outbufstr,img_width);
				outputU32(outbufstr,img_height);
			}
			pic_index++;
			outputS64(outbufstr,utc_msec);
			outputU32(outbufstr,len);
			outputbuf(outbufstr,bytes, off, len);
			// Flushing after each image hands the frame to the child at once instead of leaving it
			// in the buffer.
			outbufstr.flush();
		}
        catch( IOException iox )
        {
            // Destroying the child and nulling process makes later adds throw "already destroyed"
            // and makes waitForCompletion return at once.
            if( process != null )
            {
            	process.destroy();
            }
            process = null;
            throw iox;
        }
	}
	
	public void completeStream() throws IOException
    {
	    try
        {
			// The zero timestamp and zero length end the image sequence before standard input is
			// closed.
			outputS64(outbufstr,0);
			outputU32(outbufstr,0);
			outbufstr.flush();
			outbufstr.close();
			outstr.close();

			// The result stream is closed here as well, so the encoder's output has to be read
			// before this call returns.
			inputstr.close();
		}
        catch( IOException iox )
        {
            if( process != null )
            {
                process.destroy();
            }
            process = null;
            throw iox;
        }
	}
	
	/**
	 * Blocks until the child exits, then drops the reference; returns at once if the process is
	 * already gone.
	 */
	public void waitForCompletion() throws InterruptedException
    {
		if( process != null )
        {
			process.waitFor();
			process = null;
		}		
	}
	
	/**
	 * An error while closing the streams is printed, and the child is still destroyed.
	 */
	public void cancelStream()
    {
		if( process != null )
        {
			try{
				outbufstr.flush();
				outbufstr.close();
				outstr.close();
				inputstr.close();
			} catch (IOException e) { e.printStackTrace(); }
			process.destroy();
			process = null;
		}
	}
	
    public Dimension getClipDimension()
    {
        return _clipDimension;
    }
}
