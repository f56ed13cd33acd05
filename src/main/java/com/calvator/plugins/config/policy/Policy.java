/*
 * Edits one policy block for a sensor. It builds a Swing form from the policy class's parameters,
 * keeps one PolicyElement per parameter, and turns the edited values back into a new
 * NbPolicyBlock. getComponent must run first, because it creates the name field and the _elements
 * array that setValue, createPolicyBlock and verify use without a null check. Elements come from
 * PolicyElementFactory in sorted parameter order and go onto a basic panel, or onto a second tab
 * for advanced parameters. verify runs each element's own check, may warn about the schedule, and
 * then checks min/max links between numeric parameters.
 */
package com.calvator.plugins.config.policy;

import com.calvator.nls.NLSComparator;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

//---------------------------------------------------------------------------
public class Policy implements Comparable
{
	//-----------------------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------------------
	private static final Border FORM_PANEL_BORDER =
		BorderFactory.createEmptyBorder(3,3,3,3);

	/**
	 * Sensor whose values are displayed and passed to elements; setValue(NbSensor, NbPolicyBlock)
	 * replaces it.
	 */
	private NbSensor _sensor;
	private NbPolicyClass _policyClass;
	/**
	 * Block whose settings seed the elements; every createPolicyBlock variant passes it to the new
	 * block's constructor.
	 */
	private NbPolicyBlock _policyBlock;
	/**
	 * Form built once by getComponent; also the parent for alert dialogs raised by verify.
	 */
	private JPanel _component;
	private FormPanel _basicPanel;
	/**
	 * Created lazily by getFormPanel, and only when a visible advanced parameter exists; whether
	 * it is set decides if createCenterPanel uses tabs.
	 */
	private FormPanel _advPanel;
	private NBTextField _policyName;
	/**
	 * Null until createCenterPanel runs; holds only the non-null elements, in sorted parameter
	 * order.
	 */
	private PolicyElement[] _elements;
	/**
	 * Passed to PolicyElementFactory so elements can offer these as choices.
	 */
	private List _policyParms;
	/**
	 * Units map given to elements and to the sensor's display-value formatting.
	 */
	private Map _units;

	//-----------------------------------------------------------------------
	// Initialization
	//-----------------------------------------------------------------------
	public Policy(Map units,NbSensor sensor,NbPolicyClass policyClass,
		List policyParms,String name)
	{
		// Starts from a fresh block made from the sensor, class and name.
		this(units,sensor,policyClass,policyParms,
			new NbPolicyBlock(sensor,policyClass,name));
	}

	public Policy(Map units,NbSensor sensor,NbPolicyClass policyClass,
		List policyParms,NbPolicyBlock policyBlock)
	{
		_units = units;
		_sensor = sensor;
		_policyClass = policyClass;
		_policyParms = policyParms;
		_policyBlock = policyBlock;
	}

	//-----------------------------------------------------------------------
	// Logic
	//-----------------------------------------------------------------------
	public void reset()
	{
		// Elements exist only after getComponent; before that, only the name is refreshed, and
		// only if the field exists.
		if (_elements != null)
		{
			// Reset
			for (int i = 0; i < _elements.length; i++)
			{
				_elements[i].reset();
			}

			// Post Reset
			for (int i = 0; i < _elements.length; i++)
			{
				_elements[i].postReset();
			}
		}

		if (_policyName != null && _policyBlock != null)
		{
			_policyName.setText(_policyBlock.getLabel());
		}
	}

	public void setValue(NbPolicyBlock block)
	{
		setValue(_sensor,block);
	}

	/**
	 * Rebinds to a new sensor and block and pushes into each element the block setting whose id
	 * matches its class parameter; blockParm is null when the block lacks that id, and the element
	 * then chooses its own fallback.
	 */
	public void setValue(NbSensor sensor,NbPolicyBlock block)
	{
		NbPolicyClass.Parameter classParm = null;
		NbPolicyBlock.Parameter blockParm = null;

		_sensor = sensor;
		_policyBlock = block;

		for (int i = 0; i < _elements.length; i++)
		{
			classParm = _elements[i].getClassParameter();
			blockParm = block.getParameter(classParm.getId());
			_elements[i].setInitialValue(_units,_sensor,blockParm);
		}

		_policyName.setText(block.getLabel());
	}

	public NbPolicyBlock getPolicyBlock()
	{
		return _policyBlock;
	}

	public NbPolicyClass getPolicyClass()
	{
		return _policyClass;
	}

	public boolean isNew()
	{
		// A block id containing '*' counts as new; for example, "x*" gives true and "x" gives
		// false.
		return _policyBlock.getId().indexOf('*') != -1;
	}

	public String toString()
	{
		return _policyBlock.getLabel();
	}

	/*
	 * Sorts by the label.
	 */
	public int compareTo(Object obj)
	{
		// The argument must be a Policy, or the cast throws; labels are compared with
		// NLSComparator.
		Policy policy = (Policy)obj;
		return NLSComparator.getInstance().compare(this.toString(),
			policy.toString());
	}

