package com.calvator.util;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.apc.isxc.util.IntList;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class represents the specification or definition of
 * a range of ip addresses and ports.  
 * 
 */

public class IpRange implements Iterable<IpRange.Item>
{
    private static final String DELIMITERS = ", ";
    
    private Collection<Entry> _entries;
    private IntList _ports;
    
    public static class Item
    {
        private String _ip;
        private int _port;
        
        protected Item( String ip, int port )
        {
            _ip = ip;
            _port = port;
        }
        
        public String getIpAddress()
        {
            return _ip;
        }
        
        public int getPort()
        {
            return _port;
        }
        
        public String toString()
        {
            return "ip = " + _ip + "; port = " + _port;
        }
    }
    
    /**
     * Creates the range from the initial set of ip specs and a port.
     * @param ip A comma delimited list of ip specs.
     * @param port The single port.
     * @throws IllegalIpRangeException If ip or port are not in a valid
     *              format.
     */
    public IpRange( String ip, int port ) throws IllegalIpRangeException
    {
        this( ip, Integer.toString( port ) );
    }

    /**
     * Creates the range from the initial set of ip specs and a set of
     * port specs.
     * @param ip A comma delimited list of ip specs.
     * @param port A comma delimited list of port specs.
     * @throws IllegalIpRangeException If either ip or port are not in a 
     *              valid format.
     */
    public IpRange( String ip, String port )  throws IllegalIpRangeException
    {
        // Ports are parsed first, so a bad port spec is reported before the ip spec is checked.
        _ports = getPorts(port);
        _entries = new ArrayList<Entry>();
        if( null != ip )
        {
            // A non-null ip spec with no tokens leaves no entries; the range then contains nothing
            // and its iterator is empty.
            StringTokenizer st = new StringTokenizer( ip, DELIMITERS );
            while( st.hasMoreTokens() )
            {
                _entries.add(new Entry( st.nextToken() ) );
            }
        }
        else
        {
            throw new IllegalIpRangeException( NLS.tr( "ipRange.nullIp" ) );
        }
    }
    
    /**
     * Tokens split on commas and spaces. Each is one port or an inclusive a-b span; reversed spans
     * are swapped, and duplicates are kept. Example: "80, 90-88" gives 80, 88, 89, 90.
     */
    private IntList getPorts( String range ) throws IllegalIpRangeException
    {
        IntList ports = new IntList();
        
        if( null != range )
        {
            StringTokenizer st = new StringTokenizer( range, DELIMITERS );
            int start, stop, tmp;
            try
            {
                while( st.hasMoreTokens() )
                {
                    String token = st.nextToken();
                    int dash = token.indexOf('-');
                    if( dash != -1 )
                    {
                        start = Integer.parseInt( token.substring( 0, dash ) );
                        stop = Integer.parseInt( token.substring( dash + 1) );
                        if( start > stop )
                        {
                            tmp = start;
                            start = stop;
                            stop = tmp;
                        }
                        // Both ends are checked, so a single out-of-range end rejects the whole
                        // span before any ports are added.
                        checkPort( start );
                        checkPort( stop );
                        for( int i = start; i <= stop; i ++ )
                        {
                            ports.add( i );
                        }
                    }
                    else
                    {
                        int port = Integer.parseInt( token );
                        checkPort( port );
                        ports.add( port );
                    }
                }
            }
            catch( NumberFormatException e )
            {
                throw new IllegalIpRangeException( 
                        NLS.tr( "ipRange.notInt", range ) );
            }
        }
        else
        {
            throw new IllegalIpRangeException( NLS.tr( "ipRange.nullPort" ) );
        }        
        return ports;
    }
    
    private void checkPort( int port ) throws IllegalIpRangeException
    {
        if( !NBValidate.isValidPort( port ) )
        {
            throw new IllegalIpRangeException( 
                    NLS.tr( "ipRange.badPort", Integer.valueOf( port ) ) );
        }
    }
    
    /**
     * Computes the count of all ip addresses in this range.
     * @return Equal to the number of iterations required to go through
     *         the entire range with the iterator provided by this class.
     */
    public long getCount()
    {
        long count = 0;
        for( Entry entry : _entries )
        {
            count += entry.getCount();
        }
        return count;
    }
    
    /**
     * Determines if the given ip address is within this range.  If this
     * range only has a port specified, this method will always return false. 
     */
    public boolean contains( String ip )
    {
        boolean result = false;
        if( null != ip )
        {
            try
            {
                result = contains( IPAddressFactory.create( ip ) );
            }
            catch( IllegalArgumentException e )
            { /* not an ip -- this range cannot match */ }
        }
        return result;
    }
    
