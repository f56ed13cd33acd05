package com.calvator.parser.variable;

import com.apc.isxc.util.Host;

/**
 * A periodic report that posts to central servers (the HTTP and the POST-only report): numbered
 * URLs with their credentials, the SSL option and the server hosts, besides the report settings
 * the central-server panel edits.
 */
public interface NbPeriodicReportNBC
{
    /**
     * num selects one of the numbered URLs; the URL, user id and password methods share it.
     */
    public String getURL(int num);
    public void setURL(int num, String v);

    public String getUserId(int num);
    public void setUserId(int num, String v);

    public char[] getPassword(int num);
    public void setPassword(int num, char[] password);

    public int getSSLOption();
    public void setSSLOption(int v);

    /**
     * Hosts can only be added one at a time; no method here removes or replaces one.
     */
    public Host[] getServerHosts();
    public void addServerHost(Host host);

    public String getLabel();
    public void setLabel(String label);

    public boolean isEnabled();
    public void setEnabled(boolean v);

    public int getInterval();
    public void setInterval(int v);

    /**
     * Write-only here: no getters are declared for these four settings.
     */
    public void setSchedule(String v);
    public void setIncludeGraphs(boolean v);
    public void setIncludePictures(boolean v);
    public void setPersistent(boolean b);
}