	/**
	 * Built only on the first call; later calls return the cached form and ignore both arguments.
	 * With more than one target the name field is read-only.
	 */
	public JComponent getComponent(int numTargets, boolean isOwl)
	{
		if (_component == null)
		{
			_policyName = new NBTextField(_policyBlock.getLabel(),20);
			if (numTargets > 1)
			{
				_policyName.setEditable(false);
			}

			FormPanel pane = new FormPanel();
			pane.addRow(GuiUtils.createBoldLabel(
				NLS.getString("config.thresh.sensorLabel")),
				new JLabel(_sensor.toString()),false);
			pane.addRow(GuiUtils.createBoldLabel(
				NLS.getString("config.thresh.sensorValue")),
				new JLabel(_sensor.getDisplayValue(_units)),false);
			pane.addRow(GuiUtils.createBoldLabel(
				NLS.getString("config.thresh.name")),_policyName,false);
			pane.addRow(createCenterPanel(numTargets, isOwl),true);

			_component = pane;
		}

		return _component;
	}

	/**
	 * Copies from the current block, takes the label from the name field, and skips elements whose
	 * value is null, so empty parameters are left out.
	 */
	public NbPolicyBlock createPolicyBlock()
	{
		NbPolicyBlock block = new NbPolicyBlock(_sensor,_policyClass,
			_policyBlock);

		block.setLabel(_policyName.getText());

		for (int i = 0; i < _elements.length; i++)
		{
			DataType data = _elements[i].getValue();
			if (data != null)
			{
				block.addParameter(_elements[i].getClassParameter().getId(),
					data);
			}
		}

		return block;
	}

	public void setUnits(NbUnits units)
	{
		// Only elements that report non-null units take the new units; the base getUnits returns
		// null.
		if (_elements != null)
		{
			for (int cnt = 0; cnt < _elements.length; cnt++)
			{
				if (_elements[cnt].getUnits() != null)
				{
					_elements[cnt].setUnits(units);
				}
			}
		}
	}

	public NbSensor getSensor()
	{
		return _sensor;
	}

	// Builds the block for the given source sensor, flagging each element
	// as converted or not before reading its value.
	public NbPolicyBlock createPolicyBlock(NbSensor sourceSensor,
		boolean converted)
	{
		NbPolicyBlock block = new NbPolicyBlock(sourceSensor,_policyClass,
			_policyBlock);

		block.setLabel(_policyName.getText());

		for (int i = 0; i < _elements.length; i++)
		{
			// The flag is set before getValue, so an element that converts sees it when its value
			// is read.
			_elements[i].setConverted(converted);
			DataType data = _elements[i].getValue();
			if (data != null)
			{
				block.addParameter(_elements[i].getClassParameter().getId(),
					data);
			}
		}

		return block;
	}

	/**
	 * Same as the no-argument form, but built for sourceSensor; the elements' converted flag is
	 * not changed.
	 */
	public NbPolicyBlock createPolicyBlock(NbSensor sourceSensor)
	{
		NbPolicyBlock block = new NbPolicyBlock(sourceSensor,_policyClass,
			_policyBlock);

		block.setLabel(_policyName.getText());

		for (int i = 0; i < _elements.length; i++)
		{
			DataType data = _elements[i].getValue();
			if (data != null)
			{
				block.addParameter(_elements[i].getClassParameter().getId(),
					data);
			}
		}

		return block;
	}

	public boolean verify()
	{
		// Delegate to the elements' verify() method.
		for(int i=0; i<_elements.length; i++)
		{
			// The first failing element ends verification without any min/max check.
			if(!_elements[i].verify())
			{
				return false;
			}
		}

		TimeSchedPolicyElement sched = null;
		BoolPolicyElement enabled = null;

		// If several schedule elements exist, the last one wins; the element whose parameter id is
		// "enabled" is cast to BoolPolicyElement.
		for(int i=0; i<_elements.length; i++)
		{
			if(_elements[i] instanceof TimeSchedPolicyElement)
			{
				sched = (TimeSchedPolicyElement)_elements[i];
			}
			else if("enabled".equals(
				_elements[i].getClassParameter().getId()))
			{
				enabled = (BoolPolicyElement)_elements[i];
			}
		}

		// Enabled but unscheduled only shows a warning; verification still goes on to the min/max
		// check.
		if(sched != null && enabled != null && enabled.isSelected())
		{
			if(!sched.isEnabled())
			{
				AlertDialog.warn(_component,NLS.getString(
					"config.thresh.warn.sched"));
			}
		}

		return checkMinMaxValues();
	}

	/**
	 * Linear search by class parameter id; returns null when no element has that id.
	 */
	private PolicyElement getPolicyElement(String id)
	{
		for (int i=0; i<_elements.length; i++)
		{
			if (id.equals(_elements[i].getClassParameter().getId()))
			{
				return _elements[i];
			}
		}
		return null;
	}

