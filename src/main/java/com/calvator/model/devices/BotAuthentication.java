/*
 * Holds one credential entry: a user name and password tied to an IP range and a port range, with
 * an integer ID that stays -1 until one is assigned. Identity for equals and hashCode rests on the
 * IP range and port range alone, so two entries with the same ranges but different users or IDs
 * count as equal and hash alike.
 */
package com.calvator.model.devices;

/**
 * The authentication for bots for certain ports or IP ranges.
 */
public class BotAuthentication
{
    /**
     * -1 marks an entry that has no ID yet; isNew tests for it.
     */
    private int _id = -1;
    private String _ipRange;
    /**
     * Port range defaults to "80" until set.
     */
    private String _portRange = "80";
    private String _user;
    private String _password;
    
    /**
     * True if this BotAuthentication has not yet been assigned an ID.
     */
    public boolean isNew()
    {
        return getId() == -1;
    }

    public int getId()
    {
        return _id;
    }
    
    public void setId( int v )
    {
        _id = v;
    }

    public String getUser()
    {
        return _user;
    }
    
    public void setUser( String v )
    {
        _user = v;
    }

    public String getPassword()
    {
        return _password;
    }
    
    public void setPassword( String v )
    {
        _password = v;
    }
    
    public String getIpRange()
    {
        return _ipRange;
    }
    
    public void setIpRange( String val )
    {
        _ipRange = val;
    }
    
    public String getPortRange()
    {
        return _portRange;
    }
    
    public void setPortRange( String val )
    {
        _portRange = val;
    }
    
    public String toString()
    {
        // Prints the ID, ranges and user; the password is not included.
        return "id = " + getId() + "; ip = " + getIpRange() + "; port = " + getPortRange() + "; user = " + getUser();
    }
    
    public boolean equals( Object obj )
    {
        if ( obj != null && obj instanceof BotAuthentication )
        {
            final BotAuthentication other = (BotAuthentication) obj;
            // Only the two ranges are compared; the receiver's ranges are dereferenced, so both
            // must be non-null here.
            return getIpRange().equals( other.getIpRange() ) && getPortRange().equals( other.getPortRange() );
        }
        return false;
    }
    
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal objects get equal hashes.
        return 31 * getIpRange().hashCode() + getPortRange().hashCode();
    }
    
}
