/*
 * Sends a heartbeat that carries the caller's start time and records what the server sends back,
 * so the round trip can be measured. The constructor fixes the start time and decorateHttpHints
 * sends it as a parameter. handleXmlResult then reads the server's time and a unique timestamp
 * from the response stream and stamps the local end time. getResponseTime returns -1 until that
 * has happened, because end_time starts at -1.
 */
package com.calvator.request.nbc.connectivity;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

public class HeartbeatRequester extends AbstractXmlServerRequester
{
	private Logger log = Logger.getLogger(this.getClass());
	private long start_time = -1;
	/**
	 * -1 marks an unset time; getResponseTime treats any value that is not above zero as unset.
	 */
	private long end_time = -1;
	private long server_time = -1;
	/**
	 * Starts at 0 rather than -1, so a value of 0 means no response has been read yet.
	 */
	private long uniqueTimestamp = 0;
	public HeartbeatRequester(long time)
	{
		super("/nbc/compress/timeout/heartbeat", true);
		this.start_time = time;
	}	
	/**
	 * Returns end_time - start_time, or -1 if either is not set
	 */
	public long getResponseTime()
	{
		// Both times must be positive, so a start time of 0 also yields -1; for example, start
		// 1000 and end 1250 give 250.
		if (this.end_time > 0 && this.start_time > 0)
		{
			return this.end_time-this.start_time;
		}
		else return -1;
	}
	public long getEnd_time() 
	{
		return end_time;
	}
	public void setEnd_time(long end_time) 
	{
		this.end_time = end_time;
	}
	public long getServer_time() 
	{
		return server_time;
	}
	public void setServer_time(long server_time) 
	{
		this.server_time = server_time;
	}
	public long getStart_time() 
	{
		return start_time;
	}
	public void setStart_time(long start_time) 
	{
		this.start_time = start_time;
	}
	public long getUniqueTimestamp()
	{
		return uniqueTimestamp;
	}
	

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints.addParameter("start_time", start_time);
		if(log.isDebugEnabled()) log.debug("Sending Heartbeat request.");
		return hints;
	}
	protected void handleXmlResult(ObjectInputStream input) throws IOException 
	{
		// The two longs must be read in the order the server wrote them: the server time first,
		// then the unique timestamp.
		server_time = input.readLong();
		// Taken right after the first read, so the end time falls between the two reads of the
		// response.
		end_time = System.currentTimeMillis();
		uniqueTimestamp = input.readLong();
		if(log.isDebugEnabled()) log.debug("Received Heartbeat response from NBC.");
	}
}
