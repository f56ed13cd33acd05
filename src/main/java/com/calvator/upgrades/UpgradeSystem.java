/*
 * Finds, fetches and installs software updates from an update site given either as an http URL or
 * as a file: URL. A release index file on the site is parsed into a sorted list of Release
 * entries. Each release's subdirectory is then searched for version files or for files to download
 * into a local temp directory. Install, upgrade and uninstall requests get a cached template and
 * are wrapped in UpgradeJob objects that run on thread pools. Two static fields shared by every
 * call remember a site that last returned no releases, so later lookups of that same site return
 * an empty list at once instead of contacting it again.
 */
package com.calvator.upgrades;

import com.calvator.gui.RequesterErrorHandler;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.threadsched.ThreadPool;
import com.calvator.upgrades.templates.Template500;
import com.calvator.upgrades.templates.TemplateInterface;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.widgets.ProgressDialog;
import com.calvator.xfer.settings.BotzWareInfoContainer;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/*
 * This guy is a singleton.  The only instance is returned by getInstance().
 */

public class UpgradeSystem
{
	public static final String BW_APP_SUBDIR =  "/bwapps";
	public static final String ROM_FILE =  "rom.bin";
	public static final String COMBO_FILE =  "combo.bin";
	public static final String WEB_HOST = "updates.vendor.example";
	public static final String WEB_NBCBWARE_UPDATE_DIR =  "/bcBWupdates";
	public static final String NBC_UPDATE_DIR =  "/data/swupdates";
	public static final String BC_APP_SUBDIR =  "bcapps";
	
	/**
	 * Base site used by every method that is handed a null webUrl.
	 */
	protected static final String WEB_URL = "http://" + WEB_HOST;
	/**
	 * Mode codes passed to UpgradeJob to choose its action: upgrade, install an application,
	 * install a file, or uninstall an application.
	 */
	protected static final short UPGRADE_MODE = 0;
	protected static final short INSTALL_APP_MODE = 1;
	protected static final short INSTALL_FILE_MODE = 2;
	protected static final short UNINSTALL_APP_MODE = 3;
	
	/**
	 * Also used as the suffix of the generic per-model version file, so model "500" reads
	 * "500.version".
	 */
	protected static final String BW_VERSION_FILE = ".version";
	protected static final String RAPTOR_VERSION_FILE = "raptor.version";	
	protected static final String GENERIC_VERSION_FILE = ".version";	
	protected static final String BW_APP_VERSION_FILE = "appindex.apx";
	protected static final String BC_APP_VERSION_FILE = "appindex.apx";
	protected static final String OLD_BW_APP_VERSION_FILE = ".index";	
	protected static final String NBC_VERSION_FILE = "onyx.version";
	protected static final String NBC_20_VERSION_FILE = "blackhawk.version";
	
	// singleton instance
	private static UpgradeSystem
		onlyInstance = null;
	
	// template cache
	private Hashtable
		cache = new Hashtable();
	
	/**
	 * When false, lastURL names a site whose release index gave no releases; getKnownReleases
	 * returns an empty list for that exact URL without contacting it, until a different URL is
	 * asked for or a later lookup finds releases again.
	 */
	private static boolean lastContactGood= true;
	private static String lastURL = "";
	
	/**
	 * Created on first use by performUpgrade and used only for upgrades; the other install methods
	 * use the shared ThreadPool instance. finalize cancels and interrupts it.
	 */
	private ThreadPool
		upgradeThreads = null;

	/**
	 * Lazy creation happens under the class lock, so two threads calling this at the same moment
	 * still get the same single instance.
	 */
	public static UpgradeSystem getInstance()
	{
		synchronized( UpgradeSystem.class ){
			if( onlyInstance == null ){
				onlyInstance = new UpgradeSystem();
			}
		}
		
		return( onlyInstance );
	}

	public static String getDefaultURL()
	{
		return( WEB_URL );
	}

