package com.calvator.net.url;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.TEA;
import com.calvator.ssl.SSL;
import com.calvator.storage.DataFile;
import com.calvator.storage.Record;
import com.calvator.storage.TEAFilter;
import com.calvator.util.IpNetwork;
import com.calvator.util.NBConstants;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.log4j.Logger;

/** Utility class for providing miscellaneous HTTP utilities. <p> 
 *  To use this class, initialize() it before use, then set up an
    HttpHints object and call execute() to download a URL.
    HINTS:
    <ul>
        <li> Proxy settings are loaded from the SOCKS system properties,
        or else from the proxy.set file.
        <li> SSL certificates are loaded from the .keystore file in the
        given directory.
    </ul>
*/
public class Http
{
    public static final String PROXY_FILE = "proxy.set";
    public static final String USE_PROXY = "useProxy";
    public static final String PROXY_HOST = "http.proxyHost";
    public static final String PROXY_PORT = "http.proxyPort";
    public static final String NONPROXY_HOSTS = "http.nonProxyHosts";
    /**
     * These keys, along with useProxy and http.nonProxyHosts, are what proxy.set holds.
     */
    public static final String SOCKS_HOST = "HTTPClient.socksHost";
    public static final String SOCKS_PORT = "HTTPClient.socksPort";
    public static final String SOCKS_VERSION = "HTTPClient.socksVersion";

    /** Indicates that a GUI is up, so prompting can occur for HTTP password. */
    private static boolean _isGui = false;
	/** Contains proxy/socks information. */
	private static Properties _proxyProps = new Properties();
    /** List of hosts that should not be proxied. */
    private static ProxyHostList _nonProxyHosts = new ProxyHostList();
    /**
     * Set only from system properties and used only for SOCKS5 authentication.
     */
    private static String _socksUsername;
    private static String _socksPassword;
    
    /** Provides user, password */
    private static HttpCredentialsProvider _provider = null;
    
    /**
     *  Initializes the SSL information required to execute SSL requests.
     *  @param isGui Indicates that a GUI is up and password prompting can
        occur.
        @param homeDir  The CalvaTor Home directory - where the SSL keystore
        is located.
     *  @throws SSLException
     */
    public static void initialize(boolean isGui, String homeDir) throws SSLException
    {
        // Initialize SSL, before loading socketFactory.
        SSL.initialize(new File(homeDir, ".keystore"));

        // Only ever switches to true; calling again with false keeps GUI mode.
        if (isGui)
            _isGui = true;
        
       // Load the proxy information
        loadProxySettings (homeDir);
        
        // Captured before it is replaced, so the wrapper calls the previous verifier and not
        // itself.
        final HostnameVerifier dflt = HttpsURLConnection.getDefaultHostnameVerifier ();
        HostnameVerifier hv = new HostnameVerifier () {
                public boolean verify (String urlHostname, SSLSession session) {
                    return dflt.verify (urlHostname, session);
                }
            };
        // Affects every HttpsURLConnection in the JVM, not only requests made through this class.
        HttpsURLConnection.setDefaultHostnameVerifier (hv);
    }
    
    /** Returns whether a GUI is currently up. This is used to determine
        whether a credentials dialog can be shown.
        @return Whether a GUI is up.
    */
    static boolean isGUI ()
    {
        return _isGui;
    }
    
    /** Gets the credentials provider.
        @return 'provider'. */
    public static HttpCredentialsProvider getCredentialsProvider() {
        return _provider;
    }
    
