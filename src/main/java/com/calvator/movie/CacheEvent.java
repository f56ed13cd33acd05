package com.calvator.movie;

import java.util.EventObject;

/**
* This class contains the information about which cache operation 
* has finished, such as clip data, a picture or audio becoming available.
* Look at the Cache class to see when this is handed back.
*/
public class CacheEvent extends EventObject {

	private int _cacheOperation;
	private long _cacheTime;

	//the kinds of operation a CacheEvent can report
	/** Clip data is available.*/
	public static final int CLIP_DATA_AVAILABLE = 0;
	/** Picture data is available.*/
	public static final int CLIP_IMAGE_AVAILABLE = 1;
	/** Audio data is available.*/
	public static final int CLIP_AUDIO_AVAILABLE = 2;


	/**
	* These dispatched to let the listeners know that a new operation
	* is ready to be played
	@param src The Cache that sent this.
	@param cacheOperation The type of operation.
	*/
	public CacheEvent(Object src, int cacheOperation) {
		// -1 marks an event that carries no time.
		this(src, cacheOperation, -1);
	}


        /**
         * This is dispatched to let the listeners know that a new image is ready
         @param src The Cache that sent this.
         @param cacheOperation The type of operation.
         @param time The timestamp for the image that is available.
        */
	public CacheEvent(Object src, int cacheOperation, long time) {

		super(src);
		_cacheOperation = cacheOperation;
		// This stays -1 for clip-data events; image and audio events carry the frame's timestamp.
		_cacheTime = time;
	}


	/**
	* Returns an integer that describes what needs to be done
	* @return The constant of the operation.
	*/
	public int getCacheOperation() {
		return _cacheOperation;
	}

	/**
	* Check for the time of the operation, not all operations will have a time.
	* @return The timestamp of the image.
	*/
	public long getCacheTime() {
		return _cacheTime;
	}

}
