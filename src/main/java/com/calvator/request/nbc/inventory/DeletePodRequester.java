/*
 * Groups pod ids by bot id and sends a pod-deletion request, with each pod id as an nbDeviceID
 * parameter and the whole grouping serialized as XML in a pods parameter.
 */
package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeletePodRequester extends AbstractXmlServerRequester {
	private Map<String, Set<String>> _devices = new HashMap<String, Set<String>>();
	
	public DeletePodRequester(Host host) {
		super(host, "/nbc/compress/inventory/deletepod", false);
	}
	
	public void deletePod(String botId, String podId) {
		Set<String> set = _devices.get(botId);
		if (set == null) {
			// The first pod for a bot creates its set; the HashSet drops a repeated pod id for the
			// same bot.
			set = new HashSet<String>();
			_devices.put(botId, set);
		}
		set.add(podId);
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		
		// Bot ids only select the sets here; HashMap iteration order, and so parameter order, is
		// unspecified.
		for (String botId : _devices.keySet()) {
			Set<String> pods = _devices.get(botId);
			for (String podId : pods) {
				hints.addParameter("nbDeviceID", podId);
			}
		}
		
		hints.addParameter("pods", objectToXml(_devices));
		
		return hints;
	}
	
}
