/*
 * Queues an update of one given PPP interface variable as a configuration write to a single host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbPPPInterface;

public class PPPWriteRequester extends MassConfigWriteRequester
{
    public PPPWriteRequester( Host target, NbPPPInterface ppp )
    {
        super( target );
        getVariableWrite().update( ppp );
    }

    public MassConfigWriteRequester cloneRequester( Host target ) {
        return( null );
    }
}
