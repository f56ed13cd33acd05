/*
 * Asks the modem status CGI for GSM signal data and turns the first line starting with "GSMSIG"
 * into a quality label and a level. Results exist only after run; until then, or when parsing
 * finds nothing, each getter returns the localized unknown string.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class GsmSignalRequester extends Requester
{
	private String _quality;
	private String _level;
	
	public GsmSignalRequester(Host host)
	{
		super(host);
	}

	public String getQuality() 
	{
		return _quality != null ? _quality : NLS.getString("generic.unknown");
	}
	
	public String getLevel() 
	{
		return _level != null ? _level : NLS.getString("generic.unknown");
	}
	
	private void parseSignalLine(String signalLine) 
	{
		// Drops the "GSMSIG:" prefix and splits on spaces: the first token is the quality code,
		// the second is skipped and the third is the level, so "GSMSIG: 2 x -71" gives code 2 and
		// level "-71".
		StringTokenizer st = new StringTokenizer(signalLine.substring("GSMSIG:".length()), " ");
		
		String qual = null;
		if(st.hasMoreTokens())
			qual = st.nextToken();
		
		if(st.hasMoreTokens())
			st.nextToken();
		
		if(st.hasMoreTokens())
			_level = st.nextToken();
		
		if(qual != null){
			try{
				int qInt = Integer.parseInt(qual);
				// Only codes 0 to 3 get a label, from poor to excellent; other numbers or a
				// non-numeric token leave _quality null.
				switch(qInt){
					case 0:
						_quality = NLS.getString("requester.gsm.poor");
						break;
					case 1:
						_quality = NLS.getString("requester.gsm.fair");
						break;
					case 2:
						_quality = NLS.getString("requester.gsm.good");
						break;
					case 3:
						_quality = NLS.getString("requester.gsm.excellent");
						break;
				}
			}catch(NumberFormatException e){
				// unknown
			}
			
		}
	}
	
	public void run() 
	{
		HttpResult result = null;
		
		try 
		{
			result = doRequest(false, "/cgi-bin/nbModemStatusCGI", "cmdid=gsmquery&varid=nbSMS");
	        if (result != null)
	        {
	            if (result.isSuccess()) 
	            {
	            	BufferedReader in = new BufferedReader(new InputStreamReader(result.getInputStream()));
	            	String line = null;
	            	
	            	// If the stream ends before a GSMSIG line, run returns with nothing parsed.
	            	do {
	            		line = in.readLine();
	            		if(line == null)
	            			return;
	            	}while(!line.startsWith("GSMSIG"));
	            	
	            	parseSignalLine(line);
	            }
	            else
	            {
	                // A failed response is only logged, with the exception's message or, when that
	                // is null, its toString.
	                String msg = "";
	                Throwable ex = result.getThrowable();
	                if (ex != null)
	                {
	                    msg = ex.getMessage();
	                    if (msg == null)
	                        msg = ex.toString();
	                }
	                
	                LOG.info(NLS.getString("requester.badReturnCode", result.getURL(), new Integer(result.getURLReturnCode()), result.getURLReturnCodeString(), msg));
	            }
	        }
		}
		catch (IOException e) 
		{
			LOG.warn(NLS.getString("requester.gsm.ioException", result.getURL()), e);
		}
		finally 
		{
			if(result != null)
				result.close();
		}
	}

	/**
	 * Success depends only on a level token having been parsed, not on the quality code.
	 */
	public boolean isSuccess()
	{
		return _level != null;
	}
}
