package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbClock;
import com.calvator.parser.variable.NbNTPSettings;

import java.util.Iterator;

/**
 * NtpWriteRequester writes NTP settings, and optionally the clock, to a unit.
 */
public class NtpWriteRequester extends MassConfigWriteRequester
{
    /**
     * NtpWriteRequester creates a request for adding NbNTP and NbClock
     * variables.
     * 
     * @param host
     *            The Host to send the request.
     */
    public NtpWriteRequester( Host host, NbNTPSettings ntp, NbClock clock )
    {
        // The clock is added before the NTP settings; cloneRequester reads them back in this order
        // to tell the two constructors apart.
        super( host );
        getVariableWrite().add( clock );
        getVariableWrite().add( ntp );
    }

    /**
     * NtpWriteRequester creates a request for adding an NbNTP variable.
     * 
     * @param host
     *            The Host to send the request.
     */
    public NtpWriteRequester( Host host, NbNTPSettings ntp )
    {
        super( host );
        getVariableWrite().add( ntp );
    }

    /**
     * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
     */
    public MassConfigWriteRequester cloneRequester( Host host )
    {
        Iterator counter = getVariableWrite().getAddVariables();
        MassConfigWriteRequester retval;
        // The add list always has at least the NTP settings, so next() does not fail; a first item
        // that is a clock means the NTP settings follow it.
        Object settings = counter.next();

        if ( settings instanceof NbClock )
        {
            NbClock clock = (NbClock) settings;
            NbNTPSettings ntp = (NbNTPSettings) counter.next();

            retval = new NtpWriteRequester( host, ntp, clock );
        }
        else
        {
            NbNTPSettings ntp = (NbNTPSettings) settings;

            retval = new NtpWriteRequester( host, ntp );
        }

        return retval;
    }
}
