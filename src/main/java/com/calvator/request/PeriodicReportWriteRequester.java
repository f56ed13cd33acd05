/*
 * Builds a configuration write of periodic report variables for one host. Given only new reports,
 * it adds them all. Given the old list as well, it deletes reports that no longer appear and
 * updates all the new ones. cloneRequester copies each queued delete, update and add for another
 * host, and getPeriodicReport returns the array the requester was built with.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.Variable;

import java.util.Iterator;

public class PeriodicReportWriteRequester extends MassConfigWriteRequester
{
    /**
     * Set by the report constructors; it stays null for the host-only constructor until
     * cloneRequester assigns it.
     */
    private NbPeriodicReport[] _reports;

    public PeriodicReportWriteRequester( Host target )
    {
        super( target );
    }

    public PeriodicReportWriteRequester( Host target, NbPeriodicReport[] reports, NbPeriodicReport[] oldReports ) {
        this( target );
        _reports = reports;
        // An old report is deleted only when no new report has an equal id. For example, old ids
        // A,B and new ids B,C delete A, then update both B and C.
        for( int cnt=0; cnt<oldReports.length; cnt++ )
        {
            boolean found = false;
            for( int i=0; i<reports.length; i++ )
            {
                if( reports[i].getId().equals( oldReports[cnt].getId() ) )
                {
                    found = true;
                    break;
                }
            }
            if( found == false )
            {
                getVariableWrite().delete(oldReports[cnt]);
            }
        }
        for( int cnt=0; cnt<reports.length; cnt++ ) {
            getVariableWrite().update(reports[cnt]);
        }
    }

    public PeriodicReportWriteRequester( Host target, NbPeriodicReport[] reports )
    {
        this( target );

        _reports = reports;
        for( int cnt=0; cnt<reports.length; cnt++ ) {
            getVariableWrite().add(reports[cnt]);
        }
    }

    public NbPeriodicReport[] getPeriodicReport() {
        return( _reports );
    }

    public String getVariableId()
    {
        // Reads the id from the write results rather than from the queued variables.
        return( getVariableWriteResults().getVariableId() );
    }

    public MassConfigWriteRequester cloneRequester( Host target )
    {
        PeriodicReportWriteRequester retval = new PeriodicReportWriteRequester( target );

        // Each queued variable goes through cloneVariable before it is queued on the new
        // requester, in delete, update, add order.
        Iterator counter = getVariableWrite().getDeleteVariables();
        while( counter.hasNext() ) {
            Variable var = ( Variable )counter.next();
            var = cloneVariable( var );
            retval.getVariableWrite().delete( var );
        }

        counter = getVariableWrite().getUpdateVariables();
        while( counter.hasNext() ) {
            Variable var = ( Variable )counter.next();
            var = cloneVariable( var );
            retval.getVariableWrite().update( var );
        }

        counter = getVariableWrite().getAddVariables();
        while( counter.hasNext() ) {
            Variable var = ( Variable )counter.next();
            var = cloneVariable( var );
            retval.getVariableWrite().add( var );
        }
        // The report array is shared with the new requester, not copied.
        retval._reports = _reports;
        return( retval );
    }
}
