/*
 * Fetches the list of map thresholds from the server, using the constructor without a host, and
 * keeps that list for getThresholds.
 */
package com.calvator.request.nbc.map;

import com.calvator.model.map.MapThreshold;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * xml request class
 */
public class GetMapThresholdRequester extends AbstractXmlServerRequester {
	private Logger log = Logger.getLogger(this.getClass());
	private List<MapThreshold> thresholds;
	
	public GetMapThresholdRequester() {
		super("/nbc/compress/map/getMapThreshold");
	}
	
	public List<MapThreshold> getThresholds() {
		return thresholds;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		thresholds = (List<MapThreshold>)input.readObject();
		// The size is only computed when debug logging is on, which avoids building the message
		// otherwise.
		if (log.isDebugEnabled())
			log.debug("get thresholds from xml request result: " + thresholds.size());		
	}
	
}
