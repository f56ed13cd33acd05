/*
 * Collects license keys to add or delete. When run, it writes each added key in its own
 * LicenseKeyWriteRequester, then sends all deletions in one DeleteRequester. addLicenseKey and
 * removeLicenseKey must be called before run, because run drains the added keys and reads the
 * reboot flag they set. If an added or removed function needs a reboot, run marks the requester as
 * rebooting and starts a RebootMonitor thread. waitForReboot blocks callers on this object's
 * monitor until that thread clears the flag and notifies.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLicenseKey;
import com.calvator.parser.variable.Variable;
import com.calvator.util.BotzVerifier;

import java.util.Iterator;

public class LicenseListWriteRequester extends MassConfigWriteRequester
{
	private boolean _isRebooting = false;
	/**
	 * Set by addLicenseKey or removeLicenseKey when a passed function needs a reboot; it is passed
	 * to every sub-request and decides whether run starts the monitor.
	 */
	private boolean _willReboot = false;

	public LicenseListWriteRequester(Host host)
	{
		super(host);
	}
	
	public MassConfigWriteRequester cloneRequester(Host host)
	{	return null;
	}

	public void addLicenseKey(NbLicenseKey licenseKey, NbLicensableFunc addedFunction)
	{
		getVariableWrite().add(licenseKey);
		if (addedFunction != null && addedFunction.isNeedReboot())
			_willReboot = true;
	}

	public void removeLicenseKey(NbLicenseKey licenseKey, NbLicensableFunc removedFunction)
	{
		getVariableWrite().delete(licenseKey);
		if (removedFunction != null &&removedFunction.isNeedReboot())
			_willReboot = true;
	}

	public boolean isRebooting()
	{	return _isRebooting;
	}

	public void waitForReboot()
	{
		synchronized (this)
		{
			// The loop rechecks the flag after each wake-up, and an interrupt just resumes
			// waiting.
			while (_isRebooting)
			{
				try { wait(); } catch (InterruptedException e) {}
			}
		}
	}

	private void doneRebooting()
	{	_isRebooting = false;
	}

	static class RebootMonitor implements Runnable
	{
		private Host host;
		private LicenseListWriteRequester owner;
		
		RebootMonitor(Host target, LicenseListWriteRequester parent)
		{
			this.host = target;
			this.owner = parent;
		}
		
		public void run()
		{
			// While the host still answers (codes 0 and 1), poll every 2 seconds up to
			// ten times to give it a chance to go down for the reboot.
			for (int cnt=0; cnt<10; cnt++)
			{
				int rc = BotzVerifier.verify(host, true);
				if (rc != BotzVerifier.SUCCESS && rc != BotzVerifier.LEGACY)
				{
					break;
				}
				try { Thread.sleep(2000); } catch (InterruptedException e) {}
			}

			// Then wait until the host answers again.
			while (true)
			{
				int rc = BotzVerifier.verify(host, true);

				if (rc == BotzVerifier.SUCCESS || rc == BotzVerifier.LEGACY)
				{
					break;
				}
				try { Thread.sleep(1000); } catch (InterruptedException e) {}
			}

			// Clearing the flag and notifying under the owner's lock wakes a thread blocked in
			// waitForReboot.
			synchronized (owner)
			{
				owner.doneRebooting();
				owner.notify();
			}
		}
	}

	public void run()
	{
		Iterator counter = getVariableWrite().getAddVariables();
		int parentJobId = -1;
		
		while (counter.hasNext())
		{
			NbLicenseKey key = (NbLicenseKey) counter.next();
			LicenseKeyWriteRequester writeReq = 
				new LicenseKeyWriteRequester(getHost(), key);

			writeReq.setRequestGroup(getRequestGroup());
			writeReq.setParentJobId(parentJobId);
			writeReq.setQueueConfigJob(true);
			writeReq.setWillReboot(_willReboot);
			writeReq.run();

			// The job id of the first key write becomes the parent of every later key write and of
			// the delete request, so all are grouped under one job.
			if (parentJobId == -1)
				parentJobId = writeReq.getJobId();
			// We always care about the return code on an add.
			setURLReturnCode(writeReq.getURLReturnCode());
		}
		getVariableWrite().clearAddVariables();
		
		counter = getVariableWrite().getDeleteVariables();
		if (counter.hasNext())
		{
			DeleteRequester writeReq = new DeleteRequester(getHost());

			while (counter.hasNext())
			{
				Variable var = (Variable) counter.next();
				writeReq.add(var);
			}

			writeReq.setRequestGroup(getRequestGroup());
			writeReq.setParentJobId(parentJobId);
			writeReq.setQueueConfigJob(true);
			writeReq.setWillReboot(_willReboot);
			writeReq.run();
		}

		if (_willReboot)
		{
			synchronized (this)
			{
				_isRebooting = true;
			}
			new Thread(new RebootMonitor(getHost(), this)).start();
		}
	}
}