    /**
     * Determines if the given ip address is within this range.  If this
     * range only has a port specified, this method will always return false.
     */
    public boolean contains( IPAddress ip )
    {
        for( Entry entry : _entries )
        {
            if( entry.contains( ip ))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines if the given port is within this range.
     */
    public boolean contains( int port )
    {
        return _ports.contains( port );
    }
    
    /**
     * Determines if the given ip address and port are within this range.
     */
    public boolean contains( IPAddress ip, int port )
    {
        return contains(ip) && _ports.contains( port );
    }
    
    /**
     * An iterator to iterate over all the items specified by this range.
     * Note: this is not a fail-fast iterator.
     */
    public Iterator<Item> iterator()
    {
        return new RangeIterator( _entries.iterator() );
    }
    
    private static String createIpAddressAsString( short[] octets )
    {
        StringBuilder buf = new StringBuilder();
        for( int i = 0; i < octets.length; i ++ )
        {
            if( i > 0 )
            {
                buf.append('.');
            }
            buf.append( octets[i] );
        }
        return buf.toString();
    }
    
    private class RangeIterator implements Iterator<Item>
    {
        private short[] _current;
        private boolean _hasNext;
        private Iterator<Entry> _entries;
        private Entry _entry;
        private int _portIndex;
        
        public RangeIterator( Iterator<Entry> entries )
        {
            _entries = entries;
            if( entries.hasNext() )
            {
                _hasNext = true;
                _entry = entries.next();
                // The start array is cloned because next() increments _current in place; without
                // the copy the entry's own start would change.
                _current = _entry.getStart().clone();
            }
            else
            {
                _hasNext = false;
            }
        }
        
        public boolean hasNext()
        {
            return _hasNext;
        }

        public Item next()
        {
            if( !_hasNext )
            {
                throw new NoSuchElementException();
            }
            
            String ip = IpRange.createIpAddressAsString( _current );
            // _ports must hold at least one port here; with no ports this get fails on the first
            // call.
            int port = _ports.get( _portIndex );
            if( _portIndex < _ports.size() - 1 )
            {
                _portIndex ++;
            }
            else
            {
                _portIndex = 0;
                // An entry whose current address equals its stop is finished, so iteration moves
                // to the next entry or ends.
                if( !Arrays.equals( _current, _entry.getStop()) )
                {
                    // advance to next octet
                    boolean done = false;
                    short[] start = _entry.getStart();
                    short[] stop = _entry.getStop();
                    for( int i = _current.length - 1; !done && i >= 0; i -- )
                    {
                        if( _current[i] < stop[i] )
                        {
                            done = true;
                            _current[i] ++;
                            for( int j = i + 1; j < _current.length; j ++ )
                            {
                                _current[j] = start[j];
                            }
                        }
                    }
                }
                else if( _entries.hasNext() )
                {
                    // advance to next entry
                    _entry = _entries.next();
                    _current = _entry.getStart().clone();
                }
                else
                {
                    _hasNext = false;
                }
            }
            return new Item( ip, port );
        }

        public void remove()
        {
            throw new java.lang.UnsupportedOperationException();
        }
        
    }
    
    private static class Entry
    {
        private short[] _start, _stop;
        
        public Entry( String range ) throws IllegalIpRangeException
        {
            _start = new short[4];
            _stop = new short[4];
            
            StringTokenizer st = new StringTokenizer( range, "." );
            if( st.countTokens() != 4 )
            {
                throw new IllegalIpRangeException(NLS.tr( "ipRange.size" ));
            }
            
            String[] octets = { st.nextToken(), st.nextToken(), st.nextToken(), st.nextToken() }; 

            // support "*" as a wild octet
            
            if (octets[0].equals("*")) octets[0] = "1-255";
            if (octets[1].equals("*")) octets[1] = "0-255";
            if (octets[2].equals("*")) octets[2] = "0-255";
            if (octets[3].equals("*")) octets[3] = "0-255";
            
            for( int i = 0; i < octets.length; i ++ )
            {
                short[] octetRange = getOctetRange( octets[i] );
                if( i == 0 )
                {
                    // The first octet may not be 0; the other octets may be.
                    if( octetRange[0] <= 0 || octetRange[1] > 255 )
                    {
                        throw new IllegalIpRangeException( NLS.tr( "ipRange.badFirstOctet", octets[i]) );
                    }
                }
                else
                {
                    if( octetRange[0] < 0 || octetRange[1] > 255 )
                    {
                        throw new IllegalIpRangeException( NLS.tr( "ipRange.badOctet", octets[i]) );
                    }
                }
                _start[i] = octetRange[0];
                _stop[i] = octetRange[1];
            }
        }
        
        public short[] getStart()
        {
            return _start;
        }

        public short[] getStop()
        {
            return _stop;
        }
        
        /**
         * Product of the octet span sizes, e.g. 10.0.1-2.5-6 gives 1*1*2*2 = 4. getCount() on the
         * range does not multiply by the number of ports.
         */
        public long getCount()
        {
            long rc = 1;
            for( int i = 0; i < 4; i ++ )
            {
                rc *= ( _stop[i] - _start[i] + 1 );
            }
            return rc;
        }

        /**
         * Compared as whole addresses from start to stop, so with a ranged inner octet this also
         * matches addresses the iterator never visits, e.g. 10.1-2.0.5 contains 10.1.200.9.
         */
        public boolean contains( IPAddress ip )
        {
            IPAddress ip1 = 
                IPAddressFactory.create( createIpAddressAsString( _start ) );
            IPAddress ip2 = 
                IPAddressFactory.create( createIpAddressAsString( _stop ) );
            return ip1.compareTo( ip ) <= 0 && ip2.compareTo( ip ) >= 0;
        }

        /**
         * A single value gives a one-value range. Reversed bounds are swapped, so "9-3" means 3-9.
         */
        private short[] getOctetRange( String octet ) throws IllegalIpRangeException
        {
            short[] rc = new short[2];
            short tmp;
            int dash = octet.indexOf('-');
            if( dash != -1 )
            {
                rc[0] = parseShort( octet.substring( 0, dash ) );
                rc[1] = parseShort( octet.substring( dash + 1) );
            }
            else
            {
                rc[0] = parseShort( octet );
                rc[1] = rc[0];
            }
            
            if( rc[0] > rc[1] )
            {
                tmp = rc[0];
                rc[0] = rc[1];
                rc[1] = tmp;
            }
            return rc;
        }
        
        /**
         * Values outside the short range throw here; values from 256 to 32767 parse and are
         * rejected by the bounds check in the constructor.
         */
        private short parseShort(String octet ) throws IllegalIpRangeException
        {
            try
            {
                return Short.parseShort( octet );
            }
            catch( NumberFormatException e )
            {
                throw new IllegalIpRangeException(
                        NLS.tr( "ipRange.badOctet", octet), e);
            }
        }
    }

}
