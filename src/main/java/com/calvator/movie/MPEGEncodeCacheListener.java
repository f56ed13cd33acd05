package com.calvator.movie;

import com.apc.isxc.jpeg.JpegDecoder;
import com.calvator.nls.NLS;
import com.calvator.util.JpegToMpegProcessor;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ProgressDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Receives cache events for one clip and feeds each jpeg to the encoder, updating the progress
 * dialog and showing a message when the stream is complete.
 */
public class MPEGEncodeCacheListener implements CacheListener
{
	private MovieData[]			_movieData;
	private long 				_clipStart;	// First pic time.
	private long 				_clipDuration;
	private int					_nextPicIndex;
	private long				_clipEnd;
	private int					_numPics;
	private boolean				_cancelled = false;
	private Cache 				_myCache;
	private CacheLoader 		_myCacheLoader;
	private ProgressDialog 		_progress;
	private JpegToMpegProcessor	_j2mp;
	private File				_outputFile;
	private Component			_comp;

	static
	{
		NLS.addBundle("com.calvator.movie.movie");
	}

	private boolean _firstPictureReceived;

	public MPEGEncodeCacheListener( Component comp,
									Cache myCache, CacheLoader myCacheLoader,
									JpegToMpegProcessor j2mp,
									ProgressDialog progress,
									File outputFile)
	{
		_comp = comp;
		// The cache which supplies the jpegs to be encoded.
		_myCache = myCache;
		_myCacheLoader = myCacheLoader;
		_j2mp = j2mp;
		// The dialog which shows the percentage of pictures received so far.
		_progress = progress;
		_outputFile = outputFile;
	}

	// Marks this listener as cancelled; further pictures are ignored.
	public synchronized void markCancelled()
	{
		_cancelled = true;
	}

	// Operation 0: the clip's movie data is available, so the clip is fetched.
	// Operation 1: another jpeg has been read and is added to the stream.
	// The first one starts the encoder; the last one completes the stream.
	public synchronized void cacheUpdate( CacheEvent event )
	{
		// Operation 0 must come first: it sets _numPics and _clipEnd, which operation 1 uses for
		// progress and completion.
		if ( event.getCacheOperation() == CacheEvent.CLIP_DATA_AVAILABLE )
		{
			_movieData = _myCache.getMovieData();

			if ( _movieData != null &&
				 _movieData.length > 0 )
			{
				// The whole available range is used as the clip.
				_clipStart = _movieData[0].getTime();
				_numPics   = _movieData.length;
				// The clip runs from the first to the last picture time, so _clipEnd equals
				// _clipStart + _clipDuration.
				_clipDuration = _movieData[_numPics - 1].getTime() - _clipStart;
				_clipEnd   = _movieData[_numPics - 1].getTime();

				_myCache.fetchClip( _clipStart,
									 _clipStart + _clipDuration );

				// Look at the time stamps of the JPGs.
				long prev = 0;
				for (int i = 0; i < _numPics; i++)
				{
					if ( prev >= _movieData[i].getTime() )
					{
						// Time stamps are not increasing; nothing is done
						// about it.
					}
					prev = _movieData[i].getTime();
				}
				_nextPicIndex = 0;
			}
		}
		else
		if ( event.getCacheOperation() == CacheEvent.CLIP_IMAGE_AVAILABLE )
		{
			// After a cancel, any later picture events are dropped without touching the encoder.
			if ( _cancelled )
			{
				return;
			}
			// The encoder is started only once. The flag is set even when starting fails, so the
			// start is not retried.
			if ( !_firstPictureReceived ) {
				try {
					handleFirstPicture( event );
				}
				catch ( Exception e )
				{
					_progress.forceCancel();
					error(NLS.getString("encode.exception", e));
					_myCacheLoader.stopPictureRequest();
					_j2mp.cancelStream();
					_cancelled = true;
				}

				_firstPictureReceived = true;
				if ( _cancelled )
				{
					return;
				}
			}

			long nextTimeStamp = event.getCacheTime();
			// Counted before the frame is read, so progress reaches 100 on the last of _numPics
			// pictures. For example, 3 of 12 gives 25.
			_nextPicIndex++;
			MovieFrame frame = null;

			// Here we grab timestamped jpeg from the cache.
			try
			{
				frame = _myCache.getMovieFrame(nextTimeStamp, false);
			}
			catch (NotInCacheException e)
			{
				e.printStackTrace();
				_myCacheLoader.stopPictureRequest();
				_j2mp.cancelStream();
				_cancelled = true;
				_progress.forceCancel();
				return;
			}
			
			// Lastly, we pass the retrieved timestamped jpg into our
			// JpegToMpegProcessor.
			try {
				_j2mp.addImageToStream( nextTimeStamp, frame.getBytes(), 0, frame.getLength() );
				_progress.setProgress(100 * _nextPicIndex / _numPics);
			}
			catch ( IOException e )
			{
				_progress.forceCancel();
				error(NLS.getString("encode.exception", e));
				_myCacheLoader.stopPictureRequest();
				_j2mp.cancelStream();
				_cancelled = true;
			}

			// Completion depends on the picture time, not on the count, so a picture at or after
			// _clipEnd ends the stream.
			if( nextTimeStamp >= _clipEnd )
			{
				try {
					_j2mp.completeStream();
					// Set above 100, after the stream completes, once encoding is finished.
					_progress.setProgress(105);

					String title = NLS.getString("encode.donetitle");
					String text =
						NLS.getString("encode.donetext",
									  _outputFile.getCanonicalPath());
					AlertDialog.info(_comp, title, text);
				}
				catch ( IOException e )
				{
					_progress.forceCancel();
					error(NLS.getString("encode.exception", e));
					_myCacheLoader.stopPictureRequest();
				}
			}
		}
	}

    /**
     * The clip size is taken from the first picture only when the processor has no size yet; the
     * encoder is started after that.
     */
    private void handleFirstPicture( CacheEvent event ) throws Exception
    {
        // The clip dimension is taken from the first picture if not yet set,
        // then encoding is started.
        if( _j2mp.getClipDimension() == null )
        {
            Dimension dim = determineClipDimensions(event);
            _j2mp.setClipDimension( dim );
        }

        _j2mp.execEncode();
    }

    private Dimension determineClipDimensions( CacheEvent event )
		throws NotInCacheException
	{
		long imgTimeStamp = event.getCacheTime();
		MovieFrame frame = _myCache.getMovieFrame(imgTimeStamp, false);
		// Only the first two entries, width and height, are used.
		int[] stuff = JpegDecoder.getSizeAndColor(frame.getBytes());
		int w = stuff[0];
		int h = stuff[1];
		return new Dimension(w,h);
	}

	private void error(String string)
	{
		Logger.getLogger(getClass()).error(string);
	}
}
