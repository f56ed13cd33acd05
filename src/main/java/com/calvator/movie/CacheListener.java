package com.calvator.movie;

/**
* This will allow a different source to "hear" these cache 
* messages when these messages are sent out.
*/
public interface CacheListener {

	/** This is called when a CacheEvent finished a cache operation.
	@param e The CacheEvent that was sent. */
	public void cacheUpdate(CacheEvent e);
}
