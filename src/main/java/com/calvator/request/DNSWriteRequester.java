/*
 * Queues DNS settings and dynamic DNS settings for a mass-configuration write to one host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbDNSSettings;
import com.calvator.parser.variable.NbDynDNSCnf;

import java.util.Iterator;

public class DNSWriteRequester extends MassConfigWriteRequester {

	public DNSWriteRequester(Host host) {
		super(host);
	}

	public DNSWriteRequester(Host host, NbDNSSettings settings) {
		super(host);
		if (settings != null) {
			getVariableWrite().add(settings);
		}
	}

	public void setDynamicDNSSettings(NbDynDNSCnf settings) {
		getVariableWrite().update(settings);
	}

	/**
	 * Replays only the first queued added variable, and only when it is an NbDNSSettings. Dynamic
	 * DNS settings queued through update are not carried into the clone.
	 */
	public MassConfigWriteRequester cloneRequester(Host host) {
		Iterator counter = getVariableWrite().getAddVariables();
		Object obj = counter.hasNext() ? counter.next() : null;
		NbDNSSettings dns = null;

        if (obj instanceof NbDNSSettings) {
            dns = (NbDNSSettings)obj;
        }

		return new DNSWriteRequester(host, dns);
	}
	
}
