package com.calvator.movie;

import com.apc.isxc.util.LongList;
import com.calvator.gui.NBApp;
import com.calvator.util.NBCRandom;
import com.calvator.util.Preferences;
import com.calvator.widgets.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
* Caches MovieData and AudioData.
* Manages requesting images and writing them to the cache directory 
* and loading them from the cache directory.  A different thread 
* manages the contents of the cache.
*/
public class Cache implements Runnable {

	/**
	 * Created lazily on the first non-null listener, so it stays null until then and every reader
	 * must check for null.
	 */
	private ArrayList _cacheListeners;
	private CacheLoader _cacheLoader;
	private MovieData[] _movieData;
	private AudioData[] _audioData;
	private int _lastPicIndex;
	private int _lastAudioIndex;

	/**
	 * Written by callers and read by the caching thread, both under the _cachePrefix lock; -1
	 * means nothing has been requested yet and the thread keeps idle.
	 */
	private long _lastRequestedTime;
	/**
	 * Running total of picture bytes written to disk; it goes up in addPicture and down in
	 * removeImage, and is compared against _cacheMax.
	 */
	private int _currentCacheSize;
	private File _cacheDir;	
	/**
	 * Besides naming the cache files, this string is the monitor that the caching thread waits on
	 * and that other methods notify to wake it.
	 */
	private String _cachePrefix;

	private long _clipEnd;
	private boolean _checkCache;
	private boolean _picWasInCache;
	/**
	 * Limit in bytes once the constructor has run; the preference holds megabytes.
	 */
	private int _cacheMax;
	private Thread _cacheThread;

	//used in CacheJob to determine which operation the thread should be running
	private static final int GET_CLIP_DATA = 0;
	private static final int GET_IMAGE_DATA = 1;
	private static final int GET_AUDIO_DATA = 2;

	/**
	* Use the CacheLoader to create this cache.
	* @param cacheLoader This should be the loader that gets the movie/audio data.
	*/
	public Cache(CacheLoader cacheLoader) {

		_cacheLoader = cacheLoader;

		_lastPicIndex = 0;
		_lastAudioIndex = 0;
		// -1 keeps the caching thread from doing any work until fetchClip or a frame request
		// supplies a time.
		_lastRequestedTime = -1;

		_currentCacheSize = 0;

		_checkCache = true;

		_picWasInCache = false;
		_cacheMax = 0;

		// The loader gets a reference back to this cache, so it can hand pictures and audio to
		// addPicture and addAudio.
		_cacheLoader.setCache(this);

		//set up the default cache directory
		try {
			//set up the temporary directory to store pictures and audio
			_cacheDir = File.createTempFile(".calvatorClip", null);
			//delete the file so we can store directories and files
			_cacheDir.delete();
			//set the file to make a directory
			_cacheDir.mkdirs();
			//make this file delete when the JVM exits
			_cacheDir.deleteOnExit();
		} catch (IOException e) {
			// With no directory, addPicture and addAudio do nothing at all, so every request
			// becomes a cache miss.
			_cacheDir = null;
		}

		//a random prefix keeps the file names of this cache apart from those of other caches
		_cachePrefix = "C" + Integer.toHexString(NBCRandom.getInstance().nextInt()).substring(4).toUpperCase();

		//get the amount of memory to cache (the preference is in megabytes)
		Preferences p = NBApp.getPreferences();
		_cacheMax = p.getInt("moviepanel.cachesize", 100);
		// Megabytes to bytes; for example the default 100 becomes 104857600.
		_cacheMax *= 1048576;

		_cacheThread = new Thread(this);
		// The caching thread starts right away but stays idle until there is movie data and a
		// requested time.
		_cacheThread.start();
	}

	/**
	* Add a CacheListener to this Cache 
	* @param cl A CacheListener, probably a MoviePanel.
	*/
	public void addCacheListener(CacheListener cl) {

		if (_cacheListeners == null && cl != null) {
			_cacheListeners = new ArrayList();
		}
		// A null listener is still added when the list already exists, and
		// notifyPostCacheListeners would then fail on it.
		_cacheListeners.add(cl);
 	}


