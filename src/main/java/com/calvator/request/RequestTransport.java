package com.calvator.request;

import com.calvator.net.url.HttpResult;
import com.calvator.util.Pair;

/**
 * The way a {@link Requester} reaches its device: directly over HTTP
 * ({@link DirectRequestTransport}), or through the central server's bot service, which
 * also keeps the device's configuration time and images and queues jobs for it.
 */
public interface RequestTransport
{
	/**
	 * Sends an XML query or write for the requester.
	 * @param query true for a query, false for a write.
	 */
	HttpResult doXmlRequest(Requester req, boolean query, String request);

	/**
	 * Requests a page of the requester's host.
	 * @param post true for POST, false for GET.
	 * @param args the encoded query arguments, or null.
	 */
	HttpResult doRequest(Requester req, boolean post, String page, String args);

	/** Returns the time the configuration of the requester's device last changed. */
	long getBotConfigTime(Requester req);

	/** Returns an image of the requester's device and its time stamp. */
	Pair<byte[], Long> getBotImage(Requester req, String imagePath);

	/**
	 * Queues a job that uploads files (the args) to a page of a device.
	 * @param botId the device.
	 * @param request the page to post to.
	 * @param args the names and contents of the files.
	 */
	HttpResult addFileUploadBotJob(String botId, String request, Pair[] args, String requestKey, String requestName, String requestGroup);

	/** Returns the model of the requester's device. */
	String getBotModel(Requester req);
}
