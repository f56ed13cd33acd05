/*
 * Sends a list of map thresholds to the server as XML in one thresholds parameter, then replaces
 * the held list with the list the reply carries. getThresholds returns the caller's list before
 * the reply is handled and the server's list afterwards. Uses the host-less base constructor.
 */
package com.calvator.request.nbc.map;

import com.calvator.model.map.MapThreshold;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * xml request class
 */
public class SetMapThresholdRequester extends AbstractXmlServerRequester {
	private Logger log = Logger.getLogger(this.getClass());
	private List<MapThreshold> thresholds;
	
	public SetMapThresholdRequester(List<MapThreshold> tholds) {
		super("/nbc/compress/map/setMapThreshold");
		thresholds = tholds;
	}
	
	public List<MapThreshold> getThresholds() {
		return thresholds;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		
		// Guarding with isDebugEnabled skips the string concatenation when debug is off.
		if (log.isDebugEnabled())
			log.debug("add thresholds to Hints: " + thresholds.size());
		hints.addParameter("thresholds", objectToXml(thresholds));
		
		return hints;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// Unchecked cast of the reply object, so list elements are not type-checked here.
		thresholds = (List<MapThreshold>)input.readObject();
		if (log.isDebugEnabled())
			log.debug("get thresholds from xml request result: " + thresholds.size());
	}
	
}
