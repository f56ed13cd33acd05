package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.List;

/**
 * Saves the credentials the server uses for the appliances: the list replaces the server's, and
 * the server gives the new entries their ids.
 */
public class SetBotAuthenticationRequester extends AbstractXmlServerRequester {
	private List<BotAuthentication> _botAuths;

	public SetBotAuthenticationRequester(Host host, List<BotAuthentication> botAuths) {
		super(host, "/nbc/compress/inventory/setBotAuthentication", false);
		_botAuths = botAuths;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		// The whole list goes out as XML in a single botauth parameter, so every entry to keep
		// must be in it.
		hints.addParameter("botauth", objectToXml(_botAuths));
		return hints;
	}
}
