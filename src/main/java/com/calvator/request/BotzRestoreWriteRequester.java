package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.util.BotzVerifier;
import com.calvator.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This class handles restoring bots.
 */
public class BotzRestoreWriteRequester extends MassConfigWriteRequester
{
	/**
	 * Stays null until setRestoreData is called; run() logs an error and reports failure while it
	 * is null.
	 */
	private byte[] restoreData = null;

	private String password;
	private boolean wasSuccess = false;
	/**
	 * Set by run() when the bot replies that it is rebooting, and cleared by the reboot monitor;
	 * waitForReboot blocks while it is true.
	 */
	private boolean isRebooting = false;

	/**
	 * Create an instance of the requester for the given host.
	 */
	public BotzRestoreWriteRequester(Host host)
	{
		super(host);
	}

	/**
	 * Create a new requester of the same type as this one.
	 */
	public MassConfigWriteRequester cloneRequester(Host host)
	{
		BotzRestoreWriteRequester retval = new BotzRestoreWriteRequester(host);

		// Only the password is carried over; restore data must be set again on the clone.
		retval.setPassword(password);

		return retval;
	}

	public void setLoginUserPass(String userid, String pass)
	{
		// NO-OP
	}

	/**
	 * Is this request successful?
	 */
	public boolean isSuccess()
	{
		return wasSuccess;
	}//isSuccess()

	/**
	 * This actually processes the request.
	 */
	public void run()
	{
		if(restoreData != null)
		{
			// The server path queues an upload job and counts as success as soon as it is queued,
			// without reading any reply text.
			if(isServer())
			{
				Pair[] args=null;

				args = new Pair[2];
				args[0] = new Pair("restorecfg", restoreData);
				// Throws NullPointerException if setPassword was never called.
				args[1] = new Pair("pwd", password.getBytes());

				RequestTransport transport = getBotServiceRequestTransport();
				_result = transport.addFileUploadBotJob(
					getHost().getBotId() , "/restore.cfg", args, getRequestKey(), getClass().getName(), getRequestGroup());

				wasSuccess = true;
				setURLReturnCode(_result.getURLReturnCode());
			}
			else
			{
				Host host = getHost();

				try
				{
					URL url = host.createURL("/restore.cfg");
					FileUploadJob upload = new FileUploadJob(url);

					upload.add("restorecfg",restoreData);
					upload.add("pwd",password);
					upload.run();

					String resultString = upload.getHttpResultString();

					Logger.getLogger(getClass()).debug("Result string was "+resultString);

					// Success is judged only by the word "rebooting" in the reply; any other text
					// is logged as a bad file.
					if(resultString.indexOf("rebooting")==-1)
					{
						Logger.getLogger(getClass()).error(NLS.getString("config.restore.error.badFile"),null);
						wasSuccess=false;
					}
					else
					{
						isRebooting=true;
						// The monitor runs on its own thread so run() returns at once;
						// waitForReboot is the way to block until the bot is back.
						RebootMonitor monitor = new RebootMonitor(getHost(), this);
						Thread monitorThread = new Thread(
								monitor, "Reboot Monitor " + getHost().getHostName());
						monitorThread.start();

						wasSuccess=true;
					}

					// A malformed URL skips this, so the return code and wasSuccess keep their
					// earlier values.
					setURLReturnCode(upload.getURLReturnCode());
				}
				catch(MalformedURLException e)
				{}
			}
		}
		else
		{
			Logger.getLogger(getClass()).error(NLS.getString("massconfig.restore.noBackup",
				getHost().getHostString()));
			wasSuccess = false;
		}
	}//run()

	/**
	 * Set the data to restore to the bot.  This should be the data read from
	 * the configuration file.
	 */
	public void setRestoreData(byte[] restoreData)
	{
		this.restoreData = restoreData;
	}//setRestoreData()

	public void setPassword(String password)
	{
		this.password = password;
	}//setPassword()

	public String getPassword()
	{
		return password;
	}//getPassword()

	public boolean isRebooting()
	{
		return isRebooting;
	}//isRebooting()

	protected void doneRebooting()
	{
		isRebooting = false;
	}//doneRebooting()


	/**
	 * Wait until the bot is no longer rebooting.  It might already be
	 * done and this will return immediately.
	 */
	public void waitForReboot()
	{
		// The monitor sets the flag and calls notify while holding this same lock, so the check
		// and the wait cannot miss the wakeup.
		synchronized(this)
		{
			while(isRebooting)
			{
				try
				{
					wait();
				}
				catch(InterruptedException e)
				{}
			}
		}
	}//waitForReboot()

	/**
	 * Handy class to detect when a bot has stopped rebooting.  It polls
	 * the bot with BotzVerifier and notifies the owner when done.
	 */
	static class RebootMonitor implements Runnable
	{
		private Host host;
		private BotzRestoreWriteRequester owner;

		RebootMonitor(Host target, BotzRestoreWriteRequester parent)
		{
			host = target;
			owner = parent;
		}//RebootMonitor()

		/**
		 * First gives the bot up to ten polls, about 20 seconds, to stop answering with 0 or 1
		 * (going down), then polls every second with no limit until it answers 0 or 1 again.
		 */
		public void run()
		{
			//poll up to 10 times, stopping early as soon as the
			//verifier returns anything other than 0 or 1.
			for(int cnt=0;cnt < 10;cnt++)
			{
				int rc = BotzVerifier.verify(host, true);
				if(rc != BotzVerifier.SUCCESS && rc != BotzVerifier.LEGACY)
				{
					break;
				}

				try
				{
					Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{}
			}

			//now wait until the verifier returns 0 or 1 again.
			while(true)
			{
				int rc = BotzVerifier.verify(host, true);
				if(rc == BotzVerifier.SUCCESS || rc == BotzVerifier.LEGACY)
				{
					break;
				}

				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{}
			}

			//now let the owner know we are done
			synchronized(owner)
			{
				// Called under the owner's lock so a waiter in waitForReboot sees the cleared flag
				// when woken.
				owner.doneRebooting();
				owner.notify();
			}
		}//run()
	}//class RebootMonitor
}//BotzRestoreWriteRequester
