/*
 * Holds one timed sample: its bytes, its timestamp, a separately set size that starts at 0, and
 * whether it is loaded in cache; the one-argument constructor makes an empty placeholder marked
 * not in cache.
 */
package com.calvator.movie;

public class MovieData
{
	private byte[]		_data;
	private long	 	_time;
	private int			_size;
	private boolean	 	_inCache;
	
	public MovieData( long time )
	{
		this( null, time, false );
	}
	
	public MovieData( byte[] data, long time, boolean inCache )
	{
		_data    = data;
		_time    = time;
		_inCache = inCache;		
	}
	
	public byte[] getData()
	{
		return _data;
	}
	
	public void setData( byte[] data )
	{
		_data = data;
	}
	
	public long getTime()
	{
		return _time;
	}
	
	public void setInCache( boolean inCache )
	{
		_inCache = inCache;
	}
	
	public boolean isInCache()
	{
		return _inCache;
	}
	
	public void setSize( int size )
	{
		_size = size;
	}
	
	public int getSize()
	{
		return _size;
	}
}
