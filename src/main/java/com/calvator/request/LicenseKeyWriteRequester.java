/*
 * Builds a variable write request that carries a single license key, added at construction.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbLicenseKey;

public class LicenseKeyWriteRequester extends VariableWriteRequester
{
	public LicenseKeyWriteRequester(Host host, NbLicenseKey licenseKey)
	{
		super(host);
		getVariableWrite().add(licenseKey);
	}
}
