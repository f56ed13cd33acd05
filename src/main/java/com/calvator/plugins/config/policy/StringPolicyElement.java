/*
 * Edits a string parameter in a text area for subtype "multiline_macros" and in a single-line
 * field otherwise. Subtypes containing "_macros" get format menu items, chosen by whether the
 * label contains "URL" or "Description". Empty text gives a null value, so the parameter is left
 * out of the block.
 */
package com.calvator.plugins.config.policy;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.util.NBFormat;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TextComponentHelper;

import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

//---------------------------------------------------------------------------
class StringPolicyElement extends PolicyElement
{
	//-----------------------------------------------------------------------
	// Locals
	//-----------------------------------------------------------------------
	private String _initialValue;
	private JTextComponent _field;

	//-----------------------------------------------------------------------
	// Initialization
	//-----------------------------------------------------------------------
	public StringPolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm)
	{
		super(sensor,classParm);

		// The subtype must be non-null, since indexOf is called on it below.
		String subtype = classParm.getSubType();
		if ("multiline_macros".equals(subtype))
		{
			_field = new NBTextArea(10,40);
		}
		else
		{
			_field = new NBTextField(20);
		}

		if (subtype.indexOf("_macros") != -1)
		{
			NBFormat format = null;
			// "URL" is tested first, so a label containing both words gets the URL format.
			if (classParm.getLabel().contains("URL"))
			{
				format = NBFormat.createAlertUrlFormat();
			}
			else if (classParm.getLabel().contains("Description"))
			{
				format = NBFormat.createAlertDescFormat();
			}
			else
			{
				format = NBFormat.createAlertFormat();
			}

			TextComponentHelper.addFormatMenuItems(_field,format);
		}
	}

	//-----------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------
	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl)
	{
		if (_field instanceof NBTextField)
		{
			pane.addRow(getLabel(),_field,true);
		}
		else
		{
			// The text area is wrapped in a scroll pane.
			pane.addRow(new JLabel(getLabel()),
				new JScrollPane(_field),true,true);
		}
	}

	public DataType getValue()
	{
		String value = _field.getText();

		// Empty text yields null, so Policy omits the parameter.
		if(value.length() == 0)
		{
			return null;
		}

		return new StringType(value);
	}

	public void reset()
	{
		_field.setText(_initialValue);
	}

	public boolean verify()
	{
		// If the label contains "URL" and the text also contains "URL", the field is cleared and
		// verification fails, which stops Policy.verify; "Description" labels are tested the same
		// way against "DESC".
		if (getLabel().contains("URL") && _field.getText().contains("URL"))
		{
			_field.setText("");
			return false;
		}
		if (getLabel().contains("Description") && _field.getText().contains("DESC"))
		{
			_field.setText("");
			return false;
		}

		return true;
	}

	public void setInitialValue(Map units,NbSensor sensor,
		NbPolicyBlock.Parameter blockParm)
	{
		if(blockParm != null)
		{
			_initialValue = blockParm.getSetting().getStringValue();
		}
		else
		{
			DataType def = getClassParameter().getDefault();
			// With no setting and no default, the field starts empty.
			_initialValue = def == null ? "" : def.getStringValue();
		}

		// The field is filled at once, just as reset would.
		_field.setText(_initialValue);
	}
}
