/*
 * Holds one audio clip's start time and duration, its optional data bytes, and a flag telling
 * whether it is in the cache.
 */
package com.calvator.movie;

public class AudioData {
	private long _time;
	private long _duration;
	private byte[] _data;
	private boolean _inCache;
	
    public AudioData(long time, long duration) {
    	_time = time;
    	_duration = duration;
	}
    
    /**
     * Copies all four fields; the byte array is shared with the source, not duplicated.
     */
    public AudioData(AudioData data) {
    	_time = data.getTime();
    	_duration = data.getDuration();
    	_data = data.getData();
    	_inCache = data.isInCache();
	}

	public long getDuration() {
        return _duration;
    }

    public long getTime() {
        return _time;
    }
    
    public void setInCache(boolean inCache) {
    	_inCache = inCache;
    }
    
    public boolean isInCache() {
    	return _inCache;
    }

	public byte[] getData() {
		return _data;
	}
	
	public void setData(byte[] data) {
		_data = data;
	}
}