	/*
	* Queries the website repesented by the URL <code>webUrl</code> for available releases.
	* This method builds the list from the releases posted in the file
	* <code>master.release.av</code>.
	*
	* If <code>defaultRelease</code> is given, only releases whose major version is at least
	* the major version of <code>defaultRelease</code> are returned.
	*/
	public Vector getAvailableReleases( String webUrl, Release defaultRelease )throws BadConnectionException
	{
		// Returns an empty Vector, not null, when the site has no releases or cannot be reached
		// without an exception.
		Vector retVal = new Vector();
		Vector known;	

		known = getKnownReleases( webUrl );

		// An empty list marks the site as bad (only on the first failure in a row) so that the
		// next getKnownReleases call for the same URL skips the network; null is recorded as
		// WEB_URL to match the substitution done in getKnownReleases.
		if( known.size() == 0) {
			if ( lastContactGood ){
				lastContactGood = false;
				if ( webUrl != null ){
					lastURL = webUrl;
				}else{
					lastURL = UpgradeSystem.WEB_URL;
				}
			}
			return( retVal );
		}else{
			// Any successful lookup clears the bad-site marker.
			lastContactGood = true;
			lastURL = "";
		}
		
		if( defaultRelease != null ) {
			float
				newVer,
				myVer = 1.2f;
			Release
				curr;
			int
				count;
		
			// If the default release's major version is not a number, the filter falls back to
			// 1.2.
			try{
				myVer = Float.parseFloat( defaultRelease.getMajorVersion() );
			}catch( NumberFormatException nfe ){};
	
			count = known.size();
			for( int i=0; i<count; i++ ) {
				curr = (Release) known.elementAt( i );
				newVer = curr.getMajorVersionFloat();
				// Example: with a default major version of "2.0", releases at 2.0, 2.5 and 3.0 are
				// kept and 1.9 is dropped.
				if( newVer >= myVer ) {
					retVal.addElement( curr );
				}
			}
		}else{
			retVal = known;
		}
		
		// Sorting uses Release's natural ordering, so the returned order is the one Release
		// defines.
		Collections.sort( retVal );

		return( retVal );
	}
	
	public static Vector getKnownReleasesForThisModel( String webUrl, String model ) throws BadConnectionException
	{
		return( getKnownReleasesForThisModel( webUrl, model, "master.release.nbc" ) );
	}

	public static Vector getKnownReleasesForThisModel( String webUrl, String model, String relFile ) throws BadConnectionException
	{
		Vector
			known = getKnownReleases( webUrl, relFile ),
			retVal = new Vector();
		int
			total,
			cnt;
		Release
			thisRel;
	
		// A null or empty model means no filtering, and the full release list is returned as is.
		if( model != null && model.length() > 0 ) {
			total = known.size();
			for( cnt = 0; cnt < total; cnt++ ) {
				thisRel = (Release) known.elementAt( cnt );
				if( thisRel.hasModel( model ) ) {
					retVal.add( thisRel );
				}
			}
		}else{
			retVal = known;
		}

		return( retVal );
	}
	
	/*
	* Helper method for file to String.
	*/
	private static String readFileContents( File sourceFile ) throws IOException
	{
		StringBuffer
			buffer = new StringBuffer();
   		BufferedReader
   			input = new BufferedReader( new FileReader( sourceFile ));
		String
    		inLine = null;

		// readLine drops each line ending and one "\n" is added back after every line, so CRLF
		// input comes out with "\n" only, plus a trailing newline.
		while(( inLine = input.readLine()) != null ) {
            buffer.append( inLine + "\n" );
        }
        input.close();
		
		return( buffer.toString() );
	}
	
	public static boolean testUrlPath( String path )
	{

		boolean
			isValid = false;
		
		HttpResult result = null;
		
		try{
			URL url = new URL( path );

			HttpHints hints = new HttpHints( url );
			hints.setTimeout( 15000 );
			result = Http.execute( hints );
			// Every status other than 404 counts as valid, including server errors; any exception,
			// such as a malformed path or a timeout, leaves the result false.
			if( result.getURLReturnCode() != 404 ){
				isValid = true;
			}
		}catch( Exception e ){
		}
		return( isValid );
	}

	/*
	* Helper method to read all lines from a URL.  This method closes its own connection.
	*/
	private static String readURLContents( URL url ) throws BadConnectionException
	{
		String
			retval = "";
   		BufferedReader
			reader;
    	String
			inLine = null;
		HttpResult
			result = null;
			
		try{
			
			HttpHints hints = new HttpHints ( url );
			hints.setTimeout( 15000 );
			result = Http.execute( hints );
			
			// A 404 is reported as a bad connection instead of returning the body of the error
			// page.
			if ( result.getURLReturnCode() == 404 ){
				throw( new BadConnectionException( NLS.getString("upgrades.readURLContentFailed") ) );
			}
			
			InputStream in = result.getInputStream();
			
			// A missing stream is shown to the user through RequesterErrorHandler before the same
			// exception type is thrown.
			if ( in == null ){
				RequesterErrorHandler.warn( result, "upgrades.readURLContentFailed" );
				throw( new BadConnectionException( NLS.getString("upgrades.readURLContentFailed") ) );
			}
			
			reader= new BufferedReader( new InputStreamReader( in ) );
	
       	// Lines are joined back with "\n", so line endings are normalized and the result ends with
       	// a newline unless the body is empty.
       	while(( inLine = reader.readLine()) != null ) {
       		retval += ( inLine + "\n" );
        }
		}catch( IOException ioe ) {
			Logger.getLogger( UpgradeSystem.class ).warn( NLS.getString( "upgrades.readURLContentFailed", url.toString(), ioe.getMessage() ) );
			throw( new BadConnectionException( NLS.getString("upgrades.readURLContentFailed") ) );
		}finally{
			// The HTTP result is closed on every path, including the 404 and null-stream throws.
			if ( result != null ){
				result.close();
			}
		}
		return( retval );
	}
	
