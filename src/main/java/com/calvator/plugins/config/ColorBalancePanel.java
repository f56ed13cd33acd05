/*
 * Shows a camera's color balance choice: an automatic entry, named presets from the camera, and a
 * custom entry whose red and blue spinners are editable only while it is selected. setCamera fills
 * the list in one of two orders, depending on whether the camera reports preset indexes, and picks
 * the current entry. The combo handler keeps the spinners in step with the choice, and
 * getRed/getBlue read them back for the caller.
 */
package com.calvator.plugins.config;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.CameraBalancePresets;
import com.calvator.parser.variable.NbCamera;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBSpinner;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

class ColorBalancePanel extends FormPanel
{
	/**
	 * Item order depends on the camera: with preset indexes it is auto, custom, presets; without
	 * them it is auto, presets, custom.
	 */
	private NBComboBox _balance = new NBComboBox();
	private Balance _redBalance;
	private Balance _blueBalance = new Balance( "config.capture.blue" );
	private NbCamera _nbCamera;
	private JLabel _bwWarning;


    public ColorBalancePanel()
    {
		_redBalance = new Balance( "config.capture.red" );

		setBorder( BorderUtils.createTitledBorder(
		NLS.getString( "config.capture.colorBalance" ) ) );

		addRow( NLS.getString( "config.capture.balance" ), _balance );

		_redBalance.addToPanel( this );
		_blueBalance.addToPanel( this );

		_bwWarning = GuiUtils.createBoldLabel(
		NLS.getString( "config.capture.bwWarning" ) );

		addRow( 10 );
		addRow( _bwWarning, true );

		_bwWarning.setVisible( false );

		EventInitializer.addEventListeners( this );
    }


    protected void disablePanel()
    {
		_balance.setEditable( false );
		_balance.setEnabled( false );
		_redBalance.setEnabled( false );
		_blueBalance.setEnabled( false );
    }


    protected void showBWWarning()
    {
		_bwWarning.setVisible( true );
    }


    public int getRed()
    {
		// The automatic entry yields 0; any other choice, a named preset included, returns the
		// spinner value.
		if ( _balance.getSelectedIndex() == 0 )
		{
			return 0;
		}

		return _redBalance.getValue();
    }

    public int getBlue()
    {
		if ( _balance.getSelectedIndex() == 0 )
		{
			return 0;
		}

		return _blueBalance.getValue();
    }

	public int getColorBalancePresetIndex()
	{
		return _balance.getSelectedIndex();
	}


    public void setCamera( NbCamera nbCamera )
    {
		_nbCamera = nbCamera;

		if ( nbCamera.isColorBalanceSupported() )
		{
			CameraBalancePresets presets = nbCamera.getBalancePresets();

			String[] labels = presets.getLabels();

			int red = nbCamera.getRedBalance();
			int blue = nbCamera.getBlueBalance();

			_blueBalance.setValue( blue );
			_redBalance.setValue( red );

			_balance.removeAllItems();

			_balance.addItem( NLS.getString( "config.capture.autoDetect" ) );

			if ( _nbCamera.isColorBalancePresetIndexSupported() )

			{
				_balance.addItem( NLS.getString( "config.capture.custom" ) );
			}

			for ( int i=0; i < labels.length; i++ )
			{
				_balance.addItem( labels[i] );
			}

			if ( !_nbCamera.isColorBalancePresetIndexSupported() )

			{
				_balance.addItem( NLS.getString( "config.capture.custom" ) );
			}

			// Clears the selection first; if a preset label is found but matches no item, nothing
			// ends up selected.
			_balance.setSelectedIndex( -1 );

			if ( _nbCamera.isColorBalancePresetIndexSupported() )
			{
				// The camera's own index is used directly, which fits the auto, custom, presets
				// order built above.
				_balance.setSelectedIndex( _nbCamera.getColorBalancePresetIndex() );
			}
			else if ( presets.isAutoDetected( red, blue ) )
			{
				_balance.setSelectedIndex( 0 );
			}
			else
			{
				// Example with three presets: the list is auto, three labels, custom, so values
				// matching no preset select index 4, custom.
				String label = presets.getPresetLabel( red, blue );

				if ( label != null )
				{
					for ( int i=0; i < _balance.getItemCount(); i++ )
					{
						if ( label.equals( _balance.getItemAt( i ) ) )
						{
							_balance.setSelectedIndex( i );
							return;
						}
					}
				}
				else
				{
					//
					// Select the last index, "Custom"
					//
					_balance.setSelectedIndex( _balance.getItemCount() - 1 );
				}
			}
		}
		else
		{
			//
			// Not supported on this device
			//
			setVisible( false );
		}
    }


	/**
	 * Enables the spinners only for custom and, for a named preset, copies that preset's red and
	 * blue values into them.
	 */
	private void _balance_actionPerformed( ActionEvent ev )
	{
		int index = _balance.getSelectedIndex();
		int count = _balance.getItemCount();

		boolean enable = false;

		//
		// "Custom" is at index 1 when preset indexes are supported,
		// otherwise it is the last entry in the list
		//
		if ( _nbCamera.isColorBalancePresetIndexSupported() )
		{
			enable = ( index == 1 );
		}
		else
		{
			enable = ( index == count - 1 );
		}

		_redBalance.setEnabled( enable );
		_blueBalance.setEnabled( enable );

		if ( index >= 0 && !enable )
		{
			CameraBalancePresets presets = _nbCamera.getBalancePresets();

			String label = (String) _balance.getItemAt( index );

			// In the preset-index layout, index 0 is auto and leaves the spinner values as they
			// were; index 1 is custom and never reaches here.
			if ( !_nbCamera.isColorBalancePresetIndexSupported() || index >= 1 )
			{
				_redBalance.setValue( presets.getRed( label ) );
				_blueBalance.setValue( presets.getBlue( label ) );
			}
		}
		else if ( enable )
		{
			// Custom never starts from 0: a 0 left from the camera or a preset is raised to 1.
			int redVal = _redBalance.getValue();

			if ( redVal == 0 )
			{
				_redBalance.setValue( 1 );
			}

			int blueVal = _blueBalance.getValue();

			if ( blueVal == 0 )
			{
				_blueBalance.setValue( 1 );
			}
		}
	}


    private static class Balance
    {
		private JLabel _label;
		private NBSpinner _spinner;
		private JLabel _maxLabel;


		public Balance( String key )
		{
			_label = new JLabel( NLS.getString( key ) );
			// The maximum label states 254, the same number passed to the spinner.
			_spinner = new NBSpinner( 1, 1, 254, 1 );
			_maxLabel = new JLabel( NLS.getString( "config.capture.maximum",
			new Integer( 254 ) ) );
		}


		public void addToPanel( FormPanel pane )
		{
			pane.addRow( _label, ComponentBarFactory.buildLeftAlignedBar(
			_spinner, _maxLabel ), false );
		}


		public int getValue()
		{
			return _spinner.getIntValue();
		}


		public void setValue( int value )
		{
			_spinner.setIntValue( value );
		}


		public void setEnabled( boolean e )
		{
			_label.setEnabled( e );
			_spinner.setEnabled( e );
			_maxLabel.setEnabled( e );
		}
    }
}
