/*
 * Queues one new policy block as a configuration add, with the request keyed by the block's
 * generated variable id.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.NbPolicyBlock;

public class PolicyBlockWriteRequester extends MassConfigWriteRequester
{
    private NbPolicyBlock   _block;

    public PolicyBlockWriteRequester( Host target, NbPolicyBlock block )
    {
        super( target );
        _block = block;
        // The id must be generated before setRequestKey reads it through getId.
        _block.generateVarid();
        getVariableWrite().add( block );
        setRequestKey( block.getId() );
    }

    public NbPolicyBlock getPolicyBlock() {
        return( _block );
    }

    public void replacePolicyBlock( NbPolicyBlock newBlock )
    {
        // A fresh VariableWrite drops the earlier add, so only the new block is queued.
        _varWrite = new VariableWrite();
        newBlock.generateVarid();
        getVariableWrite().add(newBlock);
        setRequestKey(newBlock.getId());
    }

    public MassConfigWriteRequester cloneRequester( Host target ) {
        return( null );
    }
}
