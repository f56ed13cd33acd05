/*
 * Edits a password alert parameter with a field and a confirmation field. getValue produces a
 * PasswordType only when the first field has changed and returns null otherwise, so an untouched
 * field yields no new password. setInitialValue marks that a value exists, reset then flags both
 * fields as holding a value, and verify rejects the entry with an error dialog when the two fields
 * differ.
 */
package com.calvator.plugins.config.alert;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;

import java.util.Arrays;

class PasswordAlertElement extends AlertElement
{
	// Member Data
	private NBPasswordField _field;
	/**
	 * Only compared against _field in verify; its contents are never returned.
	 */
	private NBPasswordField _confirm;
	/**
	 * Set to true by every setInitialValue call, even when actionParm is null.
	 */
	private boolean _hasInitialValue;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public PasswordAlertElement(NbAlertActionClass.Parameter classParm)
	{
		super( classParm );
		_field = new NBPasswordField( 20 );
		_confirm = new NBPasswordField( 20 );
	}

	// -------------------------------------------------------------------------
	// Method Overrides
	// -------------------------------------------------------------------------

	/**
	 * AlertElement.addToPanel
	 */
	public void addToPanel(FormPanel pane)
	{
		pane.addRow( getLabel(), _field );
		pane.addRow( NLS.getString( "config.action.confirmPassword" ), _confirm );
	}

	/* 
	 * AlertElement.getValue
	 */
	public DataType getValue()
	{
		if ( _field.hasValueChanged() )
			return new PasswordType( _field.getPassword() );
		return null;
	}

	/*
	 * AlertElement.reset
	 */
	public void reset()
	{
		// Before setInitialValue has run, reset leaves both fields as they are.
		if ( _hasInitialValue )
		{
			_field.setHasValue( true );
			_confirm.setHasValue( true );
		}
	}

	/*
	 * AlertElement.setInitialValue
	 */
	public void setInitialValue(NbAlertAction.Parameter actionParm)
	{
		super.setInitialValue( actionParm );
		_hasInitialValue = true;
	}

	/* 
	 * AlertElement.verify
	 */
	public boolean verify()
	{
		// Make sure passwords match
		if ( ! Arrays.equals( _field.getPassword(), _confirm.getPassword() ) )
		{
			// Arrays.equals compares the characters one by one, so two empty fields count as
			// matching and only differing input reaches this error.
			AlertDialog.error( _field, NLS.getString( 
				"config.action.error.noPasswdMatch", getLabel() ) );
			return false;
		}
		return true;
	}

	/**
	 * AlertElement.setEnabled
	 */
	public void setEnabled( boolean enabled )
	{
		// The fields are made read-only rather than disabled.
		if ( _field != null )
			_field.setEditable( enabled );
		if ( _confirm != null )
			_confirm.setEditable( enabled );
	}
}
