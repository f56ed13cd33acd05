// Stand-in for the maker's com.apc.isxc.license library, which no registry serves: LicenseEvent,
// the server's news that its licensing changed. The client only carries it in an
// UpdateRoleLicensingEvent (on which it reloads the roles) and reads nothing of it, so the
// stand-in has no members.
package com.apc.isxc.license;

import java.io.Serializable;

/**
 * A change of the server's licensing, as the server sends it.
 */
public class LicenseEvent implements Serializable
{
}
