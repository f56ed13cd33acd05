/*
 * Edits a string alert parameter through a LocaleEditPanel tied to the host of the currently
 * selected botz. setInitialValue records the starting string, reset pushes that string into the
 * panel, and getValue wraps whatever the panel holds in a StringType. setInitialValue must
 * therefore run before reset, or the panel is set to null. Enabling and layout go straight to the
 * panel, and the popup menu list is null.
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
import com.calvator.widgets.LocaleEditPanel;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * Provides the GUI and functionality for a locale action
 * parameter.  This popup a dialog with a "locale" panel.
 */
public class LocaleAlertElement extends StringAlertElement
{
	// Member Data
	private String _initialValue;
	/**
	 * Created once in the constructor and never replaced, so every other method uses it without a
	 * null check.
	 */
	private LocaleEditPanel _panel;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * constructor
	 */
	public LocaleAlertElement( NbAlertActionClass.Parameter actionClassParm )
	{
		super( actionClassParm );

		// Stays null when the application frame is not an AVAppFrame, and the panel is then built
		// without a host.
		Host host = null;
		AVApp app = (AVApp) AVApp.getInstance();
		NBAppFrame frame = app.getAppFrame();
		if ( frame instanceof AVAppFrame )
		{
			AVBotz botz = ( (AVAppFrame) frame ).getSelectedBotz();
			host = botz.getHost();
		}
		_panel = new LocaleEditPanel( host );
	}

	// -------------------------------------------------------------------------
	// Method Overrides
	// -------------------------------------------------------------------------
	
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
		// The cast expects the panel to report a String, and a null panel value is handed to
		// StringType as is.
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
	 * AlertElement.setInitialValue
	 */
	public void setInitialValue(NbAlertAction.Parameter actionParm)
	{
		super.setInitialValue( actionParm );
		// With no saved action parameter the class default is used, and a missing default becomes
		// the empty string rather than null.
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
		// Returns null, so this element offers no popup menu items.
		return null;
	}
}
