/*
 * Holds one client application version as properties loaded from key=value text, and answers each
 * question by reading a single key on demand. The install and restart flags are true only for a
 * case-insensitive "true", and isInstalled looks for a marker file under a home directory named by
 * a system property.
 */
package com.calvator.upgrades;

import com.calvator.util.NBVersion;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
	Responsible for holding one version of a Client app 
*/
public class NBCAppVersion implements Serializable {
	private Properties props;

	public NBCAppVersion(String fileContents) {
		this.props = new Properties();
		try {
			// Properties.load reads these bytes as ISO-8859-1; on IOException the error is printed
			// and any properties read so far are kept.
			ByteArrayInputStream in = new ByteArrayInputStream(fileContents.getBytes());
			props.load(in);
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	public String getRelease() {
		return null;
	}
	public String getDescription() {
		return props.getProperty("DESCRIPTION");
	}
	public String getVersion() {
		return props.getProperty("VERSION");
	}

	public NBVersion getFullVersion() {
		props.getProperty("VERSION");
		return null;
	}

	public boolean needsLicenseKey() {
		// Presence alone counts here, so "NEEDS_LICENSE=false" still returns true.
		String needsKey = props.getProperty("NEEDS_LICENSE");
		if (needsKey != null) {
			return true;
		}
		return false;
	}
	
	public String getRomRequired() {
		return props.getProperty("ROM_REQUIRED");
	}
	public String getRpmFileName() {
		return props.getProperty("RPM");
	}
	public String getAppTag() {
		return props.getProperty("TAG");
	}
	public String getZipFileName() {
		return props.getProperty("ZIPFILE");
	}
	public String getPkgFileName() {
		return props.getProperty("PKGFILE");
	}
	public String getGuiJarName() {
		return props.getProperty("GUIJAR");
	}
	public boolean bcDownForInstall() {
		String value = props.getProperty("INSTALLBCDOWN");
		if (value != null) {
			return Boolean.valueOf(value).booleanValue();
		}
		return false;
	}
	public boolean bcRestartRequired() {
		String value = props.getProperty("BCRESTARTREQUIRED");
		if (value != null) {
			return Boolean.valueOf(value).booleanValue();
		}
		return false;
	}
	public boolean requiresLicense() {
		String license = props.getProperty("LICENSE");
		// Unlike needsLicenseKey, this needs the value "true", in any letter case.
		if (license != null && license.equalsIgnoreCase("true")) {
			return true;
		}
		else {
			return false;
		}
	}
	public boolean isInstalled() {
		String file = props.getProperty("FILE_CHECK");
		// With no FILE_CHECK key there is nothing to verify, so the app counts as installed.
		if (file == null) {
			return true;
		}
		String dir = System.getProperty("botzcentral.home");
		// Without botzcentral.home the marker file cannot be located, so the app counts as not
		// installed.
		if (dir == null) {
			return false;
		}
		File tmp = new File(dir, file);
		return tmp.exists();
	}

	public String toString() {
		String s = getDescription() + ", Version " + getVersion();
		if (requiresLicense()) {
			s += "\nRequires License Key";
		}
		return s;
	}
}
