/*
 * Collects bot ids and sends them to the server's inventory delete path, one deviceId parameter
 * per id. Both add methods keep the list free of duplicates, so each id is sent once.
 */
package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class DeleteBotRequester extends AbstractXmlServerRequester {
	private Collection<String> _ids = new ArrayList<String>();
	
	public DeleteBotRequester(Host host) {
		super(host, "/nbc/compress/inventory/delete", false);
	}
	
	public void add(Bot bot) {
		// contains is a linear scan of the ArrayList, which keeps insertion order while refusing
		// repeats.
		if (!_ids.contains(bot.getId())) {
			_ids.add(bot.getId());
		}
	}
	
	public void add(String botId) {
		if (!_ids.contains(botId)) {
			_ids.add(botId);
		}
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		for (String id : _ids) {
			hints.addParameter("deviceId", id);
		}
		return hints;
	}
	
}
