/*
 * Edits a string alert parameter for a PTZ camera through a PTZCameraEditPanel tied to the
 * selected botz's host. setInitialValue records the stored string or the class default, reset
 * copies it into the panel, and postReset passes the owning alert action to the panel. getValue
 * wraps the panel's current value in a StringType. The list and alert action given to the
 * constructor are forwarded to the superclass.
 */
package com.calvator.plugins.config.alert;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.PTZCameraEditPanel;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Provides the GUI and functionality for a PTZ camera action
 * parameter.  This popup a dialog with a PTZ camera panel.
 */
public class PTZCameraAlertElement extends StringAlertElement
{
	// Member Data
	private String _initialValue;
	/**
	 * Built once in the constructor; every other method delegates to it without a null check.
	 */
	private PTZCameraEditPanel _panel;

	/**
	 * constructor
	 */
	public PTZCameraAlertElement( NbAlertActionClass.Parameter actionClassParm, List list, AlertAction action )
	{
		super( actionClassParm, list, action );

		// Stays null unless the frame is an AVAppFrame, and the panel is then built without a
		// host.
		Host host = null;
		AVApp app = (AVApp) AVApp.getInstance();
		NBAppFrame frame = app.getAppFrame();
		if ( frame instanceof AVAppFrame )
		{
			AVBotz botz = ( (AVAppFrame) frame ).getSelectedBotz();
			host = botz.getHost();
		}
		_panel = new PTZCameraEditPanel( host );
	}
	/**
	 * AlertElement.addToPanel
	 */
	public void addToPanel(FormPanel pane)
	{
		pane.addRow(new JLabel(getLabel()), _panel.getComponent(), true, true);
	}

	/**
	 * AlertElement.getValue
	 */
	public DataType getValue()
	{
		return new StringType( (String) _panel.getValue() );
	}

	/**
	 * AlertElement.reset
	 */
	public void reset()
	{
		_panel.setValue( _initialValue );
	}
	
	/**
	 * AlertElement.postReset
	 */
	public void postReset()
	{
		// Gives the panel the alert action returned by getAlertAction, separately from the value
		// set in reset.
		_panel.postReset( getAlertAction() );
	}

	/**
	 * AlertElement.setInitialValue
	 */
	public void setInitialValue(NbAlertAction.Parameter actionParm)
	{
		super.setInitialValue( actionParm );
		// A missing class default becomes the empty string, so this branch never hands reset a
		// null.
		if ( actionParm != null )
			_initialValue = actionParm.getSetting().getStringValue();
		else
		{
			DataType def = getClassParameter().getDefault();
			_initialValue = (def == null) ? "" : def.getStringValue();
		}
	}

	/**
	 * AlertElement.setEnabled
	 */
	public void setEnabled(boolean enabled)
	{
		_panel.setEnabled( enabled );
	}

	/**
	 * AlertElement.getPopupMenus
	 */
	public JMenuItem[] getPopupMenus()
	{
		// Null means this element offers no popup menu items.
		return null;
	}
}
