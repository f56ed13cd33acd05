/*
 * HTTP periodic report with per-index url, locale, user id and password fields plus a single SSL
 * option field. getHost turns the URL at index 0 into a Host and returns null when that URL is
 * absent or cannot be parsed. The class also keeps a local cache of server hosts in an array field
 * outside the struct, grown one entry at a time under the object's lock. This cache is not part of
 * the struct value.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.parser.datatype.PasswordType;

public class NbPeriodicReportHTTP
    extends NbPeriodicReport
    implements NbPeriodicReportNBC
{
	/**
	 * The varid form used for the NBC variant of this report. Its "nbc" ending is what the base
	 * isNBC check matches.
	 */
	public static final String nbcVarID = "nbPeriodicReportHTTPnbc";

    private static final String FIELD_URL = "url_";
    private static final String FIELD_LOCALE = "locale_";
    private static final String FIELD_USERID = "userid_";
    private static final String FIELD_PASSWORD = "password_";
    private static final String FIELD_SECOPT = "secopt";

	// Locally cached server hosts
	private Host serverHosts[] = null;

    //-----------------------------------------------------------------------
    //
    //  CTOR
    //
    //-----------------------------------------------------------------------
    
    public NbPeriodicReportHTTP(NbPeriodicReport report)
    {
        super(report);
    } 
    
    public NbPeriodicReportHTTP(String varid)
    {
        // Fixes the class path, so callers supply only the varid.
        super(varid, "/nbPeriodicReport/nbPeriodicReportHTTP");
    }
    
    protected NbPeriodicReportHTTP()
    {
        super();
    }
    
    //-----------------------------------------------------------------------

    public Host getHost()
    {
        // Only the first URL (index 0) is used to build the host.
        String url = getURL(0);
        if (url != null)
        {
            try
            {
                return HostUtils.createFromURL(url);
            }
            catch (Exception e)
            {
                // Any exception from createFromURL is swallowed, so a bad URL and a missing one
                // both give null.
                return null;
            }
        }
        else
        {
            return null;
        }
    }            
    
    //-----------------------------------------------------------------------
    
    @Override
    public String getURL(int num)
    {
        // The key is the prefix plus the index, for example "url_1" for num 1, as in the FTP
        // report.
        return getStruct().getStringValue(FIELD_URL+num);
    }
    
    @Override
    public void setURL(int num,
                       String v)
    {
        getStruct().setString(FIELD_URL+num, v);
    }
    
    //-----------------------------------------------------------------------
    
    public String getLocale(int num)
    {
        return getStruct().getStringValue(FIELD_LOCALE+num);
    }
    
    public void setLocale(int num, String v)
    {
        getStruct().setString(FIELD_LOCALE+num, v);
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
    
    @Override
    public void setPassword(int num, char[] password)
    {
        getStruct().put(FIELD_PASSWORD+num, new PasswordType(password));
    }
    
    //-----------------------------------------------------------------------
    
    @Override
    public int getSSLOption()
    {
        // Read as an int and written as unsigned 32-bit, like the base interval.
        return getStruct().getInt(FIELD_SECOPT);
    }
    
    @Override
    public void setSSLOption(int v)
    {
        getStruct().setUInt32(FIELD_SECOPT, v);
    }
    
    //-----------------------------------------------------------------------

	@Override
	public Host[] getServerHosts()
	{
		// Returns the cached array itself, which is null until the first addServerHost call.
		return serverHosts;
	}
	
	@Override
	public void addServerHost( Host host )
	{
		synchronized ( this )
		{
			// The array grows by one each call. For example, with 2 cached hosts, newLen is 3,
			// both are copied, and the new host goes at index 2.
			int newLen = (null == serverHosts) ? 1 : (serverHosts.length + 1);
			Host newHosts[] = new Host[newLen];
			if ( null != serverHosts )
			{
				System.arraycopy( serverHosts, 0, newHosts, 0, newLen-1 );
			}
			newHosts[newLen-1] = host;
			// A new array is swapped in rather than the old one being changed, so an array
			// obtained earlier from getServerHosts keeps its old contents. Null and duplicate
			// hosts are accepted.
			serverHosts = newHosts;
		}
	}
}
