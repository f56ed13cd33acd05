/*
 * Writes one IP filter settings variable to a host as part of a mass-configuration write, queuing
 * it in the variable write at construction.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbIPFilterSettings;

public class IPFilterWriteRequester extends MassConfigWriteRequester {

    public IPFilterWriteRequester(Host host, NbIPFilterSettings filter) {
        super(host);
        getVariableWrite().add(filter);
    }

    public MassConfigWriteRequester cloneRequester(Host host) {
        // Cloning is not supported for this requester.
        return null;
    }

}