	public static Vector<BotzWareInfoContainer> getAvailableBWUpgrades( String webUrl ) throws MalformedURLException, BadConnectionException
	{
		return( getAvailableBWUpgrades( webUrl, "master.release.nbc" ) );
	}

	/*
	* gets a Vector of BotzWareInfoContainer objects for the BWs available on the website
	* indicated by <code>webUrl</code>, or null if none are found.
	* <code>relFile</code> is the release file listing the releases to check.
	*/
	public static Vector<BotzWareInfoContainer> getAvailableBWUpgrades( String webUrl, String relFile ) throws MalformedURLException, BadConnectionException
	{
		String
			fullWebUrl,
			verFile,
			buff,
			dir,
			model;
		Release
			rel;
		BWVersion
			bw;
		RaptorVersion 
			raptor; 
		URL
			url;
        BotzWareInfoContainer
            bwInfo;

		Vector<BotzWareInfoContainer>
			retval = new Vector<BotzWareInfoContainer>();
		
		
		// Null falls back to the default site before any URL is built from it.
		if ( webUrl == null ){
			webUrl = UpgradeSystem.WEB_URL;
		}
		
		Vector releaseList = getKnownReleases( webUrl, relFile );

		for( int cnt = 0; cnt < releaseList.size(); cnt++ ) {
			rel = (Release) releaseList.elementAt( cnt );

			Vector<String> models = rel.getBotModels();
			
			// Inner loop over the release's models: at most one container is added per release,
			// because each success breaks out of this loop.
			for( int mod=0; mod<models.size(); mod++ ) {
				model = models.elementAt( mod );
				
				// Only bot models are probed; appliance models with a number of 1000 or more are
				// skipped.
				if( isABot( model ) ) {
					fullWebUrl = webUrl;
					verFile = BW_VERSION_FILE;
					
					dir = rel.getSubDir();
					if( dir != null && dir.length() > 0 ) {
						fullWebUrl = appendUrl( fullWebUrl, dir );
					}
	
					fullWebUrl = appendUrl( fullWebUrl, verFile );

					buff = "";
					
					try {
						// A file: URL is read straight from disk; any other scheme goes through
						// Http.
						if( !fullWebUrl.startsWith( "file:" ) ) {
							url = new URL( fullWebUrl );
							
							HttpHints hints = new HttpHints( url );
							
							HttpResult results = Http.execute( hints );
							
							// A non-2xx status sets buff to null, which sends control to the
							// raptor.version fallback below.
							if(( results.getURLReturnCode() >= 200) && 	(results.getURLReturnCode() < 300) ){
								buff = results.getResultString();
							}
							else{
								buff = null;
							}
						}else{
							File tempFile = fileForUrl( fullWebUrl);

							buff = readFileContents( tempFile );
						}
					}catch( IOException ioe ) { /* no error */ }

					// A non-empty .version file is parsed, and its combo value becomes the
					// NBVersion stored with the whole model list of the release.
					if( buff != null && buff.length() > 0 ) {
						bw = parseBWVersion( buff, rel.getDescription() );
						bwInfo = new BotzWareInfoContainer( models,NBVersion.buildNBVersion( bw.getComboVersion() ));
						retval.add( bwInfo );
						break;
					}else{
						// Fallback: the same release directory is searched for raptor.version
						// instead.
						fullWebUrl = webUrl;
						verFile = RAPTOR_VERSION_FILE;
	
						dir = rel.getSubDir();
						if( dir != null && dir.length() > 0 ) {
							fullWebUrl = appendUrl( fullWebUrl, dir );
						}
	
						fullWebUrl = appendUrl( fullWebUrl, verFile );
	
						buff = "";
							
						try {
		   					if( !fullWebUrl.startsWith( "file:" ) ) {
								url = new URL( fullWebUrl );
								
								HttpHints hints = new HttpHints( url );
								
								HttpResult results = Http.execute( hints );
								
								if(( results.getURLReturnCode() >= 200) && 	(results.getURLReturnCode() < 300) ){
									buff = results.getResultString();
								}
								else{
									// continue moves on to the next model of the same release,
									// which requests the same URL again.
									buff = null;
									continue;
								}
							}else{
								File tempFile = fileForUrl( fullWebUrl);
	
								// A missing local raptor file is skipped silently, like an HTTP
								// failure.
								if( !tempFile.exists() ) {
									buff = null;
									continue;
								}
						
								buff = readFileContents( tempFile );
							}
							
							// The raptor file text is turned back into a stream because
							// RaptorVersion reads from an InputStream; its root image version
							// becomes the container's NBVersion.
							ByteArrayInputStream inStream = new ByteArrayInputStream( buff.getBytes() );

							raptor = new RaptorVersion( inStream );
							try{ inStream.close(); } catch( IOException ioe ) {};

							bwInfo = new BotzWareInfoContainer( models,new NBVersion( raptor.getRootImgVersion()) );
							retval.add( bwInfo );
							break;
							
						}catch( IOException ioe ) {
							ioe.printStackTrace();
							Logger.getLogger( UpgradeSystem.class ).warn(
									NLS.getString("upgrades.cannotFindUpdateForModelRel", model, rel.getMajorVersion() )
							);
						}
					}
				}
			}
		}

		// Callers get null, not an empty Vector, when no release produced a version.
		return( retval.size() > 0 ? retval : null );
	}