	/**
	 * For each numeric element the minimum is checked before the maximum; the first violation
	 * returns false after its dialog.
	 */
	private boolean checkMinMaxValues()
	{
		for(int i=0; i<_elements.length; i++)
		{
			PolicyElement element = _elements[i];
			if (element instanceof NumberPolicyElement)
			{
				NbPolicyClass.Parameter parm = element.getClassParameter();
				NumberType value = (NumberType)element.getValue();
				if (!checkValue(parm,value, true))
				{
					return false;
				}
				if (!checkValue(parm,value, false))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The class parameter may name another parameter whose current value bounds this one. For
	 * example, with checkMinimum, a value of 5 and a bound of 10, cmp is below 0, so the min
	 * message is shown and false is returned; an equal value passes.
	 */
	private boolean checkValue(NbPolicyClass.Parameter parm,
		NumberType value, boolean checkMinimum)
	{
		String constraintId = checkMinimum ?
			parm.getMinimumFromParameter() : parm.getMaximumFromParameter();

		if (constraintId != null)
		{
			PolicyElement element = getPolicyElement(constraintId);
			DataType constraint = element.getValue();
			// A bound that is not a NumberType, including null from an empty field, skips the
			// check.
			if (constraint instanceof NumberType)
			{
				NumberType	other = (NumberType)constraint;
				int cmp = value.compareTo(other);

				String key = null;
				if (checkMinimum)
				{
					if (cmp < 0)
					{
						key = "config.thresh.min.msg";
					}
				}
				else if (cmp > 0)
				{
					key = "config.thresh.max.msg";
				}

				if (key != null)
				{
					// The "rate" subtype changes how both numbers are formatted in the message.
					boolean rate = "rate".equals(parm.getSubType());
					String ourArg = _sensor.getDisplayValue(_units, value,rate);
					String othArg = _sensor.getDisplayValue(_units, other,rate);
					// Message arguments are this label, this value, the bound's label and the
					// bound's value.
					AlertDialog.error(_component,
						NLS.getString(key,
						parm.getLabel(),ourArg,element.getLabel(),othArg),null);

					return false;
				}
			}
		}

		return true;
	}

	private void add(PolicyElement element, int numTargets, boolean isOwl)
	{
		// Invisible parameters get no form, so no row is added.
		FormPanel form = getFormPanel(element.getClassParameter());
		if (form != null && element != null)
		{
			element.addToPanel(form, numTargets, isOwl);
		}
	}

	/**
	 * Returns null for invisible parameters, the lazily created advanced panel for advanced ones,
	 * and otherwise the basic panel, which createCenterPanel must already have set.
	 */
	private FormPanel getFormPanel(NbPolicyClass.Parameter parm)
	{
		if (!parm.isInVisible())
		{
			if (parm.isAdvanced())
			{
				if (_advPanel == null)
				{
					_advPanel = new FormPanel();
					_advPanel.setBorder(FORM_PANEL_BORDER);
				}

				return _advPanel;
			}
			else
			{
				return _basicPanel;
			}
		}

		return null;
	}

	private JComponent createCenterPanel(int numTargets, boolean isOwl)
	{
		NbPolicyClass.Parameter classParm = null;
		NbPolicyBlock.Parameter blockParm = null;
		PolicyElement element = null;
		JComponent panel = null;
		JTabbedPane tabs = null;

		// The basic panel is recreated on every call.
		_basicPanel = new FormPanel();
		_basicPanel.setBorder(FORM_PANEL_BORDER);
		List elementList = new ArrayList();
		List parmList = new ArrayList();

		// Create parm list
		for(int i=0; i<_policyClass.getParameterSize(); i++)
		{
			classParm = _policyClass.getParameter(i);
			parmList.add(classParm);
		}

		// Sort the parameter list
		Collections.sort(parmList);

		// Create the elements
		for(int i=0; i<_policyClass.getParameterSize(); i++)
		{
			blockParm =
				_policyBlock.getParameter(((NbPolicyClass.Parameter)
				parmList.get(i)).getId());
			// The factory returns null when no class is mapped or construction fails; such a
			// parameter gets no element and never appears in built blocks.
			element = PolicyElementFactory.create(_sensor,
				(NbPolicyClass.Parameter)parmList.get(i),_policyParms,this);

			if(element != null)
			{
				// The initial value is set before the element is added to any panel.
				element.setInitialValue(_units,_sensor,blockParm);
				elementList.add(element);
			}
		}

		_elements = new PolicyElement[elementList.size()];
		_elements =
			((PolicyElement[])elementList.toArray(_elements));

		// Add the elements to the proper panels
		for(int i=0; i<_elements.length; i++)
		{
			if (_elements[i] == null)
			{
				break;
			}
			element = _elements[i];
			FormPanel form = getFormPanel(element.getClassParameter());
			if (form != null)
			{
				element.addToPanel(form,numTargets, isOwl);
			}
		}

		// Tabs are used only when at least one advanced parameter created _advPanel.
		if (_advPanel == null)
		{
			panel = _basicPanel;
		}
		else
		{
			tabs = new JTabbedPane();
			tabs.addTab(NLS.getString("config.thresh.basic"),_basicPanel);
			tabs.addTab(NLS.getString("config.thresh.advanced"),_advPanel);
			panel = tabs;
		}
		return panel;
	}

	public PolicyElement[] getElements()
	{
		return _elements;
	}
}
