/*
 * Receives streamed objects from an NBC request, naming the sending requester.
 */
package com.calvator.request.nbc;

public interface FeedbackListener
{
	public void feedbackReceived(NBCRequester who, Object what);
}