	/**
	* Remove a CacheListener which is currently listening to this Cache.
	* @param cl A CacheListener.
	*/
	public void removeCacheListener(CacheListener cl) {

		if (_cacheListeners != null && cl != null) {
			_cacheListeners.remove(cl);
		}
	}


	/**
	* Call this when the cache should no longer be used.  If using a MoviePanel,
	* let the MoviePanel handle this request by calling .close().
	*/
	public synchronized void dispose() {

		// Cleared before the notify, so a waiting caching thread wakes, sees the flag, and leaves
		// its loop.
		_checkCache = false;

		synchronized(_cachePrefix) {
			_cachePrefix.notify();
		}

		if (_cacheLoader != null) {
			_cacheLoader.stopPictureRequest();
			_cacheLoader.cleanUp();
		}

		_cacheLoader = null;
		_movieData = null;
		_audioData = null;

		File temp = _cacheDir;
		if (temp != null) {
			// This only succeeds on an empty directory; the cached files rely on their own
			// deleteOnExit.
			temp.delete();
		}

		_cacheDir = null;

	}


	/**
	* Telling a CacheListener that data is available.
	@param ev A CacheEvent that will be passed to the CacheListener.
	*/
	protected void notifyPostCacheListeners(CacheEvent ev) {

		if (_cacheListeners != null) {
			// Listeners are called on whatever thread fires the event, either a loader thread or a
			// CacheJob, and never on a fixed UI thread.
			for(int i=0;i<_cacheListeners.size();i++) {
				((CacheListener)_cacheListeners.get(i)).cacheUpdate(ev);
			}
		}
	}


	/**
	*if the application wishes to use a different temp directory, just set it here.
	*@param file The new location for the file cache.  It must be a directory, not a file.
	*/
	public void setCacheDir(File file) {

		// A non-directory or null argument is ignored, and the current directory is kept.
		if (file != null && file.isDirectory()) {
			_cacheDir = file;
		}
	}

	/**
	* Write the byte array for the picture to the cacheDir.  Save the data in the 
	* Cache objects _movieData[] array and set the MovieData objects to say that
	* it is in cache.  Set the _currentCacheSize to the proper value.
	@param time The time for the picture.
	@param pictureData The OutputStream from a Picture or MovieFrame object.
	*/
	public void addPicture(long time, byte[] pictureData) {

		// Listeners are notified after the lock is released, so a listener that calls back into
		// this cache does not run while this lock is held.
		boolean doNotify = false;

		synchronized(this) {

			if (_cacheDir != null && _movieData != null) {

				boolean addedPic = false;

				FileOutputStream out = null;
				LongList indexList = new LongList(2);

				//make sure that we have the room for this file
				if (pictureData.length + _currentCacheSize <= _cacheMax) {

					// The search starts at the last match because pictures usually arrive in time
					// order; several entries can share one time, so every match is recorded.
					int i = _lastPicIndex; //start searching at the index of the last picture added
					boolean wrapped = false;
					for(; i<_movieData.length; i++) {

						//if we have gone past the time we are looking for,
						//stop when we already found it, otherwise restart the search from the beginning
						if (_movieData[i].getTime() > time) {
							if (addedPic || wrapped) {
								break;
							} else {
								wrapped = true;
								// The loop increment then moves this to 1, so entry 0 is not
								// checked again after a wrap.
								i = 0;
							}
						}
						if (_movieData[i].getTime() == time) {
							addedPic = true;
							_movieData[i].setSize(pictureData.length);
							_lastPicIndex = i;
							indexList.add(i);
						}//end if times match
					}//end for loop that checks MovieData objects for the right times 

					//write the file to the directory
					File file = new File(_cacheDir, _cachePrefix+time);
	
					try {

						// A file already on disk is not written again and is not counted twice in
						// the cache size.
						if (!file.exists()) {
							file.deleteOnExit();
							out = new FileOutputStream(file);
							out.write(pictureData);

							_currentCacheSize += pictureData.length;
						}

						// Once the cache is full, the loader is told to stop so it does not send
						// pictures that would be refused.
						if (_currentCacheSize >= _cacheMax) {
							_cacheLoader.stopPictureRequest();
						}

					} catch (IOException e) {
						org.apache.log4j.Logger.getLogger(getClass()).warn("Unable to write cached image: " + file, e); 
					} finally {

						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
	
						}
					}//end writing image data to disk

					// Entries are flagged as in cache only after the write has been tried, so the
					// caching thread does not count them early.
					if (addedPic && _movieData != null) {
						for(i=0;i<indexList.size();i++) {
							_movieData[(int)indexList.get(i)].setInCache(true);
						}
					}

					// The event is sent even when no MovieData entry matched the time.
					doNotify = true;

				} else {
					// A picture that would push the total past _cacheMax is dropped, and
					// requesting stops.
					_cacheLoader.stopPictureRequest();
				}//make sure that we have room left for this file
			}//make sure that we have a good cache directory (_cacheDir != null)

		}//end synchronized to get a thread lock

