package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Gets the credentials the server uses for the appliances, each for a range of addresses and
 * ports.
 */
public class GetBotAuthenticationRequester extends AbstractXmlServerRequester {
	private List<BotAuthentication> _botAuths;

	public GetBotAuthenticationRequester(Host host) {
		super(host, "/nbc/compress/inventory/getBotAuthentication");
	}

	public List<BotAuthentication> getBotAuthentications() {
		return _botAuths;
	}

	protected void handleXmlResult(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// The list is kept as received. The cast is unchecked, and the field stays null until a
		// result is handled.
		_botAuths = (List<BotAuthentication>) ois.readObject();
	}
}
