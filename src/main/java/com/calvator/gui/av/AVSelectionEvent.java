/*
 * Selection event saying what was picked in the AV views: an appliance, optionally one of its
 * enclosures, and optionally a sensor. The shorter constructors chain into the four-argument one,
 * passing null for the parts they leave out. Listeners must therefore treat a null enclosure or
 * sensor as nothing selected at that level.
 */
package com.calvator.gui.av;

import com.calvator.gui.SelectionEvent;
import com.calvator.gui.Sensor;
import com.calvator.parser.variable.NbEnclosure;

import java.awt.Component;

public class AVSelectionEvent extends SelectionEvent
{
	private AVBotz _botz;
	private NbEnclosure _enclosure;
	private Sensor _sensor;
	
	// -----------------------------------------------------------------------------------------
	public AVSelectionEvent(Component src, AVBotz botz)
	{
		this(src, botz, null, null);
	}

	// -----------------------------------------------------------------------------------------
	public AVSelectionEvent(Component src, AVBotz botz, NbEnclosure enclosure)
	{
		this(src, botz, enclosure, null);
	}

	// -----------------------------------------------------------------------------------------
	public AVSelectionEvent(Component src, AVBotz botz, NbEnclosure enclosure, Sensor sensor)
	{
		super(src);

		_botz = botz;
		_enclosure = enclosure;
		_sensor = sensor;
	}

	// -----------------------------------------------------------------------------------------
	public AVBotz getBotz()
	{
		return _botz;
	}
	
	// -----------------------------------------------------------------------------------------
	public NbEnclosure getEnclosure()
	{
		// Null when the event was built with the appliance-only constructor or was given a null
		// enclosure.
		return _enclosure;
	}

	// -----------------------------------------------------------------------------------------
	public Sensor getSensor()
	{
		return _sensor;
	}

	// -----------------------------------------------------------------------------------------
}
