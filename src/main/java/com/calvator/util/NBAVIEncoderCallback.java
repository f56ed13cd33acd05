package com.calvator.util;

import com.calvator.movie.Cache;
import com.calvator.movie.CacheLoader;
import com.calvator.movie.MovieFrame;
import com.calvator.movie.NotInCacheException;
import com.calvator.nls.NLS;
import com.calvator.util.avi.AVIEncoder;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*======================================================================= 
 * NBAVIEncoderCallback class.
 * 
 *      This is the implementation of the AVIEncoderCallback to be used
 *      when saving AVIs inside of the NB client.
 *
 *======================================================================*/

public class NBAVIEncoderCallback implements AVIEncoder.AVIEncoderCallback
{
	private Object _aviLock;
	private Cache _cache;
	private CacheLoader _cacheLoader;
	private File _outputFile;
	private FileOutputStream _outStream;
	private BufferedOutputStream _outBuf;
	private Dialog _owner;
	private ProgressDialog _progress;

	public NBAVIEncoderCallback(Object lock, Cache cache, CacheLoader cacheLoader, File outputFile, Dialog owner, ProgressDialog progress)
	{
		_aviLock = lock;
		_cache = cache;
		_cacheLoader = cacheLoader;
		_outputFile = outputFile;
		_owner = owner;
		_progress = progress;
		try
		{
			_outStream = new FileOutputStream(outputFile);
		}
		catch (FileNotFoundException e)
		{
			notifyException(e);
			return;
		}
		_outBuf = new BufferedOutputStream(_outStream);
	}
	
	public synchronized byte [] getImageBytes(long img_ts, Object img_tag) throws IOException
	{
		// Waits on the shared lock until the picture for this timestamp is in the cache; the loop
		// re-checks after each wakeup, so a wakeup for another picture waits again. The check is
		// made while holding the lock, so a wakeup sent right after it is not missed.
		synchronized (_aviLock)
		{
			while (!_cache.containsPicture(img_ts))
			{
				try
				{
					_aviLock.wait();
				}
				catch (InterruptedException e)
				{
					notifyException(e);
					return null;
				}
			}
		}

		int numpics = _cache.getMovieData().length;
		if (numpics > 1)
		{
			// Percent of the time span covered so far, e.g. start 1000, end 3000, img_ts 2000
			// gives 50. Only computed with two or more frames, so the span is nonzero unless first
			// and last share a time.
			long start_ts = _cache.getMovieData()[0].getTime();
			long end_ts = _cache.getMovieData()[numpics - 1].getTime();
			long pct = 100 * (img_ts - start_ts) / (end_ts - start_ts);
			_progress.setProgress((int) pct);
		}

		// The tag must be a Long of UTC milliseconds; any other type throws ClassCastException.
		long utc_msec = ((Long) img_tag).longValue();
		MovieFrame frame = null;
		try
		{
			frame = _cache.getMovieFrame(utc_msec, false);
		}
		catch (NotInCacheException e)
		{
			notifyException(e);
			return null;
		}
		return frame.getBytes();
	}
								 
	public void writeAVIBytes(byte[] data, int off, int len) throws IOException
	{
		_outBuf.write(data, off, len);
	}

	public void reportAVILength(long avilen) throws IOException
	{
	}

	public void notify_complete()
	{
		// Progress goes past 100 here, above anything the per-frame computation yields.
		_progress.setProgress(105);
		try
		{
			// Flush before close so buffered bytes reach the file before the completion dialog
			// shows the path.
			_outBuf.flush();
			_outBuf.close();
			String title = NLS.getString("util.avi.donetitle");
			String text = NLS.getString("util.avi.donetext", _outputFile.getCanonicalPath());
			AlertDialog.info(_owner, title, text);
		}
		catch (IOException e)
		{
			notifyException(e);
		}
	}

	public void notifyException(Exception e)
	{
		// Cancels progress and stops further picture requests before showing the message.
		_progress.forceCancel();
		_cacheLoader.stopPictureRequest();
		AlertDialog.error(_owner, e.getMessage());
	}

	public void markCancelled()
	{
		_cache = null;
		_cacheLoader = null;
		_owner = null;
		_progress = null;
	}
}