    /** Sets the credentials provider
        @param provider New value. */
    public static void setCredentialsProvider(HttpCredentialsProvider provider) {
        _provider = provider;
        
        CredentialsProvider commons = new CredentialsProvider() {
            public Credentials getCredentials(AuthScheme authscheme, String host, int port, boolean proxy) throws CredentialsNotAvailableException {
                Credentials creds = null;
                // Without an auth scheme there is no realm to ask about, so no credentials are
                // given.
                if (authscheme != null) {
                    // The static _provider is read at call time, so a later setCredentialsProvider
                    // takes effect here as well.
                    PasswordAuthentication pa = _provider.getCredentials(authscheme.getRealm(), host, port, false);
                    if (pa != null)
                        creds = new UsernamePasswordCredentials(pa.getUserName(), new String(pa.getPassword()));
                }
                return creds;
            }
        };
        // Later requests pick this up whenever their hints carry no user.
        CommonsHttpClient.setCredentialsProvider(commons);
        
        Authenticator authenticator = new Authenticator () {
                protected PasswordAuthentication getPasswordAuthentication () {
                    if ("socks5".equalsIgnoreCase(getRequestingProtocol())) {
                        // SOCKS5 uses the credentials from the socks system properties, not the
                        // provider.
                        return new PasswordAuthentication (_socksUsername, _socksPassword.toCharArray ());
                    }
                    else {
                        // The last argument is true only for https requests.
                        return _provider.getCredentials(getRequestingPrompt(), getRequestingHost(), getRequestingPort(), "https".equalsIgnoreCase(getRequestingProtocol()));
                    }
                }
            };
        // Authenticator.setDefault is JVM-wide, so this answers every java.net authentication
        // request, including SOCKS sockets.
        Authenticator.setDefault (authenticator);
    }

    /**
     *  Initiates an HTTP request using the data in the given hints.
     *  @param hints The data giving the details of the request.
     *  @return The result of the HTTP request.
     *  @throws NullPointerException if hints is null.
     */
    public static HttpResult execute(HttpHints hints)
    {
        if (hints == null)
            throw new NullPointerException();
        
        // A new runner is made for each call; the connection pool is shared through the static
        // client.
        HttpImpl runner = new CommonsHttpClient(hints);
        runner.start();
        return runner.getResult();
    }
    
    /** 
        Gets authentication information from cache file. Returns null
        if information doesn't exist.
        @param host The server's host.
        @return PasswordAuthentication object or null.
    */
    public static PasswordAuthentication loadAuthentication (String host)
    {
        PasswordAuthentication retVal = null;
        DataFile storage = null;
        try {
            // Records are keyed by the exact host string, so "Host" and "host" are stored
            // separately.
            File file = new File(NBConstants.getHomeDirectory(), ".nbcache");
            storage = new DataFile(file.getPath(), new TEAFilter());
            Record rec = storage.locateRecord (host);
            if (rec != null) {
                DataInput in = rec.getInputStream();
                // User and password are read in the order saveAuthentication writes them.
                String user = in.readUTF();
                String pass = in.readUTF();
                retVal = new PasswordAuthentication(user, pass.toCharArray());
            }
        }
        catch (Exception e) {
            // Not doing anything. Let password be null.
        }
        finally {
            if (storage != null)
                storage.close();
        }
        return retVal;
    }
    
    /**
        Sets the given authentication information.
        @param host The server's host.
        @param user The new user name.
        @param password The new password.
        @param savePass Indicates whether password needs to be saved.
    */
    public static void saveAuthentication (String host, String user,
        char [] password, boolean savePass)
    {
        DataFile storage = null;
        try {
            File file = new File(NBConstants.getHomeDirectory(), ".nbcache");
            storage = new DataFile (file.getPath(), new TEAFilter());
            Record rec = storage.locateRecord (host);
            // Reuses an existing record for the host, so a second save replaces the earlier user
            // and password.
            if (savePass) {
                if (rec == null)
                    rec = storage.createRecord(host);
                DataOutput out = rec.getOutputStream();
                out.writeUTF(user);
                out.writeUTF(new String(password));
                rec.commit();
            }
            else if (rec != null) {
                // With savePass false the stored entry is removed and the file is compacted; if no
                // entry exists nothing changes.
                rec.delete();
                storage.compress();
            }
        }
        catch (Exception e) {
            // ignore if something didn't work.
        }
        finally {
            if (storage != null)
                storage.close();
        }
    }
    
    /** 
        Adds the authentication details for a host.
        @param host The remote host.
        @param port The remote port.
        @param realm The name of the restricted area; this must exactly match
        what the remote host has set for the WWW-Authenticate header 
        (that is, the realm field).
        @param user The username to use for the host. 
        @param pass The password to use for the host.
    */
    public static void addAuthentication(String host, int port, String realm,
                                         String user, String pass)
    {
        CommonsHttpClient.addAuthentication(host, port, realm, user, pass);
    }
    
