/*
 * Offers a drop-down of variables taken from the policy parameter list, keeping those whose class
 * path contains the text after the colon in the subtype. The chosen variable's id is returned as a
 * StringType. The combo stays sorted as items are inserted and is discarded when nothing matches.
 * The initial id comes from the block, or else from the class default.
 */
package com.calvator.plugins.config.policy;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

//---------------------------------------------------------------------------
class SingleSelPolicyElement extends PolicyElement
{
	//-----------------------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------------------
	private String _initialValue;
	/**
	 * Null when the subtype has no text after a colon or no variable matches.
	 */
	private NBComboBox _combo;

	//-----------------------------------------------------------------------
	// Initialization
	//-----------------------------------------------------------------------
	public SingleSelPolicyElement(NbSensor sensor,
		NbPolicyClass.Parameter classParm, List policyParms)
	{
		super(sensor,classParm,policyParms);

		String subtype = classParm.getSubType();
		// The subtype must be non-null here. For example, "sel:Disk" gives varClass "Disk", while
		// "sel:" ends in the colon and creates no combo.
		int colon = subtype.indexOf(':');
		String varClass;

		if(colon != -1 && colon < (subtype.length() - 1))
		{
			_combo = new NBComboBox();

			varClass = subtype.substring(colon + 1);

			if(policyParms != null)
			{
				Variable var;

				for(int i=0; i<policyParms.size(); i++)
				{
					var = (Variable)policyParms.get(i);
					// A substring match, so any class path containing varClass qualifies.
					if(var.getClassPath().indexOf(varClass) != -1)
					{
						addToComboBox(var);
					}
				}
			}
		}

		// An empty combo is dropped, so getValue then returns null.
		if(_combo == null || _combo.getItemCount() == 0)
		{
			_combo = null;
		}
	}

	//-----------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------
	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl)
	{
		// Only a single target gets the combo; with several targets a fixed message is shown.
		if (numTargets == 1)
		{
			pane.addRow(getLabel(),_combo);
		}
		else
		{
			pane.addRow(getLabel(),new JLabel(
				NLS.getString("config.policy.singleSelDev")));
		}
	}

	public DataType getValue()
	{
		if(_combo == null)
		{
			return null;
		}

		Variable var = (Variable)_combo.getSelectedItem();

		return new StringType(var.getId());
	}

	/**
	 * Selects the item whose id equals _initialValue; if none matches, the selection is left
	 * unchanged.
	 */
	public void reset()
	{
		if(_combo != null)
		{
			for(int i=0; i<_combo.getItemCount(); i++)
			{
				Variable var = (Variable)_combo.getItemAt(i);
				if(var.getId().equals(_initialValue))
				{
					_combo.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	public void setInitialValue(Map units,NbSensor sensor,
		NbPolicyBlock.Parameter blockParm)
	{
		boolean found = false;

		if(blockParm != null)
		{
			// The setting is cast to StringType.
			_initialValue = ((StringType)blockParm.getSetting()).getValue();

			if (null != _combo)
			{
				for(int i=0; i<_combo.getItemCount(); i++)
				{
					Variable var = (Variable)_combo.getItemAt(i);
					if(var.getId().equals(_initialValue))
					{
						found = true;
						break;
					}
				}
			}

			// A stored id that is not among the choices falls back to the default.
			if(!found)
			{
				_initialValue = null;
			}
		}

		// When blockParm is null, an id kept from an earlier call stays; only a null id takes the
		// class default.
		if(_initialValue == null)
		{
			StringType def = (StringType)getClassParameter().getDefault();
			_initialValue = def != null ? def.getValue() : null;
		}

		reset();
	}

	//-----------------------------------------------------------------------
	// Internal Methods
	//-----------------------------------------------------------------------
	private void addToComboBox(Variable var)
	{
		// Inserts before the first item that var sorts below, else appends; for example, adding B
		// to A,C places it at index 1, and equal items go after existing ones.
		for(int i=0; i<_combo.getItemCount(); i++)
		{
			Variable item = (Variable)_combo.getItemAt(i);
			if(var.compareTo(item) < 0)
			{
				_combo.insertItemAt(var,i);
				return;
			}
		}

		_combo.addItem(var);
	}
}
