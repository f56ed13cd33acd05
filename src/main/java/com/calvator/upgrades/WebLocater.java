package com.calvator.upgrades;

import java.util.Vector;

/**
	There are objects that need to know how to access webbed information about the CalvaTor products.  This is where they can find the pieces of code they need to do that.
*/
public abstract class WebLocater {
	public static String getBaseCalvaTorWebUrl() {
		return "http://updates.example";
	}

	public static String getCalvaTorWebUrl(String subdir, String model) {
		return getWebUrl("updates.example",subdir,model);
	}

	/**
	 * Uses the first known release for the model from the local updates location. When none is
	 * found, or the lookup fails, the URL has no release subdirectory.
	 */
	public static String getWebUrl(String host, String subdir, String model) {
		Vector releases = null;
		try {
			releases = UpgradeSystem.getKnownReleasesForThisModel("file:///data/swupdates", model);
		}
		catch (BadConnectionException e) {
			e.printStackTrace();
		}
		Release defaultRelease = null;
		if (releases != null && releases.size() > 0) {
			defaultRelease = (Release)releases.elementAt(0);
		}
		return getWebUrl(defaultRelease, host, subdir);		

	}
	/**
	 * The release subdirectory is inserted between host and subdir only when it is non-empty.
	 */
	public static String getWebUrl(Release rel, String host, String subdir) {
		String target = null;
		if (rel != null && rel.getSubDir() != null && rel.getSubDir().length() > 0) {
			target = UpgradeSystem.appendUrl("http://"+host, rel.getSubDir());
		}
		else {
			target = "http://"+host;
		}
		return UpgradeSystem.appendUrl(target, subdir);		
	}

}
