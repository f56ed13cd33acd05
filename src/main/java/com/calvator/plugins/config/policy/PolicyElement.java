/*
 * Base type for one editable policy parameter. It holds the class parameter and, optionally, the
 * owning Policy. Subclasses supply the widget, value and reset, while the other methods are no-op
 * hooks that Policy calls. Sensor and list arguments are ignored here, but the three constructor
 * shapes match the signatures PolicyElementFactory looks up.
 */
package com.calvator.plugins.config.policy;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;

import java.util.List;
import java.util.Map;

//---------------------------------------------------------------------------
public abstract class PolicyElement
{
	//-----------------------------------------------------------------------
	// Locals
	//-----------------------------------------------------------------------
	private NbPolicyClass.Parameter _classParm;
	/**
	 * Set only by the four-argument constructor; null otherwise.
	 */
	private Policy _policy;

	//-----------------------------------------------------------------------
	// Setup
	//-----------------------------------------------------------------------
	protected PolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm)
	{
		_classParm = classParm;
	}

	protected PolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm,
		List policyParms)
	{
		_classParm = classParm;
	}

	protected PolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm,
			List policyParms,Policy policy)
	{
		_classParm = classParm;
		_policy = policy;
	}

	//-----------------------------------------------------------------------
	// Access
	//-----------------------------------------------------------------------
	public NbPolicyClass.Parameter getClassParameter()
	{
		return _classParm;
	}

	//-----------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------
	public abstract void addToPanel(FormPanel pane, int numTargets, boolean isOwl);

	/**
	 * Null means no value, and Policy then leaves the parameter out of the block.
	 */
	public abstract DataType getValue();

	public abstract void reset();

	/**
	 * Policy calls this only after every element's reset has run.
	 */
	public void postReset()
	{
	}

	/**
	 * blockParm is null when the block has no setting for this parameter.
	 */
	public void setInitialValue(Map units,NbSensor sensor,
		NbPolicyBlock.Parameter blockParm)
	{
	}

	// Hook for elements that convert their value when the policy is
	// applied to another sensor; does nothing by default.
	public void setConverted(boolean converted)
	{
	}

	public void setUnits(NbUnits units)
	{
	}

	/**
	 * A null return makes Policy.setUnits skip this element.
	 */
	public NbUnits getUnits()
	{
		return null;
	}

	public boolean verify()
	{
		// Default to no checks performed.
		return true;
	}

	//-----------------------------------------------------------------------
	// Internal Methods
	//-----------------------------------------------------------------------
	protected String getLabel()
	{
		return _classParm.getLabel();
	}

	public Policy getPolicy()
	{
	    return _policy;
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Object getPanel()
	{
		return null;
	}
}