	/*
	* Used by the getAvailable..() method to discriminate between BotzWare and Appiliances.
	* Returns true for all bots and MBs, false for all other modules.
	*/
	private static boolean isABot( String model )
	{
		int
			modelNum;
	
		try{
			modelNum = Integer.parseInt( model );
		}catch( NumberFormatException nfe ) {
			return( true );
		}
		// Example: "500" and any non-numeric model such as "X1" count as bots, while "1000" does
		// not.
		if( modelNum < 1000 ) {
			return( true );
		}
		return( false );
	}
	
	/*
	* Helper method to get a Release object for a particular botz version
	* and module
	*/
	public Release getReleaseForVersion( BWVersion vers, String webUrl, String model ) throws BadConnectionException
	{
	
		Release
			rel,
			retval = null;
		Vector
			releases;
		String
			version;
		String
			relParts[];
		int
			cnt;
	
		releases = getKnownReleases( webUrl );
	
		// The ROM version is split on "_" and its first two parts form the major version, so
		// "3_1_7" gives "3.1". The first release with that major version that also lists the model
		// is returned, or null if none does.
		relParts = vers.getRomVersion().split( "_" );
		version = relParts[ 0 ] + "." + relParts[ 1 ];

		for( cnt = 0; cnt < releases.size(); cnt++ ) {
			rel = (Release) releases.elementAt( cnt );
			if( rel.getMajorVersion().equals( version ) && rel.hasModel( model ) ) {
				retval = rel;
				break;
			}
		}
	
		return( retval );
	}
	
	public Release getReleaseForVersion( RaptorVersion vers, String webUrl, String model ) throws BadConnectionException
	{
		Release
			rel,
			retval = null;
		Vector
			releases;
		String
			version;
		int
			cnt;
		NBVersion
			nbVers;
	
		releases = getKnownReleases( webUrl );
	
		// The root image version goes through NBVersion and back to a string, so it is compared in
		// the same form as Release major versions.
		version = vers.getRootImgVersion();
		nbVers = new NBVersion( version );
		version = nbVers.getVersion() + "";

		for( cnt = 0; cnt < releases.size(); cnt++ ) {
			rel = (Release) releases.elementAt( cnt );
			if( rel.getMajorVersion().equals( version ) && rel.hasModel( model ) ) {
				retval = rel;
				break;
			}
		}
		return( retval );
	}
	
	public Release getNBCReleaseForVersion( NBVersion vers, String webUrl ) throws BadConnectionException
	{
		Release
			rel,
			retval = null;
		Vector
			releases;
		String
			version;
		int
			cnt;
	
		releases = getKnownReleases( webUrl );
	
		version = vers.getVersion() + "";

		for( cnt = 0; cnt < releases.size(); cnt++ ) {
			rel = (Release) releases.elementAt( cnt );
			// NBC releases are the ones that list model "1000"; the first match in sorted order
			// wins.
			if( rel.getMajorVersion().equals( version ) && rel.hasModel( "1000" ) ) {
				retval = rel;
				break;
			}
		}
		return( retval );
	}

	/*
	* Method to get a Vector of all the full releases from the AV site.  This method uses
	* <code>webUrl</code> (or the WEB_URL constant if null) as the parent site and attempts
	* to open the file <code>master.release.av</code>.  If the
	* file is found, it is parsed to get a list of all the releases
	* that are currently available on the web site for download.
	*/
	public static Vector getKnownReleases( String webUrl ) throws BadConnectionException
	{
		return( getKnownReleases( webUrl, "master.release.av") );
	}

