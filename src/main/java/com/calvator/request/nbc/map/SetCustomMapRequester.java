/*
 * Sends a custom map to the server as XML in the map parameter and replaces the held map with the
 * one returned. getCustomMap gives the caller's map before handleXmlResult runs and the server's
 * copy afterwards.
 */
package com.calvator.request.nbc.map;

import com.apc.isxc.util.Host;
import com.calvator.model.map.CustomMap;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SetCustomMapRequester extends AbstractXmlServerRequester {
	private CustomMap _map;
	
	public SetCustomMapRequester(Host host, CustomMap map) {
		super(host, "/nbc/compress/map/setCustomMap");
		_map = map;
	}
	
	public CustomMap getCustomMap() {
		return _map;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		// The whole map goes out in a single parameter.
		hints.addParameter("map", objectToXml(_map));
		return hints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		_map = (CustomMap)input.readObject();
	}

	
}
