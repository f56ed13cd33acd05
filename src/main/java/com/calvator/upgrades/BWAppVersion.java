/*
 * Builds a record of one application version from key=value text: description, version, file
 * names, license, ROM requirement, and a map from model number to source file name. parse fills a
 * new instance through its setters, taking the release label from the given Release or, when none
 * is given, from the first release found for model "303". Callers then read the fields, or the
 * per-model source files, through the getters.
 */
package com.calvator.upgrades;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	Responsible for holding one version of a BWAPP application slb, jar file. 
*/
public class BWAppVersion implements Serializable {

	private String release;
	private String indexFile;
	private String description;
	private String slbFileName;
	private String jarFileName;	
	private String version;
	private String licenseString;
	private String romRequired;
	private Hashtable srcFiles;

	public static BWAppVersion parse(String fileContents, String indexFile, Release release) {
		if (release == null) {
			Vector releases = null;
			try {
				// Looks up releases at a fixed local location for model "303"; a connection
				// failure is rethrown unchecked, so parse stops instead of continuing without a
				// release list.
				releases = UpgradeSystem.getKnownReleasesForThisModel("file:///data/swupdates", "303");
			}
			catch (BadConnectionException e) {
				e.printStackTrace();
				throw new RuntimeException("Release lookup failed: " + e.toString());
			}
			if (releases != null && releases.size() > 0) {
				release = (Release)releases.elementAt(0);
			}
		}
		// The instance stores the release's description text, not the Release object.
		BWAppVersion app = new BWAppVersion(release.getDescription(),indexFile);
		// Both CR and LF split lines and empty lines give no tokens, so Windows and Unix line
		// endings parse alike.
		StringTokenizer lines = new StringTokenizer(fileContents,"\n\r");
		while (lines.hasMoreTokens()) {
			StringTokenizer tok = new StringTokenizer(lines.nextToken(),"=");
			// Lines without '=' or with nothing on one side of it are skipped. Only text up to a
			// second '=' is kept, so "LICENSE=a=b" stores "a". Unknown keys are ignored and a
			// repeated key keeps its last value.
			if (tok.countTokens() < 2) {
				continue;
			}
			String key = tok.nextToken();
			String value = tok.nextToken();
			if (key.equals("DESCRIPTION")) {
				app.setDescription(value);
			}
			else if (key.equals("VERSION")) {
				app.setVersion(value);
			}
			else if (key.equals("SLB_FILE")) {
				app.setSlbFileName(value);
			}
			else if (key.equals("JAR_FILE")) {
				app.setJarFileName(value);
			}
			else if (key.equals("LICENSE")) {
				app.setLicenseString(value);
			}
			else if (key.equals("ROM_REQUIRED")) {
				app.setRomRequired(value);
			}
			else if (key.startsWith("MODEL_")) {
				// For example "MODEL_303=app.slb" maps model "303" to "app.slb".
				app.addModelFile(key, value);
			} 
		}
		return app;
	}

	public BWAppVersion(String release, String indexFile) {
		this.release = release;
		this.indexFile = indexFile;
		srcFiles = new Hashtable();
	}

	public String getRelease() {
		return release;
	}
	public String getIndexFile() {
		return indexFile;
	}
	public String getDescription() {
		return description;
	}
	public String getSlbFileName() {
		return slbFileName;
	}
	public String getSourceSlbFileName(String modelNum) {
		// Guarded because Hashtable throws NullPointerException for a null key.
		if (modelNum == null) {
			return null;
		}
		return (String)srcFiles.get(modelNum);
	}
	public Vector getAllSourceSlbFileNames() {
		// Collects distinct file names, since several models may share one source file; order
		// follows the Hashtable enumeration, not the input order. Each name is checked against
		// those already kept by a linear scan.
		Vector retVal = new Vector();
		Enumeration en = srcFiles.elements();
		while (en.hasMoreElements()) {
			String fName = (String)en.nextElement();
			boolean doAdd = true;
			for (int i = 0; i < retVal.size(); i++) {
				String existing = (String)retVal.elementAt(i);
				if (existing.equals(fName)) {
					doAdd = false;
					break;
				}
			}
			if (doAdd) {
				retVal.addElement(fName);
			}
		}
		return retVal;
	}
	public String getJarFileName() {
		return jarFileName;
	}
	public String getVersion() {
		return version;
	}
	public String getLicenseString() {
		return licenseString;
	}
	public String getRomRequired() {
		return romRequired;
	}

	public String toString() {
		// The license text is appended only when it is non-empty.
		if (licenseString == null || licenseString.length() ==0 ) {
			return description + ", Version " + version;
		}
		else {
			return description + ", Version " + version + ", " + licenseString;
		}
	}

	public void setDescription(String val) {
		description = val;
	}
	public void setSlbFileName(String val) {
		slbFileName = val;
	}
	public void setJarFileName(String val) {
		jarFileName = val;	
	}
	public void setVersion(String val) {
		version = val;
	}
	public void setLicenseString(String val) {
		licenseString = val;
	}
	public void setRomRequired(String val) {
		romRequired = val;
	}
	public void addModelFile(String model, String srcFile) {
		if (model.startsWith("MODEL_")) {
			model = model.substring(6);
		}
		srcFiles.put(model,srcFile);
	}

}