		if (doNotify) {
			notifyPostCacheListeners(new CacheEvent(this, CacheEvent.CLIP_IMAGE_AVAILABLE, time));
		}

	}


	/**
	* Add audio data to the cache.  This data is kept in memory.
	@param time The time for this data. This comes from the AudioData object.
	@param audioData This byte array comes from the Audio object.
	*/
	public void addAudio(long time, byte[] audioData) {

		//store this audio data and dispatch a cache event
		if (_cacheDir != null && _audioData != null) {

			// This is not synchronized.
			boolean wrapped = false;
			for(int i=_lastAudioIndex;i<_audioData.length;i++) {

				//if we have gone past the time we are looking for,
				//restart the search from the beginning
				if (_audioData[i].getTime() > time) {
					if (wrapped) {
						break;
					}
					wrapped = true;
					// The loop increment then moves this to 1, so entry 0 is never checked again
					// after a wrap.
					i=0;
				}

				if (_audioData[i].getTime() == time) {
					_audioData[i].setData(audioData);
					_audioData[i].setInCache(true);
					_lastAudioIndex = i;
					notifyPostCacheListeners(new CacheEvent(this, CacheEvent.CLIP_AUDIO_AVAILABLE, time));
					return;
				}
			}
			//if there in no audio data for that time, this function exits quickly
			//as there is nothing else that we can do with this audio data.
		}
	}


	/**
	* Will use this to set values in the playback panel.  As a parameter, you need
	* the time value from the MovieData[] array.
	* @param time The time of the picture you want.
	* @param isAdjusting Show whether the slider is being scrubbed.
	*/
	public MovieFrame getMovieFrame(long time, boolean isAdjusting) throws NotInCacheException {

		MovieFrame mf = new MovieFrame();
		updateMovieFrame(time, isAdjusting, mf);
		return mf;

	}

	/**
	* This function does all the work for a callback.  It serves up a new MovieFrame.
	* @param time The timestamp of our requested image
	@param isAdjusting Show whether the slider is being scrubbed.
	@param mf A reference to the MovieFrame.
	*/
	public void updateMovieFrame(long time, boolean isAdjusting, MovieFrame mf) throws NotInCacheException {

		// Scrubbing reads frames without moving the caching thread's mark or waking it.
		if (!isAdjusting) {
			//do not update the _lastRequestedTime if the timer playback panel is just adjusting
			synchronized(_cachePrefix) {
				_lastRequestedTime = time;
			}
		}

		File file = new File(_cacheDir, _cachePrefix+time);
		try {

			mf.read(file);
			// Tells the caching thread that playback is inside cached data, so it takes the branch
			// that fills ahead of the mark.
			_picWasInCache = true;
		} catch (FileNotFoundException fnf) {

			//there was a cache miss, re-enable the cacheing thread and let it know that we missed
			if (_cacheLoader != null) {
				//a little extra insurance
				_cacheLoader.stopPictureRequest();
			}
			_picWasInCache = false;
			// Callers use this to tell a miss apart from a hit; for any other read error the
			// exception is only logged and the frame is left unchanged.
			throw new NotInCacheException("Image for time: " + time + " is not in cache.");
		} catch (IOException e) {
			org.apache.log4j.Logger.getLogger(getClass()).warn("Unable to read cached image: " + file, e); 
		} finally {
			if (!isAdjusting) {
				synchronized(_cachePrefix) {
					_cachePrefix.notify();
				}
			}
		}
	}


	/**
	* This function returns the byte array for audio given a valid time.
	* this is a shortcut for you working with the audio data.
	* @param time The time of the audio you want.
	*/
	public byte[] getAudio(long time) throws NotInCacheException {

		byte[] buffer = null;

		if (_audioData != null) {
			for(int i=0;i<_audioData.length;i++) {
				if (_audioData[i].getTime() == time) {
					buffer = _audioData[i].getData();
					break;
				}
			}//end looking through audio data
		}
		// Returns null, not the exception, when the time is unknown or no audio has been loaded.
		return buffer;
	}

	/** 
	* This function returns all of the audio data currently collected by the cache.
	* @return The AudioData for the whole clip so far.
	*/
	public AudioData[] getAllAudio() {
		return _cacheLoader.getAllAudio();
	}

	/**
	* This function gives you the current MovieData[] array.  Use this for getting
	* all of the time values for the timer.
	*/
	public MovieData[] getMovieData() {
		return _movieData;
	}


	/**
	* This function hands you the current AudioData[] array.  Use this for getting
	* all of the audio bytes for the playback loop.
	*/
	public AudioData[] getAudioData() {
		return _audioData;
	}


	/**
	* Spawn a new thread to get all of the arrays of times (MovieData[])
	* and the AudioData[] arrays.  Notify the CacheListeners when this is finished!
	* @param startTime The time to start searching for MovieData and AudioData
	* @param endTime The time to stop searching for MovieData and AudioData.
	*/
	public void fetchClipInfo(long startTime, long endTime, ProgressDialog progress) {

		//create a new thread that calls the getClipInfo method()
		//this is to get this method in the background and notify event listeners
		Thread t = new CacheJob(this, GET_CLIP_DATA, startTime, endTime, progress);
		t.start();
	}

        //quick getter for signatures
	public byte[][] getSignatures() {
		return _cacheLoader.getSignatures();
	}

	/**
	* Get ready to start caching.  Get the movie data and the audio data
	* from the CacheLoader.
	*/
	synchronized void getClipInfo(long startTime, long stopTime, ProgressDialog progress) {

		if (_cacheLoader != null) {

			//get all of the movie data from the cache loader
			_movieData = _cacheLoader.getClipData(startTime, stopTime, progress);

			if (_movieData != null && _movieData.length > 0) {
				// The last entry's time marks the clip end, which assumes the entries are in time
				// order.
				_clipEnd = _movieData[_movieData.length-1].getTime();
			}

			_audioData = _cacheLoader.getAudioData(startTime, stopTime);
		}
	}


	/**
	* Restart caching from the given start time and wake up the caching thread.
	@param startTime The time to start looking for pictures.
	@param stopTime The time to stop looking for pictures.
	@see fetchClipInfo
	*/
	public void fetchClip(long startTime, long stopTime) {

		_picWasInCache = false;
		// Setting the mark and clearing the hit flag sends the caching thread into its miss
		// branch, which restarts the fetch near startTime.
		_lastRequestedTime = startTime;

		synchronized(_cachePrefix) {
			_cachePrefix.notify();
		}
	}


	/**
	* this function checks to see if there is an entry in the cache with the 
	* right time stamp.
	 @param time The time of the picture that you want.
	 @return The function returns true if there is an image, else false.
	*/
	public boolean containsPicture(long time) {

		boolean exists;

		synchronized(this) {
			File temp = new File(_cacheDir, _cachePrefix+time);
			exists = temp.exists();
		}

		return exists;
	}

	/**
	* this function checks to see if there is an entry in the cache with the
	* right index.
	 @param index The index within MovieData[] that you want.
	 @return The function returns true if there is an image, else false.
	*/
	public boolean containsPictureByIndex(int index) {

	    	boolean inCache = false;

		if (_movieData != null && index >= 0 && index < _movieData.length) {
			inCache = containsPicture(_movieData[index].getTime());
		}

		return inCache;
	}


	/**
	* Remove the picture at the given index from the cache and delete its file.
	*/
	private void removeImage(int index) {

		if (_movieData[index].isInCache()) {
			_movieData[index].setInCache(false);
			// Only entries marked in cache are subtracted, so a file that is not tracked does not
			// push the total below zero.
			_currentCacheSize -= _movieData[index].getSize();
		}

		File temp = new File(_cacheDir, _cachePrefix+_movieData[index].getTime());
		temp.delete();
	}


	/**
	* Continue to check cache based on the last requested time stamp.
	* When too little is cached in front of that time stamp, trim the cache and request more pictures.
	*/
	public void run() {

		boolean firstRequest = true;
		_checkCache = true;

		//important data needed by the algorithm		
		int index;
		long end;
		long lastRequestedTime;
		boolean picWasInCache;

		int totalInCache;
		long totalInFrontOfMark;
		int threshold;

		boolean removedPics;
		boolean anyInFront;
		int lastInFrontOfMark;

		int lastIndex = 0;

		while (_checkCache) {

			synchronized(_cachePrefix) {
				lastRequestedTime = _lastRequestedTime;
				picWasInCache = _picWasInCache;
			}

			// The caching thread does nothing until getClipInfo has loaded data and some time has
			// been requested.
			if (_movieData != null && lastRequestedTime != -1) {

				index = -1;
				totalInFrontOfMark = 0;
				lastInFrontOfMark = -1;

				if (picWasInCache && _checkCache) {

					//total the amount of cached data in front of the mark
					for(int i=0;i<_movieData.length;i++) {
						if (_movieData[i].getTime() > lastRequestedTime) {
							if (_movieData[i].isInCache()) {
								//in front of the mark!
								totalInFrontOfMark += (long)_movieData[i].getSize();
								lastInFrontOfMark = i;
							} else {
								//first thing on the other side of the mark
								break;
							}
						} else if (_movieData[i].getTime() == lastRequestedTime) {
							//remembering our main index
							index = i;
						}
					}//end determining the total amount in front of the mark of the slider
	
					//when the total amount of data in front 
					//of the mark becomes less than 60% of our cache maximum
					threshold = (int)(0.6 * _cacheMax);

					if (totalInFrontOfMark < threshold && _checkCache) {

						// When the mark is unknown or sits on the last frame, fetching restarts at
						// the start of the clip.
						if (index == -1 || index == _movieData.length-1) {
							index = 0;
						}

						if (index != 0 || !_movieData[0].isInCache()) {
							//make sure we actually need to find more pictures first
							totalInCache = 0;
							boolean allInCache = true;
							for(int i=0;i<_movieData.length;i++) {
								if (_movieData[i].isInCache()) {
									totalInCache += _movieData[i].getSize();
								} else {
									allInCache = false;
								}
							}

							//nothing to do if all of our movie data is in cache
							if (!allInCache) {

								//clear out memory until we are below 60%
								removedPics = false;
								// Images are evicted first from behind the mark, keeping the 5
								// frames just before it so a short step back still hits.
								for(int i=0;i<index-5 && totalInCache > threshold && _checkCache;i++) {
									if (_movieData[i].isInCache()) {
										totalInCache -= _movieData[i].getSize();
										removeImage(i);
										removedPics = true;
									}
								}

								if (removedPics && _audioData != null) {
									for(int i=0;i<_audioData.length;i++) {
										if (_audioData[i].getTime() + _audioData[i].getDuration() < lastRequestedTime) {
											_audioData[i].setInCache(false);
											_audioData[i].setData(null);
										}
									}
								}

								// Then the far end of the clip is evicted, but never the cached
								// run directly ahead of the mark.
								for(int i=_movieData.length-1;i>lastInFrontOfMark && totalInCache > threshold && _checkCache;i--) {
									if (_movieData[i].isInCache()) {
										totalInCache -= _movieData[i].getSize();
										removeImage(i);
									}
								}
				
								// When the cached run ahead reaches the last frame, nothing is
								// left to fetch.
								if (lastInFrontOfMark != _movieData.length-1 && _checkCache) {

									if (lastInFrontOfMark != -1) {
										index = lastInFrontOfMark + 1;
									}
				
									//resume caching for 10 minutes or the end of the file
									end = _movieData[index].getTime() + 600000;
									if (end > _clipEnd) {
										end = _clipEnd;
									}

									//check to see if we have everything in the next 10 minutes
									anyInFront = false;
									// When data is already cached near the far end of the window,
									// the request is cut short at the last missing frame, so
									// cached data is not fetched again.
									for(int i=_movieData.length-1;i>index;i--) {
										if (_movieData[i].getTime() <= end) {
											if (_movieData[i].isInCache()) {
												anyInFront = true;
											} else {
												if (anyInFront) {
													end = _movieData[i].getTime();
												}
												break;
											}
										}
									}

									_cacheLoader.getPictures(_movieData[index].getTime(), end, true);

								}//end seeing if we have data in front of the mark
							}//end cache clearing code
						}//end check to see if there were pictures already in cache
					}//end if totalInFrontOfMark is < 60% of _cacheMax

				} else if (_movieData != null) {
	
					// The first miss fetches the whole clip from the start.
					if (firstRequest) {
						index = 0;
						end = _clipEnd;
		
						firstRequest = false;
					} else {

						for(int i=0;i<_movieData.length;i++) {
							if (_movieData[i].getTime() == lastRequestedTime) {
								//remembering our main index
								index = i;
							}
						}

						if (index == -1) {
							index = 0;
						}

						//if we are behind the mark, jettison pictures from behind the mark
						//until we get below 75%
						totalInCache = 0;
						// On a miss the cache is trimmed less eagerly, down to 75% of the maximum
						// instead of 60%.
						threshold = (int)(0.75 * _cacheMax);

						for(int i=0;i<_movieData.length && _checkCache;i++) {
							if (_movieData[i].isInCache()) {
								totalInCache += _movieData[i].getSize();
							}
						}

						removedPics = false;
						for(int i=0;i<index && totalInCache > threshold && _checkCache;i++) {
							if (_movieData[i].isInCache()) {
								totalInCache -= _movieData[i].getSize();
								removeImage(i);
								removedPics = true;
							}
						}

						if (removedPics && _audioData != null) {
							for(int i=0;i<_audioData.length && _checkCache;i++) {
								if (_audioData[i].getTime() + _audioData[i].getDuration() < lastRequestedTime) {
									_audioData[i].setInCache(false);
									_audioData[i].setData(null);
								}
							}
						}

						for(int i=_movieData.length-1;i>index && totalInCache > threshold && _checkCache;i--) {
							if (_movieData[i].isInCache()) {
								totalInCache -= _movieData[i].getSize();
								removeImage(i);
							}
						}

						//resume caching for 10 minutes or the end of the file
						end = _movieData[index].getTime() + 600000;
						if (end > _clipEnd) {
							end = _clipEnd;
						}

						//check to see if we have everything in the next 10 minutes
						anyInFront = false;
						for(int i=_movieData.length-1;i>index;i--) {
							if (_movieData[i].getTime() <= end) {
								if (_movieData[i].isInCache()) {
									anyInFront = true;
								} else {
									if (anyInFront) {
										end = _movieData[i].getTime();
									}
									break;
								}
							}
						}

						//if there is a black hole in front of the mark, then only cache up to this point	
						for(int i=index;i<_movieData.length && _movieData[i].getTime() <= end && _checkCache && _movieData[i].isInCache();i++) {
							index = i;
						}
                                        }//end jettisoning behind the mark code

					if (_movieData[index].getTime() <= end && _checkCache) {
						_cacheLoader.getPictures(_movieData[index].getTime(), end, true);
					}

				}//end of startingPos determination link list or 10 min ahead
			}//did not crash by having any null values last run through the loop

			// at this point we have at least one run through
			// we now sleep until we have room for more
			// or we are not longer in cache

			synchronized(_cachePrefix) {

				try {

					synchronized(_cachePrefix) {
						lastRequestedTime = _lastRequestedTime;
					}

					boolean doWait = false;
					// Waits when nothing is requested or when the mark is on the clip end;
					// otherwise it loops again without waiting.
					if (lastRequestedTime != -1 && lastRequestedTime != _clipEnd) {
						//make sure the current time is in cache
						//if not the next request will cause it to start caching

						//only sleep if at least 50% of _cacheMax in front of this spot is in cache
						//or everything up to the end is in cache
						if (containsPicture(lastRequestedTime)) {

							totalInFrontOfMark = 0;

							for(int i=0;i<_movieData.length;i++) {

								if (_movieData[i].getTime() > lastRequestedTime) {
									if (_movieData[i].isInCache()) {
										totalInFrontOfMark += _movieData[i].getSize();

										if (i == _movieData.length - 1) {
											//total up to the end of the timeline, and then call wait()
											doWait = true;
											break;
										}
									} else {
										break;
									}
								} else if (lastRequestedTime == _movieData[i].getTime()) {
									if (i < _movieData.length-1) {
										//want to set request to the next thing
										_lastRequestedTime = _movieData[i+1].getTime();
									}
								}
							}

							//test the result to decide if we should go to sleep
							threshold = (int)(0.5 * _cacheMax);
							// The thread sleeps once at least half of _cacheMax is cached ahead;
							// if less is cached, it loops again without sleeping.
							if (totalInFrontOfMark >= threshold && _checkCache) {
								//we have enough data in front of the mark, so go to sleep
								doWait = true;
							}
						}
					} else {
						doWait = true;
					}

					if (doWait) {
						// Woken by updateMovieFrame, fetchClip or dispose; no timeout is set.
						_cachePrefix.wait();
					}

				} catch (InterruptedException e) {
					//the thread moves on
				}
			}
		}//end while loop
	}//end run() method


	/**
	* This private class is a helper Thread to get the MovieData and 
	* AudioData for this clip.  We don't want to hold up the whole 
	* GUI when doing this.  But, we still 
	* want to dispatch a CacheEvent when the data is ready.
	*/
	private static class CacheJob extends Thread {

		private Cache _cache;
		private int _cacheOperation;
		private long _startTime;
		private long _stopTime;
		private ProgressDialog _progress;

		/** 
		* Tell the CacheJob what needs to be done.
		@param cache The Cache*/
		public CacheJob(Cache cache, int cacheOperation, long startTime, long stopTime, ProgressDialog progress) {
			_cache = cache;
			_cacheOperation = cacheOperation;
			_startTime = startTime;
			_stopTime = stopTime;
			_progress = progress;
		}

		/**
		* Do the work!
		*/
		public void run() {

			// Only GET_CLIP_DATA is handled; the other operation codes do nothing here.
			if (_cacheOperation == GET_CLIP_DATA) {
				_cache.getClipInfo(_startTime, _stopTime, _progress);
				// Sent even when the loader returned no data, so listeners must check getMovieData
				// for null.
				_cache.notifyPostCacheListeners(new CacheEvent(_cache, CacheEvent.CLIP_DATA_AVAILABLE));
			}
		}
	}
}
