/*
 * Holds the kernel, server, GUI and package versions of a release plus a checksum, usually built
 * by versionInfo from a properties file, which leaves the release null.
 */
package com.calvator.upgrades;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

public class NBCVersion implements Serializable {
	private String release;
	private String kernelVersion;
	private String serverVersion;
	private String guiVersion;
	private String rpmFile;
	private String readmeUrl;
	private String crc;	

	public NBCVersion(String release, String kernel, String server, String gui, String rpm, String readme, Vector moreRpms) {
		this.release = release;
		this.kernelVersion = kernel;
		this.serverVersion = server;
		this.guiVersion = gui;
		this.rpmFile = rpm;
		this.readmeUrl = readme;
	}

	public static NBCVersion versionInfo(File file) {
		Properties tmp = new Properties();

		try {
			FileInputStream fis = new FileInputStream(file);
			tmp.load(fis);
			fis.close();
		}
		catch (IOException e) {
			// An unreadable file yields null rather than an exception, so callers must check the
			// result.
			e.printStackTrace();
			return null;
		}
		String rpm = tmp.getProperty("rpm","");
		// The "client" key feeds the GUI version and "web" the readme URL.
		NBCVersion retVal = new NBCVersion(null, tmp.getProperty("kernel"), 
			tmp.getProperty("server"), tmp.getProperty("client"), 
			tmp.getProperty("rpm"), tmp.getProperty("web"),new Vector());
		// The rpm value is itself used as a key: with "rpm=app.rpm" and "app.rpm=1234", crc
		// becomes "1234".
		retVal.setCrc(tmp.getProperty(rpm));
		return retVal;
	}

	public String getRelease() {
		return release;
	}
	public String getKernelVersion() {
		return kernelVersion;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public String getGuiVersion() {
		return guiVersion;
	}
	public String getRpmFile() {
		return rpmFile;
	}
	public String getReadmeUrl() {
		return readmeUrl;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String val) {
		crc = val;
	}
}
