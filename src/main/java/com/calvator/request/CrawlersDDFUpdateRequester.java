package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.variable.NbCrawledDDF;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Gets the latest crawlers DDFs from AdvCrawlersDDFs.zip at the update
 * host or another local file.  The necessary information is parsed into an
 * array of crawler DDF objects which this class provides.
 */
public class CrawlersDDFUpdateRequester
  extends Requester
{
  private NbCrawledDDF _ddfs[];
  private File _zipFile;
  private HttpError _error;
  
  private final static String _updateSubDir = "/isxc/legacy";
  private final static String _updateFile = "/AdvCrawlersDDFs.zip";
  
  /**
   * Constructor that downloads the zip file of crawler DDFs from the
   * given host.
   *
   * @param updateHost the Host of the AMT that will get updated.
   */
  public CrawlersDDFUpdateRequester(Host updateHost)
  {
	super(updateHost);
  }

  /**
   * Constructor that parses crawler DDFs from a local zip file of
   * crawler DDFs.
   *
   * @param zipFile the file location of the file of zipped crawler
   * DDFs.
   */
  public CrawlersDDFUpdateRequester(String zipFile)
  {
	// No host: this form reads only the local zip file.
	super(null);
	_zipFile = new File(zipFile);
  }
  
  /**
   * Public method that starts the request.  If the file of crawlers
   * DDFs exists, the crawler DDFs are loaded and can be
	 * retrieved using the getDDFs() function.
   */
  public void run()
  {
		try
		{
		  // The host form tries the newer subdirectory path first and falls back to the root file.
		  if(_zipFile == null)
			{
				//for the adv/mat/crawler pack, use webFileExists() to
			  //check for the crawler file in new update location first
			  if((webFileExists(_updateSubDir+_updateFile)))
			  {
					doHttpRequest(_updateSubDir+_updateFile);
			  }
			  else if (webFileExists(_updateFile))
			  {
			  	doHttpRequest(_updateFile);
			  }
			  else {
			  	 // When neither file exists, the error makes isSuccess return false.
			  	 _error = new HttpError(new UnresolvedMemo("upgrades.readURLContentFailed"));
			  }
			}
			else
			{
			  doFileRequest();
		}
	  }
	  catch(IOException e)
	  {
	      e.printStackTrace();
	      // The exception is kept so callers can see it; _ddfs stays null.
	      problem = e;
	  }
	}
  
	/**
	 * Returns the NbCrawledDDF objects found in the zip file.
	 * This function may be called only after run() has finished.
	 *
	 * @return the NbCrawledDDF objects found in the zip file or
	 * null if none found.
	 */
  public NbCrawledDDF[] getDDFs()
  {
	return _ddfs;
  }

  /**
   * This function overrides the getHttpError function of Requester.
   */
	public HttpError getHttpError()
	{
		return _error;
	}

  /**
   * Returns true if the crawler DDF request succeeded, returns false
   * otherwise. In addition, if it's http, verifies that the return code is 200.
   * 
   * @return true if the crawler DDF request succeeded; returns false otherwise.
   */
  public boolean isSuccess()
  {
		if(_ddfs == null || _error != null)
			return false;
    // File requests set 200 themselves, so this test only really checks HTTP downloads.
    return getURLReturnCode() == 200;
  }

  /**
   * The request is for an entire zip file.
   */
  private void doFileRequest()
    throws IOException
  {
	// Lie to make things easier.
	setURLReturnCode(200);

	if(!_zipFile.exists())
	{
		// A missing file sets an error and leaves _ddfs null.
		_error = new HttpError(new UnresolvedMemo("request.crawlers.notExist",_zipFile.getAbsolutePath()));
	    return;
	}

    // Simplify comparison by making it non-null.
	String directory = _zipFile.getParent();
	if(directory == null)
		directory = "";

	BufferedInputStream in = null;
	try
	{
	  in = new BufferedInputStream(new FileInputStream(_zipFile));
	  _ddfs = parseZipFile(in);
	}
	finally
	{
	  if(in != null)
	  {
		in.close();
	  }
	}
  }

  /**
   * Check to see if web file exists
   */
  private boolean webFileExists(String path)
  {
  	 boolean success = true;
	 HttpResult result = null;
	 try
	  {
	      HttpHints hints = new HttpHints(createURL(path));
	      // Each existence check waits at most 15 seconds.
	      hints.setTimeout( 15000 );
		  result = Http.execute(hints);
		  // A 404 or a missing body counts as absent; any exception does too.
		  if(result.getURLReturnCode()==404)
		  {
		  	 success = false;
		  }
		  
		  InputStream in = result.getInputStream();
		  if(in==null)
		  	success = false;
	  }
	  catch(Exception e)
	  {
	  	success = false;
	  }
	  finally
	  {
	  	if(result != null)
	  	{
	  	  	result.close();
		}
	  }
	 return success;
   }
  
  
  /**
   * The request depends on the operation.
   */
  private void doHttpRequest(String path) 
    throws IOException
  {
	HttpResult result = null;

	try
	{
	  result = doRequest( path );
	  // A non-success response leaves _ddfs null without setting _error.
	  if(result.isSuccess())
	  {
		_ddfs = parseZipFile(result.getInputStream());
	  }
	}
	finally
	{
	  if(result != null)
	  {
		result.close();
	  }
	}
  }
  
  /**
   * Unzips and extracts the contents of the given zip file.
   *
   * @param in the input stream to to extract.
   *
   * @return an array of the crawler DDF objects found in the zip file.
   */
  private NbCrawledDDF[] parseZipFile(InputStream in)
	throws IOException
  {
	BufferedReader entryIn = null;
	ZipInputStream zip = null;
	ZipEntry entry = null;
	ArrayList ddfs = new ArrayList();
	String name = null;

	try
	{
	  zip = new ZipInputStream(in);
	  while((entry = zip.getNextEntry()) != null)
	  {
		// Reads the current entry only; the zip stream ends each entry at its boundary.
		entryIn = new BufferedReader(new InputStreamReader(zip));
		name = entry.getName();

		// Only entries ending in .oid are parsed; other entries are skipped.
		if( name.endsWith(".oid") )
		{
			// Get rid of the part of the file name that isn't unique.
			int slash = name.lastIndexOf('/');
			if(slash != -1 && slash < name.length() - 1)
			{
				name = name.substring(slash + 1);
			}

			// Parse it into a crawler DDF.
			ddfs.add(parseDDFFile(entryIn, false));
		}
	  }
	}
	finally
	{
	  // Closing the zip also closes the stream passed in.
	  if(zip != null)
	  {
		zip.close();
	  }
	}

	return (NbCrawledDDF[])ddfs.toArray(new NbCrawledDDF[ddfs.size()]);
  }
	
  /**
   * Parses the crawler DDF file and returns the crawler DDF object.
   *
   * @param in the input stream.
   * @param close if true, then the input stream will be closed.
   *
   * @return the crawler DDF object.
   *
   * @throws IOException if an I/O problem occurs.
   */
  private NbCrawledDDF parseDDFFile(BufferedReader in, boolean close)
	throws IOException
  {
	try
	{
	  ArrayList lines = new ArrayList();
	  String line = null;

	  while((line = in.readLine()) != null)
	  {
		lines.add(line);
	  }

	  // The whole file is handed over as lines; an empty entry gives an empty array.
	  return new NbCrawledDDF((String[])lines.toArray(new String[lines.size()]));
	}
	finally
	{
	  if(close)
	  {
		in.close();
	  }
	}
  }
}
