package com.calvator.util;

import com.calvator.nls.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CalvaTor version class provides an object to hold a 
 * combination of a major version, minor version, and revision number.
 * It provides comparison, and string formats of the version. <br>
 * 
 * The <CODE>NBVersion</CODE> class also parses the later versions of the BrightWater
 * version structure, which is very similar, except for the inclusion of a build number.
 * This is not included in equals operations.
 * 
 */
public class NBVersion implements Comparable, ToXml {

	/** Tag for XML representation of this class. The value of this tag is a 
	 *  string of the dotted-decimal notation of {@link #getVersion()}. 
	 *  Optionally, if the version contains a build number it is displayed as 
	 *  an attribute of this tag. */
	public static final String TAG_VERSION = "version";
	
	/** Xml attribute for dotted decimal notation of version. See {@link #getVersion()}. */
	public static final String ATTRIBUTE_VALUE = "value";
	
	/** Xml attribute for build number of version. See {@link #getBuildNumber()}. */
	public static final String ATTRIBUTE_BUILD = "build";

    public static final String AV_VERSION_RESOURCE = "/META-INF/calvator/AV_VERSION";
    public static final String NBC_VERSION_RESOURCE = "/META-INF/calvator/NBC_VERSION";

	/**
	 * Creates an <CODE>NBVersion</CODE> object from a properly formatted
	 * resource. The input <CODE>resource</CODE> is loaded as a
	 * properties file using <CODE>getResourceAsStream(String)</CODE> on 
	 * {@link com.calvator.util.NBVersion NBVersion.class}. The
	 * following keys are looked for and used to construct the object:
     * <ul>
	 *   <li>NBMAJOR</li>
	 *   <li>NBMINOR</li>
     *   <li>NBRELEASE</li>
     *   <li>NBBUILD</li>
	 * </ul>	 
     * 
     * @param resource The properties file to load.
     * @return The newly created <CODE>NBVersion</CODE>.
     * @throws NullPointerException if any field is not found.
     * @throws Error if the properties file cannot be loaded.
     */
    public static NBVersion createVersionFromPropertyFile(String resource) {
        InputStream input = null;
        Properties props = null;
        
		// load the version file.
        try {
            // A missing resource gives a null stream, and Properties.load then throws
            // NullPointerException rather than the Error below.
            input = NBVersion.class.getResourceAsStream(resource);
            props = new Properties();
            props.load(input);
            String major = getProperty(props, resource, "NBMAJOR"); //$NON-NLS-1$
            String minor = getProperty(props, resource, "NBMINOR"); //$NON-NLS-1$
            String release = getProperty(props, resource, "NBRELEASE"); //$NON-NLS-1$
            String build = getProperty(props, resource, "NBBUILD"); //$NON-NLS-1$
            return new NBVersion(major, minor, release, build);
        }
        catch (IOException e) {
            // A load failure is raised as an Error because the caller cannot recover from a
            // missing version resource.
            throw new Error("Unable to load version resource: " + resource, e); //$NON-NLS-1$
        }
        finally {
            try { if (input != null) input.close(); } catch (IOException ignored) {};
        }
    }
    
    /**
     * Get the property out of the properties file. Checks that the value
     * was found by testing for null.
     * @param props The properties object to get the property from.
     * @param file The file that the properties are from.
     * @param key The key to look up.
     * @return The value in the properties object.
     */
    private static String getProperty(Properties props, String file, String key) {
    	String value = props.getProperty(key);
    	if (value == null) {
    		// Each key is required; a missing key is raised as a NullPointerException that names
    		// both the key and the file.
    		throw new NullPointerException("Unable to find key [" + key + "] in file [" + file + "]");
    	}
    	return value; 
    }
	
	/**
	 * Build a version with full 3 part major, minor, revision. There is no 
	 * build number.
	 * @param major the major version.
	 * @param minor the minor version.
	 * @param revision the revision.
	 */	
    public NBVersion(int major, int minor, int revision) {
		_major = major;
		_minor = minor;
		_revision = revision;
		// The build is an empty string, not null, so hasBuildNumber is false and getDisplayName
		// shows only the dotted version.
		_buildNumber = "";  //$NON-NLS-1$
	}
    