    /** 
     * Removes authentication details for a host. 
     * @param host The server host.
     * @param port The server port.
     */
    public static void removeAuthentication (String host, int port)
    {
        CommonsHttpClient.removeAuthentication(host, port);
    }
    
    /**
        Gets the default timeout value used by the HTTP stack, in
        milliseconds.
        @return the timeout length.
    */
    public static int getDefaultTimeout()
    {
        return CommonsHttpClient.getDefaultTimeout();
    }
    
    /**
        Sets the default timeout value used by the HTTP stack, in
        milliseconds.
        @param msec The timeout value in millisec.
    */
    public static void setDefaultTimeout (int msec)
    {
        CommonsHttpClient.setDefaultTimeout(msec);
    }
    
    /** 
     * Loads the proxy settings from the given directory.
     * @param directory The directory containing the proxy.set file.
     */
    public static void loadProxySettings(String directory)
    {
        // The socks.server system property takes precedence over proxy.set; in this case the file
        // is neither read nor written and no non-proxy hosts are loaded.
        String server = System.getProperty ("socks.server");
        if (server != null) {
            _proxyProps.setProperty(SOCKS_HOST, server);
            _proxyProps.setProperty(USE_PROXY, "true");
            // The SOCKS port defaults to 1080 and the version to 5.
            _proxyProps.setProperty(SOCKS_PORT, System.getProperty ("socks.port", "1080"));
            _proxyProps.setProperty(SOCKS_VERSION, System.getProperty("socks.version", "5"));
            _socksUsername = System.getProperty ("socks.username", null);
            String pass = System.getProperty ("socks.encryptedpassword", null);
            if (pass != null) {
                try {
                    // If decoding fails the password keeps its earlier value.
                    _socksPassword = TEA.showMe(pass);
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    // Malformed encrypted password; leave the password unset.
                }
            }
            else
                _socksPassword = System.getProperty ("socks.password", null);
        }
        else {
            File proxyFile = new File(directory, PROXY_FILE);
            if (proxyFile.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream (proxyFile);
                    _proxyProps.load (in);
                    // Besides setting the flag, this writes proxy.set back to the home directory,
                    // which may differ from the directory passed in.
                    setUseProxy("true".equals (_proxyProps.getProperty(USE_PROXY)));
                    String nonProxies = _proxyProps.getProperty(NONPROXY_HOSTS, "");
                    if (nonProxies.length() > 0)
                        _nonProxyHosts.set(nonProxies.split("\\|"));
                }
                catch (IOException e) {
                    e.printStackTrace ();
                }
                finally {
                    try {
                        if (in != null)
                            in.close(); }
                    catch (IOException e) { /* NOP */ }
                }
            }
        }
    }
    
    /** 
     * Checks whether the given host is using a proxy.
     * @param host The host to check.
     * @return Whether the host should be proxied.
     */
    public static boolean isProxied (String host)
    {
        // The non-proxy list is checked only when proxying is switched on.
        return (isUseProxy() && !_nonProxyHosts.contains(host));
    }
    
    /**
     * Returns whether proxies are being used.
     * @return Whether proxies are used.
     */
    public static boolean isUseProxy()
    {
        // Only the exact string "true" enables proxying; "TRUE" or "yes" do not.
        return (_proxyProps.getProperty(USE_PROXY, "false").equals("true"));
    }

    /**
     * Sets whether the proxies need to be used. If set to false the
     * proxy properties are still retained, but simply not applied.
     * @param use Whether the proxy settings are used.
     */
    public static void setUseProxy(boolean use)
    {
        // The flag is saved at once, but the file is kept only if a proxy or SOCKS host is set.
        _proxyProps.setProperty(USE_PROXY, (use ? "true" : "false"));
        saveProxySettings();

        if (use) {
            Logger log = Logger.getLogger(Http.class);
            if (log.isDebugEnabled()) {
                log.debug("Using proxy settings");
                log.debug("\t http = " + getProxyHost() + ':' + getProxyPort());
                log.debug("\tsocks = " + getSocksHost() + ':' + getSocksPort());
                log.debug("\tnon-hosts = "
                          + _proxyProps.getProperty(NONPROXY_HOSTS, ""));
            }
        }
    }

    /**
        Returns the HTTP proxy host.
        @return The proxy host, or empty if not set.
    */
    public static String getProxyHost()
    {
        return _proxyProps.getProperty(PROXY_HOST, "");
    }

    /**
        Returns the HTTP proxy port value.
        @return The proxy port, or 80 if not set or invalid.
    */
    public static int getProxyPort()
    {
        try
        {
            // A value that does not parse, such as "8o80", falls back to 80.
            return Integer.parseInt(_proxyProps.getProperty(PROXY_PORT, "80"));
        }
        catch (NumberFormatException e)
        {
            return 80;
        }
    }

    /** 
        Gets the current non-proxy host setting.
        @return Array of all host values (or empty if not set).
    */
    public static String[] getNonProxyHosts()
    {
        return _nonProxyHosts.get();
    }

    /**
        Returns the socks proxy host.
        @return The socks host, or empty if not used.
    */
    public static String getSocksHost()
    {
        return _proxyProps.getProperty(SOCKS_HOST, "");
    }

    /**
        Returns the socks proxy port.
        @return The socks port, or 1080 if not set or invalid.
    */
    public static int getSocksPort()
    {
        try
        {
            // A value that does not parse falls back to 1080.
            return Integer.parseInt(_proxyProps.getProperty(SOCKS_PORT,
                                                            "1080"));
        }
        catch (NumberFormatException e)
        {
            return 1080;
        }
    }

    /**
        Returns the socks proxy version.
        @return The socks version, or 5 if not set or invalid.
    */
    public static int getSocksVersion()
    {
        try {
            return Integer.parseInt(_proxyProps.getProperty(SOCKS_VERSION,
                                                            "5"));

        }
        catch (NumberFormatException e)
        {
            return 5;
        }
    }

    /**
        Sets the given information as the proxy server to use.
        @param host A valid host (can be name or IP).
        @param port A valid port value (0-65535).
    */
    public static void setProxyServer(String host, int port)
    {
        _proxyProps.setProperty(PROXY_HOST, host);
        _proxyProps.setProperty(PROXY_PORT, Integer.toString(port));
        saveProxySettings();
    }

    /** 
        Sets the given information as the socks server to use.
        @param host A valid host (can be name or IP).
        @param port A valid port value (0-65535).
        @param version Either 4 or 5 for socks4 or socks5.
        @throws IllegalArgumentException If the version is not 4 or 5.
    */
    public static void setSocksServer(String host, int port, int version)
    {
        // Only the version is checked; the host and port are stored as given.
        if ((version != 4) && (version != 5))
            throw new IllegalArgumentException("Invalid SOCKS version: " +
                                               version);

        _proxyProps.setProperty(SOCKS_HOST, host);
        _proxyProps.setProperty(SOCKS_PORT, Integer.toString(port));
        _proxyProps.setProperty(SOCKS_VERSION, Integer.toString(version));
        saveProxySettings();
    }

    /**
        Given a list of hosts, this function will not use the proxy when
        sending packets to that host.
        Note that a host can be a partial domain string starting with a
        dot - this will match all sub-domains. The host names can also be
        IP addresses (including IP ranges like 192.168.0.1/24).
        @param hosts The list of hosts.
    */
    public static void setNonProxyHosts (String [] hosts)
    {
        if ((hosts != null) && (hosts.length != 0)) {
            StringBuffer buf = new StringBuffer ();
            for (int i=0; i<hosts.length; i++) {
                buf.append (hosts[i]);
                // For example {"a", ".b.com"} is stored as "a|.b.com", which loadProxySettings
                // splits back into the same two entries.
                if (i < hosts.length - 1)
                    buf.append ('|');
            }
            _proxyProps.setProperty(NONPROXY_HOSTS, buf.toString ());
            // These entries are parsed straight away, so a malformed entry fails here rather than
            // at lookup time.
            _nonProxyHosts.set(hosts);
        }
        else {
            _proxyProps.setProperty(NONPROXY_HOSTS, "");
            _nonProxyHosts.set(new String [0]);
        }
        saveProxySettings();
    }
    
    // Saves the proxy settings to a file.
    private static void saveProxySettings()
    {
        File proxyFile = new File(NBConstants.getHomeDirectory(), PROXY_FILE);
        String http = _proxyProps.getProperty(PROXY_HOST, "");
        String socks = _proxyProps.getProperty(SOCKS_HOST, "");

        // The null checks never fail because both reads default to "".
        if (((http != null) && (http.length() > 0)) ||
            ((socks != null) && (socks.length() > 0)))
        {
            try
            {
                FileOutputStream out = new FileOutputStream(proxyFile);
                _proxyProps.store(out, "CalvaTor HTTP proxy information");
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With neither host set, the file is removed, which also drops the saved useProxy flag
            // and non-proxy list.
            proxyFile.delete();
        }
    }

    /** 
        Class for storing a non-proxy host list.
    */
    private static class ProxyHostList
    {
        private List<ProxyHost> _hosts;

        public ProxyHostList()
        {
            // A copy-on-write list lets contains iterate while set replaces the entries, without
            // ConcurrentModificationException.
            _hosts = new CopyOnWriteArrayList<ProxyHost>();
        }

        // Returns the list of ProxyHosts in String format.
        public String[] get()
        {
            String[] result = null;

            if ((_hosts == null) || (_hosts.size() == 0))
            {
                result = new String[0];
            }
            else
            {
                result = new String[_hosts.size()];

                int i = 0;
                for (ProxyHost host : _hosts)
                {
                    result[i++] = host.getValue();
                }
            }

            return result;
        }

        /** 
            Sets the list of hosts.
            @param hosts List of host strings in application friendly format.
        */
        public void set(String[] hosts)
        {
            // All entries are parsed before the old list is cleared, so a constructor exception
            // leaves the old list in place.
            List<ProxyHost> result = new ArrayList<ProxyHost>(hosts.length);
            for (String host : hosts)
                result.add(new ProxyHost(host));

            _hosts.clear();
            _hosts.addAll(result);
        }

        public boolean contains(String ip)
        {
            for (ProxyHost host : _hosts)
            {
                if (host.contains(ip))
                    return true;
            }

            return false;
        }
    }

    /**
        Class for storing proxy host information. This makes it easier to
        optimize non-proxy host computations.
    */
    private static class ProxyHost
    {
        private String _value;
        private boolean _isDomain;
        private boolean _isHostName;
        private IpNetwork _network;

        public ProxyHost(String host)
        {
            // Entries are stored lowercased and trimmed, and getValue returns this normalized
            // form.
            host = host.trim().toLowerCase();

            // For example ".example.com" matches "a.example.com" but not "example.com" itself.
            if (host.charAt(0) == '.')
            {
                // If the value starts with a ".", then it is assumed to
                // be a domain name, so all sub-domain must match this end.
                _isDomain = true;
            }
            else
            {
                // IPs contain only digits, '/' and '.'; anything else is
                // treated as a host name.
                for (int i=0; i < host.length(); i++)
                {
                    char ch = host.charAt(i);
                    if (!(Character.isDigit(ch) || (ch == '.') ||
                          (ch == '/')))
                    {
                        _isHostName = true;
                        break;
                    }
                }
                if (!_isHostName)
                {
                    try
                    {
                        // When IpNetwork rejects the value, the entry is matched as an exact host
                        // name instead.
                        _network = new IpNetwork(host);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Not a valid IP in all fairness.
                        _isHostName = true;
                    }
                }
            }

            _value = host;
        }

        public boolean contains(String ip)
        {
            if (_isDomain)
                return ip.endsWith(_value);

            if (_isHostName)
                return ip.equals(_value);

            // Network entries match only literal IP addresses; host names are not resolved.
            if (_network != null && IPAddress.isIpAddress(ip))
                return _network.contains(ip);

            return false;
        }

        public String getValue()
        {
            return _value;
        }

        public boolean equals(Object obj)
        {
            if (obj instanceof ProxyHost)
            {
                ProxyHost other = (ProxyHost)obj;
                // Equality uses the normalized value, so " Foo" and "foo" are equal entries.
                return _value.equals(other._value);
            }

            return false;
        }
    }
}
