/*
 * Fetches one language file by name from an update host, or reads a local language file, and keeps
 * its raw bytes for getBufferArray. For a host, run probes the name under "/botz/languages/"
 * before the name as given, copies the body through a temporary file, and records an HttpError
 * when neither location exists. isSuccess requires bytes, no recorded error and a 200 status.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.TEA;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class LanguageUpdateRequester extends Requester 
{			
	private File				_languageFile;
	private HttpError			_error;
	private byte[]				_buf;
	/**
	 * Set only by the host constructor; with a local file it stays null and run never reads it.
	 */
	private String				_updateFile = null;
	
	private static final String _updateSubDir	= "/botz/languages";
	
	public LanguageUpdateRequester(Host updateHost, String filename)
	{
		super(updateHost);
		_updateFile = filename;
	}
	
	public LanguageUpdateRequester(String languageFile)
	{
		super(null);
		_languageFile = new File(languageFile);
	}
	
	public void run(){
		try 
		{
			if(this._languageFile == null){
				// For the name "fr.zip" the probes are "/botz/languages/fr.zip" and then "fr.zip".
				if(webFileExists(_updateSubDir + "/" + _updateFile)){
					doHttpRequest(_updateSubDir + "/" + _updateFile);
				}
				else if(webFileExists(_updateFile)){
					doHttpRequest(_updateFile);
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
	
	public boolean isSuccess(){
		boolean success = false;
		if(_buf != null && _error == null)
			success = getURLReturnCode() == 200;
		return success;
	}
	
	public byte[] getBufferArray(){
		// Returns _buf itself rather than a copy, so callers share the array; it is null until run
		// has read content.
		byte[] result = null;
		try{
			result = _buf;
		}catch(Exception e){
			result = null;
		}
		return result;
	}
	/**
	 * Do a local file request
	 * @throws IOException 
	 */
	private void doFileRequest() throws IOException
	{
		// Set before the existence check, so a missing file fails isSuccess only through _error.
		setURLReturnCode(200);
		
		if (!_languageFile.exists())
		{
			Object[] msgArgs = {_languageFile.getAbsolutePath()};
			_error = new HttpError(new UnresolvedMemo("config.crawlers.oid.wizard.nofile", msgArgs));
			return;
		}
		
		// read from file
		_buf = FileUtils.readRawContents(_languageFile);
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
			// marks the file absent, and the result is closed in every case.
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
				File tmpfile = File.createTempFile("tmp", "zip");
			
				// read the zip 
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
	
	private byte[] decrypt(byte[] buf) throws Exception{
		
		String keyHex = "TEA_KEY_HEX_PLACEHOLDER"; 
		BigInteger keyInt = new BigInteger(keyHex, 16); 
		byte[] key = keyInt.toByteArray(); 
		
		TEA tea = new TEA(key); 
		
		// strip the newline character:
		int[] bin = tea.hexToBin(new String(buf, 0, buf.length-1)); 
		byte[] decodedBytes = tea.decode(bin); 
		
		return decodedBytes;
	}
}
