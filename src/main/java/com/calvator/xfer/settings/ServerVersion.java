package com.calvator.xfer.settings;

import com.apc.isxc.license.NBCLicenseKey;
import com.calvator.upgrade.model.Package;
import com.calvator.util.NBVersion;

import java.util.Collection;
import java.util.List;

public class ServerVersion
{ 
	private NBVersion serverVersion;
	private NBVersion minClientVersion;
	private List<Package> installedPackages;
	private Collection<NBCLicenseKey> licenses;
	private String macAddress;
	private String model;
	private String contribCopyrights;
  
  public ServerVersion(String serverVers,
		  			   String buildVersion,
                       String minClientVers,
                       List<Package> packages,
                       Collection<NBCLicenseKey> licks,
                       String mac,
                       String serverModel,
                       String moreCopyright)
  {
    // The build number is attached right after parsing, so getServerVersion carries both version
    // and build. The minimum client version gets no build number.
    serverVersion = new NBVersion(serverVers);
    serverVersion.setBuildNumber(buildVersion);
    minClientVersion = new NBVersion(minClientVers);
    installedPackages = packages;
    macAddress = mac;
    model = serverModel;
    licenses = licks;
    contribCopyrights = moreCopyright;
  }

  public NBVersion getMinClientVersion() { return minClientVersion; }
  public NBVersion getServerVersion() { return serverVersion; }
  public List<Package> getInstalledPackages() { return (installedPackages); }
  public Collection<NBCLicenseKey> getLicenses() { return licenses; }
  public String getMacAddress() { return macAddress; }
  public String getModel() { return model; }
  public String getContribCopyrights() { return contribCopyrights; }
}
