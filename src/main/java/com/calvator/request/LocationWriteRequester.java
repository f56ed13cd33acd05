/*
 * Writes only the location data slot of locatable variables. With one target, every added variable
 * is kept and written by the inherited run. With more targets, add keeps only the last base, owl
 * and hawk enclosure, and run sends nothing but sets return code 4000. setNumTargets must be
 * called before add, because add sorts variables by the current count.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocatable;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;

public class LocationWriteRequester extends MassConfigWriteRequester
{
	private ArrayList _addedLocatables = new ArrayList();
	private NbEnclosure _addedHawk = null;
	private NbEnclosure _addedOwl = null;
	private NbEnclosure _addedEagle = null;
	private int _numTargets = 1;
	private boolean _isSuccess = true;

	public LocationWriteRequester(Host host)
	{
		super(host);
	}

	public void setNumTargets(int count)
	{	_numTargets = count;
	}

	public void add(NbLocatable var)
	{
		// only the location data slot is written
		getVariableWrite().add((Variable) var,
			"nbLocationData");

		// The count is checked at each add, so variables added before setNumTargets raises it
		// still go to the single-target list.
		if (_numTargets == 1)
		{	_addedLocatables.add(var);
		}
		else
		{
			if (var instanceof NbEnclosure)
			{
				NbEnclosure enc = (NbEnclosure)var;
				if (enc.isBaseEnclosure())
				{	// eagle
					_addedEagle = enc;
				}
				else if (enc.isOwl())
				{	_addedOwl = enc;
				}
				else if (enc.isHawk())
				{	_addedHawk = enc;
				}
			}
		}
	}

	public NbEnclosure getAddedBaseEnc()
	{
		return _addedEagle;
	}

	public NbEnclosure getAddedOwl()
	{
		return _addedOwl;
	}

	public NbEnclosure getAddedHawk()
	{
		return _addedHawk;
	}

	public int getTargetCount()
	{
		return _numTargets;
	}

	public MassConfigWriteRequester cloneRequester(Host host)
	{
		LocationWriteRequester retval = new LocationWriteRequester(host);
		retval.setRequestGroup(getRequestGroup());

		if (_numTargets == 1)
		{
			for (int cnt=0; cnt<_addedLocatables.size(); cnt++)
			{
				NbLocatable loc = (NbLocatable)_addedLocatables.get(cnt);
				retval.add(loc);
			}
		}
		else
		{
			// The target count is copied before the enclosures are re-added, so the clone files
			// them the same way.
			retval.setNumTargets(_numTargets);
			if (_addedEagle != null)
				retval.add(_addedEagle);
			if (_addedHawk != null)
				retval.add(_addedHawk);
			if (_addedOwl != null)
				retval.add(_addedOwl);
		}

		return retval;
	}

	public void run()
	{
		if (_numTargets == 1)
			super.run();
		else // multiple targets are not written
			setURLReturnCode(4000);
	}

	public boolean isSuccess()
	{
		if (_numTargets == 1)
			return super.isSuccess();
		else // no run was done, so report our own flag
			return _isSuccess;
	}
}
