/*
 * Edits a list of notification addresses that is stored as one comma-separated string. The
 * constructor picks the list widget from the parameter subtype. setInitialValue splits and trims
 * the stored string into the starting entries, reset loads those entries into the widget, and
 * getValue joins the widget contents back with commas. For the generic subtype the element listens
 * to its own list panel and, on each action, prompts for a new entry. For the notifylist subtype
 * it adds a button that opens the email server configuration dialog for the selected botz.
 */
package com.calvator.plugins.config.alert;

import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.widgets.AddRemoveListPanel;
import com.calvator.widgets.EmailAddressListPanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.SMSEmailAddressListPanel;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class NotifyListAlertElement extends AlertElement
				implements ActionListener
{
	// Member Data
	private String[] _initialValue;
	/**
	 * Assigned by the constructor whichever subtype branch runs, so later methods can rely on it.
	 */
	private AddRemoveListPanel _listPanel;
	/**
	 * Only created for the notifylist subtype, and addToPanel checks it for null to decide whether
	 * to add the button row.
	 */
	private NBButton _emailServerButton;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public NotifyListAlertElement( NbAlertActionClass.Parameter actionClassParm )
	{
		super( actionClassParm );

		String subtype = actionClassParm.getSubType();
		if ("notifylist".equals( subtype ) )
		{
			_listPanel = new EmailAddressListPanel();
			_emailServerButton = new NBButton( NLS.getString( "config.email.config.title" ) );
			_emailServerButton.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					AVAppFrame appframe =
						( (AVApp) AVApp.getInstance() ).getAppFrame();
					// The dialog is built on each click from the current frame, so it opens for
					// whichever botz is selected at that moment.
					ConfigEmailDialog dialog = new ConfigEmailDialog( appframe, false );
					dialog.start( appframe.getSelectedBotz() );
					dialog.setVisible( true );
				}
			} );
		}
		else if ( "smsnotifynolist".equals( subtype ) )
			_listPanel = new SMSEmailAddressListPanel();
		else
		{
			// Any subtype other than the two named ones gets a plain add/remove list, and that
			// list's action is routed to actionPerformed below.
			_listPanel = new AddRemoveListPanel();
			_listPanel.addActionListener( this );
		}

		EventInitializer.addEventListeners( this );
	}

	// -------------------------------------------------------------------------
	// Method Overrides
	// -------------------------------------------------------------------------

	/** 
	 * AlertElement.addToPanel
	 */
	public void addToPanel(FormPanel formPanel)
	{
		formPanel.addRow( new JLabel( getLabel() ), _listPanel, true, true );
		if ( _emailServerButton != null )
			formPanel.addRow( new JLabel(), _emailServerButton, false, true );
	}

	/** 
	 * AlertElement.getValue
	 */
	public DataType getValue()
	{
		return new StringType( _listPanel.getCommaSeparatedString() );
	}

	/**
	 * AlertElement.reset
	 */
	public void reset()
	{
		_listPanel.set( _initialValue );
	}

	/**
	 * AlertElement.setInitialValue
	 */
	public void setInitialValue( NbAlertAction.Parameter actionParm )
	{
		super.setInitialValue( actionParm );

		String value = null;
		if ( actionParm != null )
			value = actionParm.getSetting().getStringValue();
		else
		{
			DataType def = getClassParameter().getDefault();
			value = ( def == null ? "" : def.getStringValue() );
		}

		// This check is needed because splitting an empty string on commas yields one empty entry;
		// here an empty or null value gives zero entries instead.
		if ( value == null || value.length() == 0 )
			_initialValue = new String[0];
		else
			_initialValue = value.split( "," );

		for ( int i = 0; i < _initialValue.length; i++ )
			_initialValue[i] = _initialValue[i].trim();
	}

	/**
	 * AlertElement.setEnabled
	 */
	public void setEnabled( boolean enabled )
	{
		if ( _listPanel != null )
			_listPanel.setEnabled( false );
	}

	/**
	 * Show Add Email dialog
	 */
	public void actionPerformed( ActionEvent ev )
	{
		String value = JOptionPane.showInputDialog(_listPanel,
			NLS.getString( "config.action.sms.msg" ),
			NLS.getString( "config.action.sms.title" ),
			JOptionPane.QUESTION_MESSAGE);

		// A cancelled dialog returns null and an empty answer is ignored, so only non-empty text
		// is added and selected.
		if ( value != null && value.length() > 0 )
			_listPanel.addAndSelect( value );
	}
}