	public static Vector getKnownReleases( String webUrl, String relFile ) throws BadConnectionException
	{
		StringTokenizer
			st,
			line;
		Release
			r;
		String
			thisLine,
			name,
			subdir,
			isPublic,
			version,
			botz,
			buff;
		Vector
			retVal = new Vector();
		boolean
			flag;
	
		if ( webUrl == null ){
			webUrl = UpgradeSystem.WEB_URL;
		}

		// Short-circuit for the site already marked bad: an empty list is returned without any
		// network or file access.
		if( !lastContactGood && lastURL.equals( webUrl )) {
			return( retVal );
		}else{
			// Asking for a different URL clears the bad-site marker before the new site is tried.
			if ( !lastContactGood ){
				lastContactGood = true;
				lastURL = "";
			}
		}
		
		webUrl = appendUrl( webUrl, relFile );
		
		try {
			buff = "";
			
   			if( !webUrl.startsWith( "file:" ) ) {
				URL url = new URL( webUrl );
				
				buff = readURLContents( url );				
				
				if( buff == null ) {
					throw new BadConnectionException( NLS.getString("upgrades.readURLfailed", url.getHost() ) );
				}
			}else{
				File tempFile = fileForUrl( webUrl );
				
				buff = readFileContents( tempFile );
			}
			
			// An empty index yields an empty list; callers such as getAvailableReleases treat that
			// as an unreachable site.
			if( buff == null || buff.length() == 0 ) {
				return( retVal );
			}
	    	
	    	// Each non-empty line holds colon-separated fields: name, subdir, public flag, major
	    	// version and the bot model list. Lines with fewer than five fields are skipped, and
	    	// fields after the fifth are ignored.
	    	st = new StringTokenizer( buff, "\n\r" );
			while( st.hasMoreTokens() ) {
				thisLine 	= st.nextToken();
				// StringTokenizer treats consecutive colons as one separator, so an empty field is
				// not counted and the later fields move left.
				line 		= new StringTokenizer(thisLine, ":");
				
				if( line.countTokens() >= 5 ) {
					name = line.nextToken();
					subdir = line.nextToken();
					isPublic = line.nextToken().toUpperCase();
					version = line.nextToken();
					botz = line.nextToken();
					// The public flag is true for any value starting with T in either case, e.g.
					// "true" or "T"; "yes" gives false.
					flag = isPublic.startsWith("T");

					r = new Release( name, subdir, version, flag, botz);
					retVal.addElement( r );
				}
			}
		}catch( BadConnectionException bce ) {
			throw( bce );
		}catch( Exception e ) {
		  System.out.println( "UpgradeSystem: Error retrieving release information" );
		  e.printStackTrace();
		}
		
		Collections.sort( retVal );

		return( retVal );
	}
	
	public RaptorVersion getLatestRaptor( String webUrl, boolean peek, Release defaultRelease ) throws Exception
	{
		String
			buff,
			verFile;
		URL
			url;
		File
			tempFile;
		RaptorVersion
			version;
		
		if ( webUrl == null ){
			webUrl = UpgradeSystem.WEB_URL;
	    }

		verFile = RAPTOR_VERSION_FILE;
		
		// With peek, the release subdirectory is always put into the file path, e.g.
		// "r5/raptor.version". Otherwise appendRelease adds it to the site only if the URL does
		// not already contain it. Both paths need a non-null defaultRelease.
		if( peek ) {
			verFile = "";
			String
				releaseSubDir = defaultRelease.getSubDir();
			if( (releaseSubDir != null) && (releaseSubDir.length() > 0) ) {
				verFile += releaseSubDir + "/";
			}
			verFile += RAPTOR_VERSION_FILE;
		}else{	
			webUrl = appendRelease( webUrl, defaultRelease );
		}
	
		webUrl = appendUrl( webUrl, verFile );

		buff = "";
				
   		if( !webUrl.startsWith( "file:" ) ) {
			url = new URL( webUrl );

			buff = readURLContents( url );
				if( buff == null ) {
					throw new BadConnectionException(NLS.getString("upgrades.readURLfailed", webUrl ) );
			}
		}else {
			tempFile = fileForUrl( webUrl );
			buff = readFileContents( tempFile );
		}
			
		// The text read is handed to RaptorVersion as a byte stream; read failures propagate to
		// the caller as exceptions.
		ByteArrayInputStream inStream = new ByteArrayInputStream( buff.getBytes() );

		version = new RaptorVersion( inStream );
						
		return( version );
	}

	// reads the <model>.version file for BWs and Appliances
	public BWGenericVersion getLatestGenericBotzware( String webUrl, String model, boolean peek, Release defaultRelease ) throws Exception
	{
		String
			buff,
			verFile;
		URL
			url;
		File
			tempFile;
		BWGenericVersion
			version;

		if ( webUrl == null ){
			webUrl = UpgradeSystem.WEB_URL;
		}

		// The version file is named after the model, so the same lookup serves bots and
		// appliances; peek and subdirectory handling match getLatestRaptor.
		verFile = model + GENERIC_VERSION_FILE;
	
		if( peek ) {
			verFile = "";
			String
				releaseSubDir = defaultRelease.getSubDir();
			if( (releaseSubDir != null) && (releaseSubDir.length() > 0) ) {
				verFile += releaseSubDir + "/";
			}
			verFile += model + GENERIC_VERSION_FILE;
		}else{	
			webUrl = appendRelease( webUrl, defaultRelease );
		}
	
		webUrl = appendUrl( webUrl, verFile );

		buff = "";
				
   		if( !webUrl.startsWith( "file:" ) ) {
			url = new URL( webUrl );

			buff = readURLContents( url );
			
				if( buff == null ) {
					throw new BadConnectionException(NLS.getString("upgrades.readURLfailed", webUrl ) );
			}
		}else {
			tempFile = fileForUrl( webUrl );
			buff = readFileContents( tempFile );
		}
			
		ByteArrayInputStream inStream = new ByteArrayInputStream( buff.getBytes() );

		version = new BWGenericVersion( inStream );
						
		return( version );
	}

