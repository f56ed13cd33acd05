// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: NamedRunnable,
// a job that runs under its own name, so the thread running it is named after it.
package com.apc.isxc.util;

/**
 * A runnable whose thread carries its name while it runs.
 */
public abstract class NamedRunnable implements Runnable
{
	/** The name the running thread takes. */
	protected abstract String getName();

	/** The work of the job. */
	protected abstract void runInternal();

	/** Runs the job with the thread named {@link #getName()}, then gives the thread back its name. */
	public void run()
	{
		Thread thread = Thread.currentThread();
		String oldName = thread.getName();
		thread.setName(getName());
		try
		{
			runInternal();
		}
		finally
		{
			thread.setName(oldName);
		}
	}
}
