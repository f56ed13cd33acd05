package com.calvator.parser.variable;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.PasswordType;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * POST-only report variant; also reads status slots that report the last post.
 */
public class NbPeriodicReportPostOnly
    extends NbPeriodicReport
    implements NbPeriodicReportNBC
{
	public static final String nbcVarID = "nbPeriodicReportPostOnlyNBC";

    private static final String FIELD_URL = "url_";
    private static final String FIELD_USERID = "userid_";
    private static final String FIELD_PASSWORD = "password_";
    private static final String FIELD_SECOPT = "secopt";

	private static final String SLOT_POST_STATUS = "nbLastReportSuccessful";
	private static final String SLOT_POST_DESC = "nbLastReportErrorDescription";
	private static final String SLOT_POST_INPROGRESS =
		"nbReportInProgress";

	// Locally cached server hosts
	private Host serverHosts[];

    //-----------------------------------------------------------------------
    //
    //  CTOR
    //
    //-----------------------------------------------------------------------
    
    public NbPeriodicReportPostOnly(NbPeriodicReport report)
    {
        super(report);
		serverHosts = null;
    } 
    
    public NbPeriodicReportPostOnly()
    {
        super();
		setClassPath( "/nbPeriodicReport/nbPeriodicReportPostOnly" );
		// A random prefix keeps ids of new instances distinct while keeping the NBC suffix.
		setId( getRandom() + "_" + nbcVarID ); 
		serverHosts = null;
    }
    
    //-----------------------------------------------------------------------

	public String getHostName( int num )
	{
		String host = null;
		String url = getURL(num);
		if ( null != url )
		{
			try
			{	
				URL fullURL = new java.net.URL( url );
				if ( null == fullURL )
					return null;
				host = fullURL.getHost();
			}
			catch ( MalformedURLException mue )
			{
				return null;
			}
		}
		return host;
	}

	/**
	 * Gives 80 when there is no URL or it fails to parse, but URL.getPort returns -1 when the URL
	 * names no port, so a URL without a port gives -1, not 80.
	 */
	public int getPort( int num )
	{
		int port = 80;
		String url = getURL(num);
		if ( null != url )
		{
			try
			{
				URL fullURL = new java.net.URL( url );
				if ( null == fullURL )
					return 80;
				port = fullURL.getPort();
			}
			catch ( MalformedURLException mue )
			{
				return 80;
			}
		}
		return port;
	}

	/**
	 * True only for an https scheme, in any letter case; a bad or missing URL gives false.
	 */
	public boolean usesSSL( int num )
	{
		boolean use = false;
		String url = getURL(num);
		if ( null != url )
		{
			try
			{
				URL fullURL = new java.net.URL( url );
				if ( null == fullURL )
					return false;
				use = fullURL.getProtocol().equalsIgnoreCase("https");
			}
			catch ( MalformedURLException mue )
			{
				return false;
			}
		}
		return use;
	}
    
    @Override
    public String getURL(int num)
    {
        return getStruct().getStringValue(FIELD_URL+num);
    }
    
    @Override
    public void setURL(int num,
                       String v)
    {
        getStruct().setString(FIELD_URL+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    @Override
    public String getUserId(int num)
    {
        return getStruct().getStringValue(FIELD_USERID+num);
    }
    
    @Override
    public void setUserId(int num,
                          String v)
    {
        getStruct().setString(FIELD_USERID+num, v);
    }
    
    //-----------------------------------------------------------------------
    
	/**
	 * Get the password for the POST account.
	 * @param num	The account index
	 * @return The password, or null if none
	 */
    @Override
    public char[] getPassword(int num)
    {
        PasswordType password = 
            (PasswordType)getStruct().get(FIELD_PASSWORD+num);
        if (password == null)
        {
            return null;
        }
        else
        {    
            return password.getValue();
        }
    }
    
	/**
	 * Set the password for the POST account
	 * @param num	 The account index
	 * @param password	 The password
	 */
    @Override
    public void setPassword(int num, char[] password)
    {
        getStruct().put(FIELD_PASSWORD+num, new PasswordType(password));
    }

	/**
	 * Remove the password for the POST account
	 * @param num	 The account index
	 */
    public void removePassword(int num)
    {
        getStruct().remove(FIELD_PASSWORD+num);
    }
    
    //-----------------------------------------------------------------------
    
    @Override
    public int getSSLOption()
    {
        return getStruct().getInt(FIELD_SECOPT);
    }
    
    @Override
    public void setSSLOption(int v)
    {
        getStruct().setUInt32(FIELD_SECOPT, v);
    }

	//-----------------------------------------------------------------------
	// Local Cached Hosts Functions
	//-----------------------------------------------------------------------

	/**
	 * Get the server hosts that this NBC can report to
	 * @return The server hosts
	 */
	@Override
	public Host[] getServerHosts()
	{
		return serverHosts;
	}
	
	/**
	 * Add a server host that this NBC can report to
	 * @param host	 The host to add
	 */
	@Override
	public void addServerHost( Host host )
	{
		// Same copy-on-write append as in the HTTP report: the array is replaced, never changed in
		// place.
		synchronized ( this )
		{
			int newLen = (null == serverHosts) ? 1 : (serverHosts.length + 1);
			Host newHosts[] = new Host[newLen];
			if ( null != serverHosts )
			{
				System.arraycopy( serverHosts, 0, newHosts, 0, newLen-1 );
			}
			newHosts[newLen-1] = host;
			serverHosts = newHosts;
		}
	}

	//-----------------------------------------------------------------------
	// Support/Slot Functions
	//-----------------------------------------------------------------------

	/**
	 * Get the last status of the report POSTs
	 * @return The last status of the report POSTs
	 */
	public boolean getPostStatus()
	{
		boolean rc = false;
		BoolType lastPost = (BoolType) get( SLOT_POST_STATUS );
		if ( null != lastPost )
			rc = lastPost.getValue();
		return rc;
	}

	/**
	 * Do we have a post status variable for this report
	 * @return <code>true</code> if there is a post status variable
	 */
	public boolean hasPostStatus()
	{
		return ( null != get( SLOT_POST_STATUS ) );
	}

	/**
	 * Do we have a post description for this report
	 * @return <code>true</code> if there is a feedback description slot
	 */
	public boolean hasPostDescription()
	{
		return ( null != get( SLOT_POST_DESC ) );
	}

	/**
	 * Get the last post description
	 * @return the description if the post description slot is defined
	 */
	public String getPostDescription()
	{
		return getStringValue( SLOT_POST_DESC );
	}

	/**
	 * Is the report currently being posted
	 * @return <code>true</code> if the report is being posted
	 */
	public boolean isPostInProgress()
	{
		boolean rc = false;
		BoolType v = (BoolType) get( SLOT_POST_INPROGRESS );
		if ( null != v )
			rc = v.getValue();
		return rc;
	}
}
