/*
 * Writes a local admin variable to a host; the admin is passed to update on the inherited variable
 * write and kept so cloneRequester can build the same write for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbLocalAdmin;

public class SetRootPasswordRequester extends MassConfigWriteRequester {
    private NbLocalAdmin _admin;

    public SetRootPasswordRequester(Host host, NbLocalAdmin admin)
    {
        super(host);
        getVariableWrite().update(admin);
        _admin = admin;
    }

    public MassConfigWriteRequester cloneRequester(Host host) {
        return new SetRootPasswordRequester( host, _admin );
    }
}
