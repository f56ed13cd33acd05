/*
 * Queues an update of the given proxy settings at construction.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbProxySettings;
import com.calvator.parser.variable.Variable;

import java.util.Iterator;

public class ProxyWriteRequester extends MassConfigWriteRequester{

	public ProxyWriteRequester(Host host, NbProxySettings proxy){
		super(host);
		getVariableWrite().update(proxy);
	}

	/**
	 * Rebuilds the same write for another host from the first NbProxySettings among the queued
	 * updates; null when none is queued.
	 */
	public MassConfigWriteRequester cloneRequester(Host host) {

		ProxyWriteRequester retval = null;

		Iterator counter = getVariableWrite().getUpdateVariables();

		while(counter.hasNext()){

			Variable var = (Variable)counter.next();
			if(var instanceof NbProxySettings){
				retval = new ProxyWriteRequester(host, (NbProxySettings)var);
				break;
			}
		}

		return retval;

	}

};
