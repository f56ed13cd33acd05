/*
 * Loads the list of available languages from an update host or a local file into _buf and turns it
 * into one LocaleItem per line. For a host, run probes "/botz/languages/languages.properties"
 * before "/languages.properties", copies the body through a temporary file, and records an
 * HttpError when neither exists. isSuccess, getBufferArray and getList only reflect what run has
 * stored.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.util.FileUtils;
import com.calvator.widgets.LocaleItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// This Requester loads the list of available languages from an update host or a local file.

public class LanguageUpdateListRequester extends Requester
			
{			
	/**
	 * Non-null only for the file constructor; run uses it to pick the local read over the HTTP
	 * probes.
	 */
	private File				_languageListFile;
	private HttpError			_error;
	private byte[]				_buf;
	
	private static final String _updateSubDir	= "/botz/languages";
	private static final String _updateListFile 	= "/languages.properties";
	
	public LanguageUpdateListRequester(Host updateHost)
	{
		super(updateHost);
	}
		
	public LanguageUpdateListRequester(String languageFile)
	{
		super(null);
		_languageListFile = new File(languageFile);
	}	
	
	public void run()
	{	
		try 
		{
			if(this._languageListFile == null){
				if(webFileExists(_updateSubDir + _updateListFile)){
					doHttpRequest(_updateSubDir + _updateListFile);
				}
				else if(webFileExists(_updateListFile)){
					doHttpRequest(_updateListFile);
				}
				else{
					_error = new HttpError(new UnresolvedMemo("upgrades.readURLContentFailed"));
				}
			}else{
				doFileRequest();
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.problem = e;			
		}
	}
	
	public HttpError getHttpError(){
		return _error;
	}
	
	public boolean isSuccess()
	{
		boolean success = false;
		// Needs content, no recorded error and a 200 status; the local-file path sets 200 itself,
		// so it passes whenever the file was read.
		if(_buf != null && _error == null)
			success = getURLReturnCode() == 200;
		return success;
	}
	
	public byte[] getBufferArray(){
		byte[] result = null;
		try{
			result = _buf;
		}catch(Exception e){
			result = null;
		}
		return result;
	}
	
	/*
	 * Load the list of available languages.properties files:
	 */
	public List<LocaleItem> getList(){
		if(_buf == null) return null;
		// Uses the default charset and splits on "\n"; String.split drops trailing empty strings,
		// so "en\nfr\n" gives two items.
		String slist = new String(_buf);
		String[] array = slist.split("\n");
		ArrayList<LocaleItem> list = new ArrayList<LocaleItem>();
		for(int i=0; i<array.length; i++){
			list.add(new LocaleItem(array[i]));
		}
		return list;
	}
	
	/**
	 * Do a local file request
	 * @throws IOException 
	 */
	private void doFileRequest() throws IOException
	{
		// Set before the existence check, so a missing file fails isSuccess only through _error.
		setURLReturnCode(200);
		
		if (!_languageListFile.exists())
		{
			Object[] msgArgs = {_languageListFile.getAbsolutePath()};
			_error = new HttpError(new UnresolvedMemo("config.crawlers.oid.wizard.nofile", msgArgs));
			return;
		}
		
		// read from file
		_buf = FileUtils.readRawContents(_languageListFile);
	}
	
	/**
	 * Return boolean of whether or not the file to read actually exists on the
	 * webserver.
	 */
	private boolean webFileExists(String file){
		HttpResult result = null;
		boolean success = true;
		try{
			// Each probe waits at most 15 seconds; only a 404, a missing stream or an exception
			// marks the file absent.
			HttpHints hints = new HttpHints(createURL(file));
			hints.setTimeout(15000);

			result = Http.execute(hints);
			if(result.getURLReturnCode() == 404){
				success = false;
			}
			InputStream in = result.getInputStream();
			if(in  == null){
				success = false;
			}
		}catch(Exception e){
			success = false;
		}
		finally{
			if(result != null) result.close();
		}
		return success;
	}
	
	private void doHttpRequest(String file) throws IOException{
		HttpResult result = null;
		try{
			result = doRequest(file);
			// A non-success response leaves _buf null without setting _error, so isSuccess is
			// false and getHttpError returns null.
			if(result.isSuccess()){
				// create a temporary file to store the downloaded contents:
				File tmpfile = File.createTempFile("tmp", "properties");
			
				// read the properties list
				InputStream in = result.getInputStream();
				byte [] tempBuff = new byte[1024];
				int bytesRead; 
				FileOutputStream output = new FileOutputStream(tmpfile);
				// Copies in 1024-byte chunks until read returns 0 or -1; the temporary file is
				// deleted only when the JVM exits.
				while ((bytesRead = in.read(tempBuff, 0, 1024)) > 0) {
					output.write(tempBuff,0,bytesRead);
				}
				in.close();
				output.flush();
				output.close();
				
				_buf = FileUtils.readRawContents(tmpfile);	
				tmpfile.deleteOnExit();
			}
		}finally{
			if(result != null) result.close();
		}
	}

}
