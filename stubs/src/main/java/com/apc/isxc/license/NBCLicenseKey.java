// Stand-in for the maker's com.apc.isxc.license library, which no registry serves:
// NBCLicenseKey, a licence key of the central server. The client carries the server's keys
// (ServerVersion.getLicenses()); the license category of the administration window shows each
// key's string, which it decodes with the client's own LicenseKey.
package com.apc.isxc.license;

import java.io.Serializable;

/**
 * A licence key of the central server, as the server sends it.
 */
public class NBCLicenseKey implements Serializable
{
    private String _key;

    /** @return the key's string, as it was entered */
    public String getKey()
    {
        return _key;
    }
}