	/**
	 * This constructor will instantiate an NBVersion from the supplied string. 
	 * Version string is either a BrightWater version (starting with 'V' or 'A')
	 * or three parts in dotted notation:<br>
	 *
	 * <Major>.<Minor>.<Revision>
	 * 
	 * @param fullVersion that contains a properly formatted string
	 * @throws IllegalArgumentException if the string is null or of
	 * zero length, or is not correctly formatted.
	 */
	public NBVersion(String fullVersion) {
		if (fullVersion == null || fullVersion.length() == 0) {
			throw new IllegalArgumentException("Version is either null or zero length");  //$NON-NLS-1$
		}
		else if (fullVersion.charAt(0) == 'V') {
			// there are differences in the versions based on legacy versions and raptor.
			// the following code is used to parse out the various combinations.
			parseBWVersion(fullVersion);
		}
		else if (fullVersion.charAt(0) == 'A') {
			// there are differences in the versions based on legacy versions and raptor.
			// the following code is used to parse out the various combinations.
			parseBWVersion(fullVersion);
		}
		else {
			// Empty parts are skipped, so "1..2.3" has 3 tokens and is treated as 1.2.3.
			StringTokenizer st = new StringTokenizer(fullVersion, ".");  //$NON-NLS-1$
			if (st.countTokens() != 3) {  
	    		// a version with 3 tokens contains a major.minor.revision. Other
	    		// combinations are not valid.
				throw new IllegalArgumentException(fullVersion + " is not a legal full version string");  //$NON-NLS-1$
			}
	
			String maj = st.nextToken();
			String min = st.nextToken();
			String rev = st.nextToken();
			try {
				_major = Integer.parseInt(maj);
			}
			catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(fullVersion + " is not a legal version string");  //$NON-NLS-1$
			}
			try {
				_minor = Integer.parseInt(min);
			}
			catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(fullVersion + " is not a legal version string");  //$NON-NLS-1$
			}
			try {
				_revision = Integer.parseInt(rev);
			}
			catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(fullVersion + " is not a legal revision string");  //$NON-NLS-1$
			}
			_buildNumber = "";
		}
	}

	/**
	 * Construct an NBVersion object from discreet pieces.
	 *  
	 * @param major string with a single numerical value
	 * @param minor string with a single numerical value
	 * @param revision string with a single numerical value, or "demo"
	 * @param buildNumber string with build string.
	 * 
	 * @throws IllegalArgumentException if the first three arguments can't
	 * be translated into numerics.
	 */
	public NBVersion(String major, String minor, String revision, String buildNumber) {
		// if one field is bad, all bad.
		try {
			_major = Integer.parseInt(major);
		}
		catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(major + " is not a legal version string");  //$NON-NLS-1$
		}
		try {
			_minor = Integer.parseInt(minor);
		}
		catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(minor + " is not a legal version string");  //$NON-NLS-1$
		}
		try {
			// A null revision throws NullPointerException, not IllegalArgumentException. For
			// "demo", revision is 0 and "_demo" is appended to the build, e.g. "20030408_0008"
			// becomes "20030408_0008_demo".
			if (revision.equalsIgnoreCase("demo")) { //$NON-NLS-1$
				// demo version
				_revision = 0;
				buildNumber = buildNumber + "_" + revision; //$NON-NLS-1$
			}
			else {
				_revision = Integer.parseInt(revision);
			}
		}
		catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(revision + " is not a legal revision string");  //$NON-NLS-1$
		}
		_buildNumber = buildNumber;
	}

	/**
	 * This method creates an NBVersion object from the supplied string. 
	 * Better to use the constructor.
	 * 
	 * @param fullVersion string containing a full version.
	 * @return new NBVersion object constructed from the supplied string.
     * @throws IllegalArgumentException if the string is null or of
	 * zero length, or is not correctly formatted.
	 */	
	public static NBVersion buildNBVersion(String fullVersion) {
		return new NBVersion(fullVersion);
	}
	
	/**
	 * This method buildes an NBVersion object from the discreet pieces.
	 * @param major version
	 * @param minor version
	 * @param revision
	 * @param build number
	 * @return Nbversion object
	 */
	 public static NBVersion buildNBVersion(String major, String minor, String revision, String build) {
		 return new NBVersion(major, minor, revision, build);
	 }
	
	
	/**
	 * This method will parse any of the versions that are produced by the
	 * BW builds both for Legacy builds and for Raptor builds. Since the
	 * versions follow similar but different patterns, there are two 
	 * different parsing problems that need to be solved. 
	 * 
	 * Legacy versions have the format:<br>
	 * --> A&lt;Major&gt;_&lt;Minor&gt;_&lt;Revision&gt;_&lt;Number&gt;-&lt;Build&gt;<br>
	 * 
	 * Raptor versions have the format:<br>
	 * --> V&lt;Major&gt;_&lt;Minor&gt;_&lt;Revision&gt;_&lt;Build&gt;<br>
	 * 
	 * If neither format matches, IllegalArgumentException is thrown.
	 * 
	 * @param bwVersion
	 */
	private void parseBWVersion(String bwVersion) {
		// The legacy pattern is tried first; the raptor pattern is only tried when the legacy one
		// does not match.
		Pattern pattern = Pattern.compile("A(\\d+)_(\\d+)_(\\d+)_(\\d+)-(.*)");  //$NON-NLS-1$
		Matcher matcher = pattern.matcher(bwVersion);
		
		boolean matchLegacy = false;
		boolean matchRaptor = false;
		
		if (matcher.matches() == true) {
			matchLegacy = true;
		}
		else {
			pattern = Pattern.compile("V(\\d+)_(\\d+)_(\\d+)_(.*)");  //$NON-NLS-1$
			matcher = pattern.matcher(bwVersion);
			if (matcher.matches() == true) {
				matchRaptor = true;
			}
		}
		
		if (matchLegacy || matchRaptor) { 
        	try {
        		// The groups are all digits, so only int overflow, e.g. "A99999999999_1_1_1-x",
        		// reaches these catch blocks.
        		_major = Integer.parseInt(matcher.group(1));
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException(bwVersion + " is not a legal version string");  //$NON-NLS-1$
        	}
        	try {
        		_minor = Integer.parseInt(matcher.group(2));
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException(bwVersion + " is not a legal version string");  //$NON-NLS-1$
        	}
        	try {
        		_revision = Integer.parseInt(matcher.group(3));
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException(bwVersion + " is not a legal revision string");  //$NON-NLS-1$
        	}
        	if (matchLegacy) {
            	// Group 4 is parsed only so that overflow fails; its value is discarded, and that
            	// failure escapes as a raw NumberFormatException.
            	Integer.parseInt(matcher.group(4));
            	_buildNumber = matcher.group(5);
        	}
        	else {
        		_buildNumber = matcher.group(4);
        	}
        }
		else {
			throw new IllegalArgumentException(bwVersion + " is not a legal version string");  //$NON-NLS-1$
		}
	}
	/**
	 * This method returns a formatted string that contains a user 
	 * displayable version.
	 * 
	 * @return String of the newversion class that is suitable for
	 * end user display.
	 */
	public String getDisplayName() {
		String display = null;
		// The NLS display form with build is used only when the build is non-empty.
		if (_buildNumber == null || _buildNumber.equals("")) {  //$NON-NLS-1$
			display = toString();
		}
		else {
			display = NLS.getString("nbVersion.display", toString(), _buildNumber);  //$NON-NLS-1$
		}
		return display;
	}
	
	/**
	 * This method returns a dotted string version of the version.
	 * @return String containing the full version.
	 */
	public String toString() {
		return getVersion();
	}
	
	/**
	 * This method returns a proerly formatted string of the current version.
	 * 
	 * @return String containing the version.
	 */
	public String getVersion() {
		return _major + "." + _minor + "." + _revision;  //$NON-NLS-1$  //$NON-NLS-2$
	}

	/**
	 * @return int that represents the major version.
	 */
	public int getMajor() {
		return _major;
	}
	/**
	 * @return int that represents the minor version.
	 */
	public int getMinor() {
		return _minor;
	}
	/**
	 * @return int that represents the revision number.
	 */
	public int getRevision() {
		return _revision;
	}

	/**
     * This method returns the build number for this version.
     * 
     * @return String representing the build number for this version.
     */
    public String getBuildNumber() {
        return _buildNumber;
    }
    /**
     * This method sets the internal state of this version object to have a build
     * number.
     * 
     * @param newBuildNumber new build number
     */
    public void setBuildNumber(String newBuildNumber) {
        _buildNumber = newBuildNumber;
    }
    /**
     * This method returns true if the version string contains a build number.
     * First, there has to be a string for a build number. Second, if there is 
     * one, there has to be a minimum number of characters to represent a build
     * number. This is checked by looking for the minimum number of chars needed
     * to represent a date/time: <pre>yyyyMMdd_HHmm <br>
     * 
     * ie: 20030408_0008</pre>
     * 
     * @return true if there is a build number string and if it exceeds or equals the
     * minimum length of such a build string.
     */
    public boolean hasBuildNumber() {
        boolean result = true;
        // The 13-character length of "yyyyMMdd_HHmm" is the minimum; the content is not checked.
        // So "abcdefghijklm" counts as a build number.
        if (_buildNumber == null || _buildNumber.length() < "yyyyMMdd_HHmm".length()) { //$NON-NLS-1$
            result = false;
        }
        return result;
    }

	/** 
	 * This method compares the compared values of this object and the values
	 * of the other object. The precedence order of major, minor, revision is
	 * represented.
	 * 
	 * @param major to compare against the current NBVersion object.
	 * @param minor to compare against the current NBVersion object.
	 * @param revision to compare against the current NBVersion object.
	 * 
	 * @return int. Zero if equal. greater than zero if this version is 
	 * greater than the other. less than zero if this version is less.
	 */
	public int compare(int major, int minor, int revision) {
		int result = 0;
		// Plain subtraction can overflow for extreme ints; only the sign of the result is
		// meaningful.
		result = this._major - major;
		if (result == 0) {
			result = this._minor - minor;
			if (result == 0) {
				result = this._revision - revision;
			}
		}
		return result;
	}
	/**
	 * Compare method that is used to compare two version objects. 
     * 
	 * @param object Version object to compare against.
	 * @return int indicating the result of the comparison. zero if
	 *         the objects are equal. greater than zero if this version is greater than
	 *         the other one. less than zero if this version is less than the other one.
     * @throws ClassCastException - if the specified object's type prevents it from being compared to this Object. 
     * @throws NullPointerException if the object is null.
     * 
	 */
	public int compareTo(Object object) { 
		return compareTo((NBVersion) object); 
	}
	
	/**
	 * Compare method that is used to compare two version objects. 
     * 
	 * @param other Version object to compare against.
	 * @return int indicating the result of the comparison. zero if
	 *         the objects are equal. greater than zero if this version is greater than
	 *         the other one. less than zero if this version is less than the other one.
     * 
	 */
	public int compareTo(NBVersion other) {
        return compareTo(other, false);
	}
	
    /**
     * Compare method that is used to compare two version objects. 
     * 
     * @param other Version object to compare against.
     * @param checkBuildString A flag indicating if the build string should be
     *  included in the comparison.  This compare has a very naive comparison 
     * algorithm. Only if the major, minor, and revision numbers are the same,
     * are the build strings compared. If the Major/Minor/Revision strings match, 
     * the build string version is 
     *        <ul>
     *             <li>if only this version has a build string, and 
     *  checkBuildString was set, then it is greater than. returns 1
     *             <li>if only the other version has a build string, and 
     *  checkBuildString is set, then it is less than. returns -1
     *             <li>If checkBuildString is set and both have a build string, 
     * then the comparison is made between the dates of the build strings.
     *        </ul>
     * @return int indicating the result of the comparison. zero if
     *         the objects are equal. greater than zero if this version is greater than
     *         the other one. less than zero if this version is less than the other one.
     * 
     */
    public int compareTo(NBVersion other, boolean checkBuildString) {
        
        int result = 0;
        result = compare(other._major, other._minor, other._revision);
        if (result == 0) {
            if (checkBuildString) {
                // When both builds are null, the code falls through to
                // removeLeadingNonDigits(null), which throws NullPointerException. An empty build
                // throws ParseException and compares as equal.
                result = compareBuilds(_buildNumber, other._buildNumber);
            }
        }
        return result;
    }
    
    /**
     * This helper method compares builds of the format <code>yyyyMMdd_HHmm</code>. 
     * First, String prefixes are removed. Then, the dates the strings represent
     * are compared. If only the first build String is null, -1 is returned;
     * if only the second is null, 1 is returned. 
     * 
     * @param b1 First build string
     * @param b2 Second build string
     * @return See {@link java.util.Date#compareTo(Date)} for the results of the 
     * underlying <code>Date</code> objects we create from the strings. If the objects 
     * cannot be decoded, <code>0</code> is returned.
     */
    private int compareBuilds(String b1, String b2) {
        
        if (b1 != null && b2 == null) {
            return 1;
        }
        else if (b1 == null && b2 != null) {
            return -1;
        }
        // both are not null, fall through
        int result = 0;
        b1 = removeLeadingNonDigits(b1);
        b2 = removeLeadingNonDigits(b2);
        // SimpleDateFormat is lenient by default, and a prefix such as "build_" is stripped first,
        // e.g. "build_20030408_0008" becomes "20030408_0008".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmm");  //$NON-NLS-1$
        try {
            Date d1 = format.parse(b1);
            Date d2 = format.parse(b2);
            // An unparseable build string on either side leaves result 0, so the versions compare
            // as equal.
            result = d1.compareTo(d2);
        }
        catch (ParseException pe) {
            // we got an error, just keep as equal.
        }
        return result;
    }
    /**
     * This helper method removes all non-digits from the left side of the
     * String. 
     * @param build String to parse 
     * @return String starting from the first digit found in the String, or the
     * unchanged String if it contains no digit.
     */
    private String removeLeadingNonDigits(String build) {
        int begin = -1;
        for (int i=0; i<build.length(); i++) {
            if (Character.isDigit(build.charAt(i))) {
                begin = i;
                break;
            }
        }
        if (begin != -1) {
            build = build.substring(begin, build.length());
        }
        return build;
    }
    
    /**
     * This method is not called anywhere in this class. It expects the build to start with
     * yyyyMMdd followed by one separator char and HHmm.
     */
    protected int compareByBuildStrings(NBVersion other) {
        int result = 0;
        if (other._buildNumber.length() >= "yyyyMMdd_HHmm".length()  //$NON-NLS-1$
                && _buildNumber.length() >= "yyyyMMdd_HHmm".length()) { //$NON-NLS-1$
            String myYear = _buildNumber.substring(0, 4);
            String myMonth = _buildNumber.substring(4, 6);
            String myDay = _buildNumber.substring(6, 8);
            String myHour = _buildNumber.substring(9, 11);
            String myMinute = _buildNumber.substring(11, 13);
            String hisYear = other._buildNumber.substring(0, 4);
            String hisMonth = other._buildNumber.substring(4, 6);
            String hisDay = other._buildNumber.substring(6, 8);
            String hisHour = other._buildNumber.substring(9, 11);
            String hisMinute = other._buildNumber.substring(11, 13);
            SimpleDateFormat formatter =
                (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
                    SimpleDateFormat.SHORT,
                    SimpleDateFormat.SHORT,
                    Locale.US
                );
            formatter.setLenient(true);
            formatter.applyPattern("MM/dd/yyyy HH:mm");  //$NON-NLS-1$
            try {
                Date myDate = formatter.parse(myMonth + "/" + myDay + "/" + myYear + " " + myHour + ":" + myMinute);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$   //$NON-NLS-4$  //$NON-NLS-5$
                Date hisDate = formatter.parse(hisMonth + "/" + hisDay + "/" + hisYear + " " + hisHour + ":" + hisMinute);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
                result = myDate.compareTo(hisDate);
            }
            catch (ParseException pe) {
                // we got an error, just keep as equal.
            }
        }
        return result;

    }
	/**
	 * Override from Object. Properly formatted equals method. Compares the major, minor,
	 * and revision values. Doesn't compare the build string.
	 * 
	 * @param obj to compare against.
	 * @return result true is the object being tested is the same version.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		// Subclasses never equal the base class. The build number is ignored, so equal versions
		// can still differ in compareTo(other, true).
		if (obj != null && obj.getClass().equals(this.getClass())) {
			NBVersion other = (NBVersion) obj;
			if (other._major == this._major
				&& other._minor == this._minor
				&& other._revision == this._revision) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Override from Object. Consistent with {@link #equals(Object)}; uses the major,
	 * minor, and revision values and not the build string.
	 * 
	 * @return hash code of this version.
	 */
	public int hashCode() {
		return (_major * 31 + _minor) * 31 + _revision;
	}
	
	/**
	 * toXml implementation of ToXml.
	 * @return String representing this class as one or more XML elements.
	 */
	public String toXml() {	
		StringBuffer sb = new StringBuffer("<" + TAG_VERSION + " " + ATTRIBUTE_VALUE + "=\"" 
				+ _major + "." + _minor + "." + _revision
				+ "\"");
		
		// An empty build still writes build="". The build text is inserted as-is, without XML
		// escaping.
		if (_buildNumber != null) {
			sb.append(" " + ATTRIBUTE_BUILD + "=\"" + _buildNumber + "\"");
		}
		
		sb.append("/>");
		
		return sb.toString();
	}

	private int _major;
	private int _minor;
	private int _revision;
	private String _buildNumber;

}
