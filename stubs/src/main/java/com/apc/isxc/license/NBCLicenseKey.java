// Stand-in for the maker's com.apc.isxc.license library, which no registry serves:
// NBCLicenseKey, a licence key of the central server. The client only carries the server's keys
// (ServerVersion.getLicenses()) and reads nothing of them, so the stand-in has no members.
package com.apc.isxc.license;

import java.io.Serializable;

/**
 * A licence key of the central server, as the server sends it.
 */
public class NBCLicenseKey implements Serializable
{
}
