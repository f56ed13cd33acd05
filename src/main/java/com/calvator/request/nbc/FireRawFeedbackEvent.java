package com.calvator.request.nbc;

import javax.swing.SwingUtilities;

// Wraps RawFeedbackListener objects.
// No synchronization needed since construction of the object takes place in the current 
// thread and not the thread which invokes the run method.
class FireRawFeedbackEvent implements Runnable
{
	NBCRequester owner;
	RawFeedbackListener target;
	/**
	 * The array is stored as given, not copied, so changes made before run executes reach the
	 * listener.
	 */
	byte [] rawData;
	long captureTime;

	public FireRawFeedbackEvent(NBCRequester owner, RawFeedbackListener target, byte [] rawData, long captureTime)
	{
		this.owner = owner;
		this.target = target;
		this.rawData = rawData;
		this.captureTime = captureTime;
	}

	public void start()
	{
		// With a null target nothing is queued, so run never sees a null target.
		if (target != null)
			SwingUtilities.invokeLater(this);
	}

	public void run()
	{
		target.rawFeedbackReceived(owner, rawData, captureTime);
	}
}
