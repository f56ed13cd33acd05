package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbDefaultRouteCls;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes networking changes (IP interfaces and the default route) to a unit.
 */
public class NetworkWriteRequester extends MassConfigWriteRequester
{
    public NetworkWriteRequester( Host host )
    {
        super( host );
    }

    /**
     * Adds an NbIPInterface variable to be updated.
     * 
     * @param ipInterface
     *            The NbIPInterface to update.
     */
    public void addNbIPInterface( NbIPInterface ipInterface )
    {
        // The interface goes on the update list, not the add list, which is where
        // getNbIPInterfaces looks for it.
        getVariableWrite().update( ipInterface );
    }
    
    /**
     * Removes a NBIPInterface. 
     * 
     * @param removeNBIPInt
     *            The NbIPInterface to remove.
     */
    public void removeNBIPInterface( NbIPInterface removeNBIPInt )
    {
        getVariableWrite().delete( removeNBIPInt );
    }

    /**
     * Updates the default route.
     * 
     * @param defaultRoute
     *            The default route to use.
     */
    public void updateDefaultRoute( NbDefaultRouteCls defaultRoute )
    {
        // A null route is ignored, leaving whatever route the write already held.
        if ( defaultRoute != null )
            getVariableWrite().update( defaultRoute );
    }

    /**
     * Returns an ArrayList of all the NbIPInterfaces contained in the 
     * setRequest
     * 
     * @return An ArrayList of NbIPInterface.
     */
    public ArrayList getNbIPInterfaces()
    {
        ArrayList retval = new ArrayList();
        // Only updated variables are checked, so the default route and other types are filtered
        // out here.
        Iterator counter = getVariableWrite().getUpdateVariables();

        while (counter.hasNext())
        {
            Variable var = (Variable) counter.next();

            if ( var instanceof NbIPInterface)
                retval.add( var );
        }
        
        return retval;
    }  
    
    /**
     * Returns an ArrayList of all the NbIPInterfaces contained in the 
     * DeleteVariables
     * 
     * @return An ArrayList of NbIPInterface.
     */
    public ArrayList getRemovedInterfaces()
    {
        ArrayList retval = new ArrayList();
        Iterator counter = getVariableWrite().getDeleteVariables();
        
        while ( counter.hasNext() )
        {
            Variable var = (Variable) counter.next();

            if ( var instanceof NbIPInterface )
                retval.add( var );
        }
        
        return retval;
    }

    /**
     * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
     */
    public MassConfigWriteRequester cloneRequester( Host host )
    {
        NetworkWriteRequester retval = new NetworkWriteRequester( host );

        // Transfer in an NbIP Interface.
        List interfaces = getNbIPInterfaces();
        for ( int cnt = 0; cnt < interfaces.size(); cnt++ )
        {
            NbIPInterface face = (NbIPInterface) interfaces.get( cnt );
            retval.addNbIPInterface( face );
        }

        // Transfer in an Remove NbIPInt Vars.
        interfaces = getRemovedInterfaces();
        for ( int cnt = 0; cnt < interfaces.size(); cnt++ )
        {
            NbIPInterface face = (NbIPInterface) interfaces.get( cnt );
            retval.removeNBIPInterface( face );
        }

        // Transfer in the default route.
        Iterator updates = getVariableWrite().getUpdateVariables();
        while ( updates.hasNext() )
        {
            Variable var = (Variable) updates.next();

            if ( var instanceof NbDefaultRouteCls )
                retval.updateDefaultRoute( (NbDefaultRouteCls) var );
        }

        return retval;
    }
}
