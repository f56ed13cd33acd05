package com.calvator.movie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reusable frame buffer: the array only grows, so after a smaller read the array may be longer
 * than getLength().
 */
public class MovieFrame
{
	private byte[]	_bytes = null;
	private int   	_length = 0;
	
	/**
	 * Gets length of the current data.
	 */
	public int getLength()
	{
		return _length;
	}
	
	/**
	 * Gets the current data.  Only the first getLength() bytes are valid.
	 */
	public byte[] getBytes()
	{
		return _bytes;
	}
	
	/**
	 * Reads data from a file
	 */
	public void read( File file ) throws IOException
	{
		int     n = 0;
		InputStream input = null;

		try
		{
			// Files longer than Integer.MAX_VALUE would overflow this cast.
			_length = (int)file.length();
  
			if ( _length >= 0 )
			{
				if ( ( _bytes == null ) ||
				     ( _bytes.length < _length ) )
				{
					// The buffer is reallocated only when the existing one is too small.
					_bytes = new byte[_length];
				}

				input = new FileInputStream( file );

				if ( _length > 0 )
				{
					int r;
					while ( ( n < _length ) && ( (r = input.read( _bytes, n, _length - n)) != -1 ) )
					{
						n += r;
					}
				}
			}
		}
		finally
		{  
			try
			{
				if ( input != null )
				{
					input.close();
				}
			}
			catch ( IOException ignore ) { }
		}
	}
}
