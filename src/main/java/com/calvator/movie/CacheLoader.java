package com.calvator.movie;

import com.calvator.widgets.ProgressDialog;

/**
* This interface must be implemented to load the data for a Cache.
*/
public interface CacheLoader {

	/**
	* Set the cache for this loader.
	@param cache The Cache that needs to be set for this loader.
	*/
	public void setCache(Cache cache);

	/**
	* A good place for any cleanup code, such as turning off picture 
	* or data requests.
	*/
	public void cleanUp();

	/**
	* Get this loader ready to start caching.  
	@param startTime The time for the first image to start at.
	@param stopTime The time for the last image to include.
	@param progress A progress dialog to be displayed while pulling all of the data.
	@return The array of MovieData objects.
	*/
	public MovieData[] getClipData(long startTime, long stopTime, ProgressDialog progress);


	/**
	* Get this loader ready to start caching audio data.
	@param startTime The time for the first Audio data to start at.
	@param stopTime The time for the last Audio data to include.
	@return An array of Audio data.
	*/
	public AudioData[] getAudioData(long startTime, long stopTime);


	/**
	* Ask for pictures starting at a certain time stamp, and going over a certain 
	* time range.  The pictures are handed to the Cache, which writes them to disk
	* and marks their MovieData objects as in cache.
	@param startTime The time to start at.
	@param stopTime The time to stop at.
	@param cacheAhead This flag determines whether we are caching ahead from the point of the last request.
	*/
	public void getPictures(long startTime, long stopTime, boolean cacheAhead);

	/** 
	* This function returns all of the audio data currently collected by the cache.
	* @return The AudioData for the whole clip so far.
	*/
	AudioData[] getAllAudio();

	/**
	* Get the list of signatures.
	*/
	public byte[][] getSignatures();


	/**
	* Stop all requesting pictures.  This should work for normal and user-initiated stops.
	* it is critical that this method stops caching as soon as possible when called
	*/
	public void stopPictureRequest();
}
