package com.calvator.request.nbc;

import javax.swing.SwingUtilities;

// Wraps FeedbackListener objects.
// No synchronization needed since construction of the object takes place in the current 
// thread and not the thread which invokes the run method.
class FireFeedbackEvent implements Runnable
{
	NBCRequester owner;
	FeedbackListener target;
	Object event;

	public FireFeedbackEvent(NBCRequester owner, FeedbackListener target, Object event)
	{
		this.owner = owner;
		this.target = target;
		this.event = event;
	}

	/**
	 * With a null target nothing is queued. Otherwise run happens later on the Swing event
	 * dispatch thread.
	 */
	public void start()
	{
		if (target != null)
			SwingUtilities.invokeLater(this);
	}

	public void run()
	{
		target.feedbackReceived(owner, event);
	}
}
