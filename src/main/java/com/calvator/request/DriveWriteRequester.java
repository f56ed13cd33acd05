/*
 * Writes a capture-store configuration and, when a reboot is expected, follows the host through
 * the reboot on a separate thread. setWillReboot must be called before run. waitForReboot then
 * blocks on this object's monitor until the monitor thread clears the rebooting flag and calls
 * notify.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCaptureStoreConfig;
import com.calvator.util.BotzVerifier;

public class DriveWriteRequester extends MassConfigWriteRequester {
	private boolean _isRebooting;
	private boolean _willReboot; 

	public DriveWriteRequester(Host host, NbCaptureStoreConfig config) {
		super(host);
		getVariableWrite().update(config);
		_isRebooting = false;
		_willReboot = false;
	}
	
	public void setWillReboot () {
		_willReboot = true;
	}
	
	public MassConfigWriteRequester cloneRequester(Host host) {
		return null;
	}

	public boolean isRebooting () {
		return _isRebooting;
	}

	public void waitForReboot() {
		synchronized(this) {
			while (_isRebooting) {
				try {
					wait();
				} catch (InterruptedException ignore) {
				}
			}
		}
	}
	
	public void run() {
		super.run();
		
		if (_willReboot) {
			// The flag is set before the thread starts, so a waitForReboot call made after run
			// returns cannot get past before monitoring begins.
			_isRebooting = true;
			RebootMonitor monitor = new RebootMonitor(getHost(), this);
			Thread monitorThread = new Thread(monitor, "Reboot Monitor " + getHost().getHostName());
			monitorThread.start();
		}
	}
	
	private void doneRebooting() {
		_isRebooting = false;
	}
	
	static class RebootMonitor implements Runnable {
		
		private Host host;
		private DriveWriteRequester owner;
		
		RebootMonitor(Host target, DriveWriteRequester parent) {
			host = target;
			owner = parent;
		}

		/**
		 * Phase one polls up to 10 times at 2-second intervals while the host still verifies,
		 * stopping at the first failure, which is about 20 seconds at most. Phase two then polls
		 * every second until verification succeeds again.
		 */
		public void run() {
			// We might not lose the connection right away
			for (int cnt = 0; cnt < 10; ++cnt) {
				int rc = BotzVerifier.verify(host, true);

				if ((rc == BotzVerifier.SUCCESS) || (rc == BotzVerifier.LEGACY)) {
					try {
						Thread.sleep (2 * 1000);
					} catch (InterruptedException ignore) {
					}
				}
				else {
					break;
				}
			}

			// Wait until we get the connection back
			while (true) {
				int rc = BotzVerifier.verify(host, true);

				if ((rc == BotzVerifier.SUCCESS) || (rc == BotzVerifier.LEGACY)) {
					break;
				}

				try {
					Thread.sleep (1000);
				} catch (InterruptedException ignore) {
				}
			}
			
			// We are done
			synchronized (owner) {
				// The flag is cleared and notify is called under the owner's lock, which wakes the
				// thread waiting in waitForReboot.
				owner.doneRebooting();
				owner.notify();
			}
		}
	}

}