	public File downloadFile( String webUrl, String fileName, String subDir, String localFileName,
		String localPath, Dialog
		owner, Release defaultRelease ) throws Exception
	{
		File
			retVal,
			parent;
		FileOutputStream
			output;
		int
			runningTotal,
			bytesRead;
		byte[]
			tempBuff;
		File
			tempFile;
		URL
			url;
		ProgressDialog
			progress = null;

		try{
			if ( webUrl == null ){
				webUrl = UpgradeSystem.WEB_URL;
			}
			
			// Source URL is site, then release subdirectory, then subDir, then fileName, each
			// joined by appendUrl.
			webUrl = appendRelease( webUrl, defaultRelease );

			webUrl = appendUrl( webUrl, subDir );
			webUrl = appendUrl( webUrl, fileName );
			
			// An empty local name reuses the remote file name.
			if( localFileName == null || localFileName.length() == 0 ) {
				localFileName = fileName;
			}

			// The local directory comes from the calvator.upgrade.tmpdir system property, else
			// from .calvator/temp under the user's home directory.
			if( localPath == null || localPath.length() == 0 ) {
				localPath = System.getProperty( "calvator.upgrade.tmpdir" );
				if( localPath == null || localPath.length() <= 0 ) {
					localPath = System.getProperty( "user.home" ) + File.separator + ".calvator" + File.separator + "temp";
				}
			}

			retVal = new File( localPath, localFileName );
			parent = retVal.getParentFile();

			if( !parent.exists() ) {
				parent.mkdirs();
			}

			// Any earlier copy is deleted first so the new download replaces it.
			retVal.delete();
	
   		if( !webUrl.startsWith( "file:" ) ) {
				url = new URL( webUrl );

				HttpHints hints = new HttpHints( url );
		
				hints.setTimeout( 30000 );
		
				HttpResult results = Http.execute( hints );
								
				// A failed request throws before the target file is created.
				if( !results.isSuccess() ){
					throw new IOException( "Cannot download " + webUrl );
				}
				
				InputStream input = results.getInputStream();

				// A progress dialog appears only when an owner window is given, with the content
				// length as its maximum.
				if ( owner != null ){
					progress = new ProgressDialog( owner, NLS.getString("upgrades.softwareDownload") );
					progress.setMessage(NLS.getString( "upgrades.downloadingFile", fileName ) );
					progress.setMillisToDecideToPopup( 250 );
					progress.setMillisToPopup( 0 );
					progress.setMaximum( results.getContentLength() );
					progress.start();
				}
					
				output = new FileOutputStream( retVal );
				// Copies in 16384-byte chunks until read returns no more data.
				tempBuff   = new byte[8192 * 2];
				runningTotal = 0;
				while(( bytesRead = input.read( tempBuff, 0, tempBuff.length )) > 0) {
					output.write( tempBuff, 0, bytesRead );
					runningTotal += bytesRead;
					
					if ( progress != null ){
						progress.setProgress( runningTotal );
						
						// Cancelling in the dialog aborts the copy with an IOException; the
						// partial file is left where it is.
						if ( progress.wasCancelled() ){
							throw new IOException(NLS.getString("upgrades.userCancelledDownload" ));
						}
					}
				}
				if ( progress != null ){
					progress.setProgress( results.getContentLength() );
				}
				// Clearing progress after a finished copy keeps the finally block from cancelling
				// a dialog that already completed.
				progress = null;
				
				input.close();
				output.flush();
				output.close();

			}else {
				tempFile = fileForUrl( webUrl );

				// The same copy-with-progress loop is used for file: URLs, with the local file's
				// length as the dialog maximum.
				if( tempFile == null ) {
					throw new IOException( "Cannot read " + webUrl );
				}

				FileInputStream input = new FileInputStream( tempFile );
				output = new FileOutputStream( retVal );

				if ( owner != null ){
					progress = new ProgressDialog( owner, NLS.getString("upgrades.softwareDownload") );
					progress.setMessage(NLS.getString( "upgrades.copyingFile", fileName ) );
					progress.setMillisToDecideToPopup( 250 );
					progress.setMillisToPopup( 0 );
					progress.setMaximum( (int)tempFile.length() );
					progress.start();
				}
				
				tempBuff   = new byte[8192 * 2];
				runningTotal = 0;
				while(( bytesRead = input.read( tempBuff, 0, tempBuff.length )) > 0) {
					output.write( tempBuff, 0, bytesRead );
					runningTotal += bytesRead;
					
					if ( progress != null ){
						progress.setProgress( runningTotal );
						
						if ( progress.wasCancelled() ){
							throw new IOException(NLS.getString("upgrades.userCancelledCopy" ));
						}
					}
				}
				if ( progress != null ){
					progress.setProgress( (int) tempFile.length() );
				}
				
				progress = null;
				
				input.close();
				output.flush();
				output.close();				
			}
			return( retVal );
		}finally{
			// Only when an exception left the dialog open is it force-cancelled here.
			if ( progress != null ){
				progress.forceCancel();
			}
		}
	}

