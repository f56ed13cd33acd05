package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbMultiRAEConfig;
import com.calvator.parser.variable.NbRmtRAEConfig;

public class MultiRAEWriteRequester extends MassConfigWriteRequester
{
    /**
     * Constructor for MultiRAEWriteRequester.
     * 
     * @param host The Host to be set.
     */
    public MultiRAEWriteRequester( Host host )
    {
        super( host );
    }

    /**
     * Constructor for MultiRAEWriteRequester.
     * 
     * @param host The Host to set and commit
     * @param multiRaeConfig The MultiRAEConfig object with configuration
     *            changes
     * @param rmtRaeConfig The RmtRAEConfig object with configuration changes
     */
    public MultiRAEWriteRequester( Host host, NbMultiRAEConfig multiRaeConfig,
            NbRmtRAEConfig rmtRaeConfig )
    {
        super( host );
        // Either config may be null, and then only the other one is written; with both null the
        // write has nothing to add.
        if ( multiRaeConfig != null )
            getVariableWrite().add( multiRaeConfig );
        if ( rmtRaeConfig != null )
            getVariableWrite().add( rmtRaeConfig );
    }

    /**
     * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
     */
    public MassConfigWriteRequester cloneRequester( Host host )
    {
        // Returns null, so this requester cannot be copied to other hosts by mass configuration.
        return null;
    }
}
