/*
 * Reads the server's network settings: hostname, gateway, domain, three DNS server entries,
 * per-interface configurations, private network settings, and whether the client is on the private
 * network. The request carries an optional client IP. handleXmlResult fills the fields from the
 * response stream in a fixed order, after which the getters expose them. The setters only
 * overwrite the local fields; nothing in this class sends those values to the server.
 */
package com.calvator.request.nbc.serveradmin;

import com.calvator.model.serveradmin.PrivateNetworkSettings;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.xfer.settings.IfConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * Get the server's network settings
 */
public class GetNetworkSettingsRequester extends AbstractXmlServerRequester
{
    /**
     * Name of the request parameter that carries clientIP.
     */
    private static final String CLIENTIP = "clientip";
    private String hostname;
	private String gateway;
	private String domain;
	private String dnsServer1;
	private String dnsServer2;
	private String dnsServer3;
	private Hashtable<String,IfConfig> ifConfigs;
	private PrivateNetworkSettings settings;
	private boolean onprivatenetwork;
	/**
	 * Set only by the one-argument constructor.
	 */
	private String clientIP;
    public GetNetworkSettingsRequester()
    {
        super("/nbc/compress/serveradmin/getnetworksettings");
        // Stays false until handleXmlResult reads the flag from the response.
        onprivatenetwork = false;
    }

    public GetNetworkSettingsRequester(String clientIP)
    {
        super("/nbc/compress/serveradmin/getnetworksettings");
        this.clientIP = clientIP;
        onprivatenetwork = false;
    }
    public String getDnsServer1()
    {
		return dnsServer1;
	}

	public String getDnsServer2()
	{
		return dnsServer2;
	}

	public String getDnsServer3()
	{
		return dnsServer3;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getGateway()
	{
		return gateway;
	}

	public String getHostname()
	{
		return hostname;
	}

	public Hashtable<String,IfConfig> getIfConfigs()
	{
		return ifConfigs;
	}

	public PrivateNetworkSettings getPrivateNetworkSettings()
	{
		return settings;
	}
	public boolean isOnPrivateNetwork()
	{
		return onprivatenetwork;
	}

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
    	// The order must match the server's write order exactly: six strings, the interface table
    	// keyed by string, the private settings, then a boolean. Any mismatch gives a
    	// ClassCastException or a misread stream.
    	hostname = (String) input.readObject();
		gateway = (String) input.readObject();
		domain = (String) input.readObject();
		dnsServer1 = (String) input.readObject();
		dnsServer2 = (String) input.readObject();
		dnsServer3 = (String) input.readObject();
		ifConfigs = (Hashtable<String,IfConfig>) input.readObject();
        settings = (PrivateNetworkSettings)input.readObject();
        onprivatenetwork = input.readBoolean();

    }

	public void setDnsServer1(String dnsServer1)
	{
		this.dnsServer1 = dnsServer1;
	}

	public void setDnsServer2(String dnsServer2)
	{
		this.dnsServer2 = dnsServer2;
	}

	public void setDnsServer3(String dnsServer3)
	{
		this.dnsServer3 = dnsServer3;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public void setIfConfigs(Hashtable<String,IfConfig> ifConfigs)
	{
		this.ifConfigs = ifConfigs;
	}

	public void setPrivateNetworkSettings(PrivateNetworkSettings settings)
	{
		this.settings = settings;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
    	hints = super.decorateHttpHints(hints);
        // Sent even when clientIP is null, as happens with the no-argument constructor.
        hints.addParameter(CLIENTIP, clientIP);
        return hints;
    }


}