	// for upgrade
	public boolean performUpgrade( InstallInfo data){
		// Every install method gets its template first and reports failure through its boolean
		// result if none can be made, without scheduling anything.
		TemplateInterface		template = getTemplate(data);

		if (template == null) {
			System.out.println("UpgradeSystem: error locating template for node");
			return false;
		}

		UpgradeJob job = null;
		
		// The upgrade pool is created once under the instance lock, so concurrent first calls
		// share one pool.
		synchronized( this ){
			if ( upgradeThreads == null ){
				upgradeThreads = new ThreadPool( 20, "Upgrade" );
			}
		}
		
		job = new UpgradeJob( template, data, UPGRADE_MODE );
		
		// Runs asynchronously: true means the job was scheduled, not that the upgrade succeeded.
		upgradeThreads.scheduleJob( job );
		
		return true;
	}

	// for module install
	public boolean installApplication( InstallInfo data ) {
		TemplateInterface		template = getTemplate( data );

		if (template == null) {
			System.out.println("UpgradeSystem: error locating template for node");
			return false;
		}

		UpgradeJob job = new UpgradeJob( template, data, INSTALL_APP_MODE );
		// Application installs go on the shared global ThreadPool rather than the upgrade pool.
		ThreadPool.getInstance().scheduleJob(job);
		return true;
	}
	
	// for module uninstall
	public boolean unInstallApplication( InstallInfo data )
	{
		TemplateInterface		template = getTemplate( data );

		if (template == null){
			System.out.println( "UpgradeSystem: error locating template for node" );
			return( false );
		}

		UpgradeJob job = new UpgradeJob( template, data, UNINSTALL_APP_MODE );
		ThreadPool.getInstance().scheduleJob( job );
		return( true );
	}

	private void deleteDir( File directory )
	{
		// Deletes depth-first, emptying each subdirectory before removing it, because a directory
		// is removed only when it is empty.
		File[] contents = directory.listFiles();
		for( int cnt=0; cnt<contents.length; cnt++ ) {

			if( contents[ cnt ].getName().equals( "." ) ) {
			continue;
			}
			if( contents[ cnt ].getName().equals( ".." ) ) {
				continue;
			}

			if( contents[ cnt ].isDirectory() ) {
				deleteDir( contents[ cnt ] );
			}else{
				contents[ cnt ].delete();
			}
		}
		directory.delete();	
	}
	
	public void cleanupInstall()
	{
		File
			nbHome,
			installBin,
			installProps,
			installExe,
			downloadDir;

		// If the home directory is missing the method returns early, and the temp download
		// directory is left as it is.
		nbHome = new File(NBConstants.getHomeDirectory());
		if( nbHome.exists() == false ){
			return;
		}
		
		installBin = new File( nbHome, "install.bin" );
		if( installBin.exists() ){
			installBin.delete();
		}

		installExe = new File( nbHome, "install.exe" );
		if( installExe.exists() ){
			installExe.delete();
		}

		installProps = new File( nbHome, "install.properties" );
		if( installProps.exists() ){
			installProps.delete();
		}

		// The temp download directory is removed with all its contents, or deleted as a single
		// file if it is not a directory.
		downloadDir = new File( NBConstants.getTempDownoadDirectory() );
		if( downloadDir.exists() ) {
			if( downloadDir.isDirectory() ){
				deleteDir( downloadDir );
			}else{
				downloadDir.delete();
			}
		}
	}
	
	public boolean installFile( InstallInfo data ) {
		TemplateInterface		template = getTemplate(data);

		if (template == null) {
		System.out.println("UpgradeSystem: error locating template for node");
		return false;
		}

		UpgradeJob job = new UpgradeJob(template, data, INSTALL_FILE_MODE);
		ThreadPool.getInstance().scheduleJob(job);
		return true;
	}

