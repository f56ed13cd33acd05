/*
 * Downloads an external-port data set from an update host and parses it into the inherited
 * variable set, from which getTypes merges the DIN sensor and relay-output types. run probes the
 * file under "/botz" first, then at the root, and records an HttpError when neither is found.
 * getTypes reads the set that run fills, so it is meaningful only after run has completed.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;

public class ExternalPortUpdateRequester extends VariableSetRequester
{			
	/**
	 * Set only when neither location is found; a parse failure or an IOException leaves it null.
	 */
	private HttpError			_error;
	private static final String _updateSubDir	= "/botz";
	private static final String _updateFile 	= "/nbExtPorts.nbDataSet";
	
	public ExternalPortUpdateRequester(Host updateHost)
	{
		super(updateHost);	
	}
	
	public void run()
	{	
		try 
		{
			if(webFileExists(_updateSubDir + _updateFile)){
				doHttpRequest(_updateSubDir + _updateFile);
			}
			else if(webFileExists(_updateFile)){
				doHttpRequest(_updateFile);
			}
			else{
				_error = new HttpError(new UnresolvedMemo("upgrades.readURLContentFailed"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException while downloading goes to the inherited problem field, not to _error.
			this.problem = e;			
		}
	}
	
	public NbSensorType[] getTypes()
	{	
		// LOAD DIN AND RELAY TYPES
		NbSensorType[] types = (NbSensorType[])getVariableArray(NbDINSensorType.class);
		NbSensorType[] relayTypes = (NbSensorType[]) getVariableArray(NbRelayOutType.class);
		// DIN types come first, then relay types; for example three DIN and two relay types give
		// five entries with the relays at indexes 3 and 4.
		NbSensorType[] allTypes = new NbSensorType[types.length+relayTypes.length];
		int j=0;
		for (int i=0; i<types.length; i++) allTypes[j++] = types[i];
		for (int i=0; i<relayTypes.length; i++) allTypes[j++] = relayTypes[i];
		
		return allTypes;
	}
	
	protected String getXMLQuery()
	{
		return null;
	}
	
	public HttpError getHttpError(){
		return _error;
	}
	
	/**
	 * Return boolean of whether or not the file to read actually exists on the
	 * webserver.
	 */
	private boolean webFileExists(String file){
		HttpResult result = null;
		// Presence is assumed unless the server answers 404, returns no stream, or the request
		// throws; any other status counts as present.
		boolean success = true;
		try{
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
			if(result.isSuccess()){
				// _set is replaced only on a successful response; a failed one leaves it as it
				// was.
				_set = RaptorParser.parseVariableSet(result.getInputStream());
			}
		}catch(ParserException e){
            // A parse failure is logged here and not rethrown, so run records no problem for it.
            LOG.warn(NLS.getString("requester.parserException", result.getURL(), this.getXMLQuery()), e);
            Throwable t = e.getCause();
            // A SocketException cause on an OK response is reported as a bad request.
            if ((t != null)
                && (t instanceof SocketException)
                && (getURLReturnCode() == HttpURLConnection.HTTP_OK))
            {
                setURLReturnCode(HttpURLConnection.HTTP_BAD_REQUEST);
            }
		}finally{
			if(result != null) result.close();
		}
	}
}
