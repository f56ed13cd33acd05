/*
 * Probes a list of serial ports in a worker and reports each one to a Listener. For each
 * CommPortIdentifier it asks DeviceFactory for a device and wraps the outcome in an Event. Each
 * Event is posted with invokeLater, so portScanDeviceFinished runs on the Swing event thread in
 * list order. When the scan ends, finished reports completion through portScanFinished.
 */
package com.calvator.icu;

import com.calvator.widgets.SwingWorker;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.swing.SwingUtilities;

class PortScanner extends SwingWorker
{
	private List _comms;
	private Listener _listener;

	public PortScanner(Component component, List comms, Listener listener)
	{
		super(component);
		_comms = comms;
		_listener = listener;
	}

	protected Object construct()
		throws Exception
	{
		CommPortIdentifier comm   = null;
		Device             device = null;
		Event              event  = null;

		// A PortInUseException marks only that one port. Any other exception from
		// DeviceFactory.create ends the loop, skips the remaining ports and surfaces in finished.
		for (int i = 0; i < _comms.size(); i++)
		{
			comm = (CommPortIdentifier)_comms.get(i);

			try
			{
				device = DeviceFactory.create(comm);
				event = new Event(this, comm, device, false);
			}
			catch (PortInUseException ex)
			{
				// An in-use port yields an event with a null device and isPortInUse true, so a
				// listener should check the flag before using getDevice.
				event = new Event(this, comm, null, true);
			}

			SwingUtilities.invokeLater(new NotifyRunnable(event));
		}

		// The result is unused; finished calls get only to learn whether construct threw.
		return null;
	}

	protected void finished()
	{
		try
		{
			get();
			// Called here when the scan ends without an exception; a failed scan is printed and then
			// also reported as finished.
			_listener.portScanFinished();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			_listener.portScanFinished();
		}
	}

	private class NotifyRunnable
		implements Runnable
	{
		private Event _ev;

		public NotifyRunnable(Event ev)
		{
			_ev = ev;
		}

		public void run()
		{
			_listener.portScanDeviceFinished(_ev);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// CLASS Event

	public static class Event extends EventObject
	{

		private Device _device;
		private CommPortIdentifier _comm;
		private boolean _isInUse;

		/**
		 * The private constructor means only the enclosing scanner can create events.
		 */
		private Event(PortScanner scanner, CommPortIdentifier comm, Device device, boolean isInUse)
		{
			super(scanner);
			_comm     = comm;
			_device   = device;
			_isInUse  = isInUse;
		}

		public CommPortIdentifier getCommPortIdentifier() { return _comm; }
		public Device getDevice() { return _device; }
		public boolean isPortInUse() { return _isInUse; }

	}

	///////////////////////////////////////////////////////////////////////
	// CLASS Listener

	public interface Listener
		extends EventListener
	{
		public void portScanDeviceFinished(Event e);
		public void portScanFinished();
	}

}