	public boolean installFileNow( InstallInfo data ) {
		TemplateInterface		template = getTemplate(data);

		if (template == null) {
			System.out.println("UpgradeSystem: error locating template for node");
			return false;
		}

		UpgradeJob job = new UpgradeJob(template, data, INSTALL_FILE_MODE);
		// Runs the job on the calling thread and blocks until it ends, so the result reflects the
		// job's own success.
		job.doJob();
		return( job.isSuccess() );
	}

	private static String appendRelease( String url, Release defaultRelease )
	{
		String
			dir;
		
		dir = defaultRelease.getSubDir();
		if( dir == null || dir.length() == 0 ) {
			return( url );
		}
		
		if( url.indexOf( dir ) != -1 ) {
			return( url );
		}
		return( appendUrl( url, dir ) );
	}

	/*
	* Helper method to parse the values for rom, combo, news and client file out of the input string.
	* <code>description</code> is not parsed out of <code>buff</code>, but rather is passed to the
	* BWVersion object.
	*/
	private static BWVersion parseBWVersion( String buff, String description )
	{
		String
			r,
			rom = "",
			combo = "",
			client = "",
			news = "";
		StringTokenizer
			st,
			line;
		String
			key,
			value;
			
		// Each line is split at "=" into a trimmed key and value, and keys are matched without
		// regard to case.
		st = new StringTokenizer( buff, "\n\r" );
		while( st.hasMoreTokens() ) {
			r = st.nextToken();
			line = new StringTokenizer( r, "=" );
			key = line.nextToken().trim();
			value = line.nextToken().trim();

			if( key.equalsIgnoreCase( "rom" ) ) {
				rom = value;
			} else if( key.equalsIgnoreCase( "ram" ) ) {
				combo =value;
			} else if( key.equalsIgnoreCase( "combo" ) ) {
				combo =value;
			} else if( key.equalsIgnoreCase( "client" ) ) {
				client = value;			
			} else if( key.equalsIgnoreCase( "news" ) ) {
				news =value;
			}
		}
		return( new BWVersion( description, rom, combo, news, client ) );
	}

	/*
	* Appends two string to form a legal URL string
	*/
	public static String appendUrl( String url, String f )
	{
		boolean
			atEnd,
			atFront;

		if( f == null || f.length() == 0 ) {
			return( url );
		}
		
		atEnd   = url.endsWith( "/" );
		atFront = f.startsWith( "/" );

		if( (!atEnd) && atFront ) {
			return( url + f );
		}

		if( (!atEnd) && (!atFront ) ) {
			return( url + "/" + f );
		}
		
		if( atEnd && atFront ) {
			return( url + f.substring(1) );
		}
		return( url + f );
	}

	/*
	* Finds or creates a template suitable for <code>data</code>
	*/
	private TemplateInterface getTemplate(InstallInfo data ) {
		TemplateInterface
			ti;

		Class templateClass;

		// The template class is always Template500; data does not affect the choice.
		templateClass = Template500.class;

		// One template object per class is cached in the Hashtable and shared by every later job.
		ti = (TemplateInterface) cache.get( templateClass );
		if( ti == null ) {
			try {
				ti = (TemplateInterface) templateClass.newInstance();
				cache.put( templateClass, ti );
			}catch( Exception e ) {
				// A failed reflective creation gives null, and callers then report failure;
				// nothing is cached in that case.
				return( null );
			}
		}
		return( ti );
	}


	/*
	* Converts a file: URL into a File, keeping any '#' fragment as part of the path.
	*/
	private static File fileForUrl( String webUrl ) throws MalformedURLException
	{
		File
			tempFile;
		int
			offset;
		String
			newPath;
			
		// Backslashes become slashes so Windows paths can be parsed as a URL.
		webUrl = webUrl.replace( '\\', '/' );
		
		if( webUrl.indexOf( ":///") < 0 ) {
			webUrl = webUrl.replaceAll( "://", ":/" );
		}
		
		URL url = new URL( webUrl );
					
		tempFile = new File( url.getPath() );
		
		// URL.getPath leaves out the "#" fragment, so it is added back: "file:/tmp/a#b" becomes
		// the file "/tmp/a#b".
		offset = webUrl.indexOf( '#' );
			
		if( offset != -1 ) {
			newPath = tempFile.getPath();
			newPath += webUrl.substring( offset );
			tempFile = new File( newPath );
		}
		return( tempFile );
	}
	
	/*
	* Cancel and interrupt the upgrade threads when this object is collected.
	*/
	@Override
	protected void finalize() throws Throwable
	{
		// Pending upgrade jobs are dropped and running ones interrupted only if the pool was ever
		// created.
		if ( upgradeThreads != null ){
			upgradeThreads.cancelPendingJobs();
			upgradeThreads.interruptAll();
		}
		super.finalize();
	}
}
