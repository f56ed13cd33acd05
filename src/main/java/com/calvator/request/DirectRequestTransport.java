/*
 * Sends requests straight to the bot's host over HTTP. XML requests use the hints the requester
 * builds itself, while page requests build hints from the host URL, the GET or POST mode, the
 * query arguments and the requester's timeout. Every bot-service operation (config time, image,
 * upload job, model) throws UnsupportedOperationException, so callers needing those must use a
 * different RequestTransport.
 */
package com.calvator.request;

import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;

public class DirectRequestTransport implements RequestTransport
{

	public DirectRequestTransport()
	{

	}

	public HttpResult doXmlRequest(Requester req, boolean query, String request)
	{
		return Http.execute(req.createHttpHintsForXmlRequest(query, request));
	}//doXmlRequest()


	public HttpResult doRequest(Requester req, boolean post, String page, String args)
	{
		// createURL turns a MalformedURLException into an unchecked IllegalArgumentException
		// naming the page, so callers see a bad path as a runtime error.
		HttpHints hints = new HttpHints(createURL(req, page));
		//mode 1 is POST, mode 0 is GET
		hints.setMode(post ? HttpHints.POST_MODE : HttpHints.GET_MODE);
		hints.setQuery(args);
		// The requester's own timeout carries over, so each requester type keeps its timeout on
		// this transport.
		hints.setTimeout(req.getTimeout());
		return Http.execute(hints);
	}//doRequest()

	private URL createURL(Requester req, String page)
	{
		URL url = null;
		try
		{
			url = req.getHost().createURL(page);
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException("Invalid URL: " + page, e);
		}
		return url;
	}//createURL()


	public long getBotConfigTime(Requester req)
	{
		throw new UnsupportedOperationException();
	}//getBotConfigTime(Requester)

	public Pair<byte[], Long> getBotImage(Requester req, String imagePath)
	{
		throw new UnsupportedOperationException();
	}//getBotImage()


	public HttpResult addFileUploadBotJob(String botId, String request, Pair[] args, String requestKey, String requestName, String requestGroup)
	{
		throw new UnsupportedOperationException();
	}//addFileUploadBotJob()


	public String getBotModel(Requester req)
	{
		throw new UnsupportedOperationException();
	}//getBotModel()
}//DirectRequestTransport
