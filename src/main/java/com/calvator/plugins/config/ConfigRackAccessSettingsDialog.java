package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEventLogExternalWrite;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.parser.variable.NbRackAccessOptions;
import com.calvator.parser.variable.NbRackAccessSettings;
import com.calvator.request.RackAccessSettingsRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the auto-lock timeout and the card format on one host. The UI is built only after the
 * settings load, and only changed values are written.
 */
public class ConfigRackAccessSettingsDialog
	extends ConfigDialog
	implements RequesterWorker.Listener
{
	/**
	 * Server that this dialog is editing
	 */

	private Host _host;
	
	/**
	 * Object that contains the "Rack Access Settings" (Auto-Lock timeout) 
	 * being edited on this page.
	 */
	
	private NbRackAccessSettings _rackAccessSettings;
	private NbRackAccessOptions _rackAccessOptions;
	
	/**
	 * GUI Objects
	 */

	private NBSpinner _autolockTimeoutSpinner;
	private JComboBox _cardFormatsCombo;
	private JLabel _cardFormatChangeLabel;

	private String _originalCardFormatString;
	/**
	 * The values as loaded. ok() compares against them so that unchanged settings are not written.
	 */
	private long _originalAutoLockValue;
	
	/**
	 * Constructor
	 */

	public ConfigRackAccessSettingsDialog(Frame owner)
	{
		super(owner, NLS.getString("config.rackaccess.settings"), 14);
	}
	
	/** 
	 * Called when the dialog is first shown. This dialog has to get all the
	 * data it will use eventually when it shows a dialog window for the first
	 * time - and then queue it up for display.
	 */
	 
	public void start(AVBotz botz)
	{
		_host = botz.getHost();
	
		RackAccessSettingsRequester requester = new RackAccessSettingsRequester(_host);
		// Unlike the proxy dialog, this worker gets no parent component.
		new RequesterWorker(requester, (RequesterWorker.Listener)this).start();		
	}


	public void requestFinished(Requester requester, Throwable exception)
	{
		// Ignore write requester.
		if (requester instanceof VariableWriteRequester) 
		{
			// The save result is ignored. ok() has already closed the dialog when the write
			// starts.
			return;
		}
		
		boolean success = false;

		if (requester instanceof RackAccessSettingsRequester)
		{
			if (requester.isSuccess())
			{
				int card_type_id = 0;		// The id of the card format value downloaded from the bot.
				
				_rackAccessSettings = ((RackAccessSettingsRequester) requester).getVariable(NbRackAccessSettings.class);
				_rackAccessOptions = ((RackAccessSettingsRequester) requester).getVariable(NbRackAccessOptions.class);
				
				if ((_rackAccessSettings != null) && (_rackAccessOptions != null))
				{
					// The widgets exist only after init(), so this must run before any of them are
					// used.
					init();
					
					// Disable changing or resetting the Card Format after Card has been read
					
					NbRackAccessCards rack_cards = ((RackAccessSettingsRequester) requester).getVariable(NbRackAccessCards.class);
					// The combo starts disabled. It is enabled only when no cards are stored,
					// because the format cannot change once cards have been read.
					if ((rack_cards == null) || (rack_cards.getCardCount() == 0))
					{
						_cardFormatsCombo.setEnabled(true);
					}
					_cardFormatChangeLabel.setVisible(!_cardFormatsCombo.isEnabled());
					
					// set-up the auto-lock spinner
					NBSpinnerNumberModel model = new NBSpinnerNumberModel();
					model.setMinimum(_rackAccessOptions.getAutolockMin());
					model.setMaximum(_rackAccessOptions.getAutolockMax());
					// The current value is set after the min and max so the model holds it within
					// range.
					model.setValue(new Long(_rackAccessSettings.getAutoLock()));
					_autolockTimeoutSpinner.setModel(model);
					_originalAutoLockValue = _rackAccessSettings.getAutoLock();
					
					// set-up combobox to have currently selected value and get downloaded card formats
					
					card_type_id = _rackAccessSettings.getCardFormat();
					_originalCardFormatString = _cardFormatsCombo.getSelectedItem().toString();
					
					StructListType cardtype_structlist = _rackAccessOptions.getCardFormats(); 
					
					if (cardtype_structlist != null)
					{	
						// The combo fills in list order after the leading "none" item. ok()
						// depends on this to map the index back, so combo index i matches list
						// index i-1.
						for (int i = 0; i < cardtype_structlist.size(); i++)
						{
							StructType struct_entry = cardtype_structlist.get(i);
							if (struct_entry != null)
							{
								String card_type_str = struct_entry.getStringValue("nbLabel");
								if (card_type_str != null)
								{
									_cardFormatsCombo.addItem(card_type_str);
									// compare the card format we got from the bot with the current card format to be
									// shown on the combo box.  If a match is found, then set that value to be displayed on the combobox.
									if (card_type_id == struct_entry.getUInt32("nbCardId"))
									{
										_cardFormatsCombo.setSelectedItem(card_type_str);
										_originalCardFormatString = card_type_str;
									}
								}
							}
						}
					
						// Success needs the format list. A missing list closes the dialog even
						// when the settings loaded.
						success = true;
					}
				}
			}
		}

		// may want to display the error if we didn't have success and if exception is != null
		
		if (!success)
		{
			AlertDialog.error(GuiUtils.findParentDialog(this), NLS.getString("config.rackaccess.alert.error.settings"));
			// On any load failure the dialog is closed without ever being shown.
			super.cancel();
		}
		else
		{
			setVisible(true);
		}
	}

	public void ok()
	{
		// Only write the settings that have changed
		
		if ((_rackAccessSettings != null) && (_rackAccessOptions != null))
		{
			long new_autolock_value = ((Long) _autolockTimeoutSpinner.getValue()).longValue();
			String new_cardformat_value = _cardFormatsCombo.getSelectedItem().toString();
			
		    boolean autolock_changed = (new_autolock_value != _originalAutoLockValue);
		    // Compared by label text, so two formats with the same label look unchanged.
		    boolean cardformat_changed = (!new_cardformat_value.equals(_originalCardFormatString));
			
			if (autolock_changed || cardformat_changed)
			{
				VariableWriteRequester writeReq = new VariableWriteRequester(_host);

				// Add these to EventLog
				if (autolock_changed)
				{
					_rackAccessSettings.setAutoLock(new_autolock_value);
					writeReq.getVariableWrite().add(new NbEventLogExternalWrite("RackAccess", "Info", NLS.getString("config.rackaccess.elog.autolock", new Long(new_autolock_value))));
				}
				
				if (cardformat_changed)
				{
				    StructListType cardtype_structlist = _rackAccessOptions.getCardFormats();
				    int selected_index = _cardFormatsCombo.getSelectedIndex();
				    int value = 0;
				    // Index 0 is "none", and it writes a format value of 0. Entries 1 and up map
				    // to list index-1.
				    if ((cardtype_structlist != null) && (selected_index > 0))
				    {
				    	--selected_index;
				    	if (selected_index < cardtype_structlist.size())
				    	{
							StructType struct_entry = cardtype_structlist.get(selected_index);
							if (struct_entry != null)
							{
							    value = (int) struct_entry.getUInt32("nbCardId");
				    	        
							}
				    	}
				    }
    				_rackAccessSettings.setCardFormat(value);
    				writeReq.getVariableWrite().add(new NbEventLogExternalWrite("RackAccess", "Info", NLS.getString("config.rackaccess.elog.cardformat", new_cardformat_value)));
				}
					
				// write the new setting(s)
				
    			writeReq.getVariableWrite().add(_rackAccessSettings);
    			new RequesterWorker(writeReq, (RequesterWorker.Listener) this).start();
			}
		}

		// The dialog closes at once and does not wait for the write.
		super.ok();
	}

	/**
	 * Initialize after attributes have been loaded
	 */

	private void init()
	{
		getContentPane().setLayout(new BorderLayout(5, 10));

		JPanel header = new JPanel(new BorderLayout());
		header.add(createHelpLabel(NLS.getString("config.rackaccess.settings.desc"), "racksettings"), BorderLayout.NORTH);
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 15));

		_autolockTimeoutSpinner = new NBSpinner();

		JPanel settings = new JPanel(new BorderLayout(5, 10));
		settings.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 10));

		FormPanel autolock_settings = new FormPanel();
		autolock_settings.addSeparator(NLS.getString("config.rackaccess.settings.autolock"));
		autolock_settings.addRow(_autolockTimeoutSpinner, new JLabel(NLS.getString("config.rackaccess.settings.autolock.seconds")), true);


		_cardFormatsCombo = new JComboBox();
		// The "none" entry fills index 0 ahead of the downloaded formats.
		_cardFormatsCombo.addItem(NLS.getString("generic.none"));
		_cardFormatsCombo.setSelectedIndex(0);
		_cardFormatsCombo.setEnabled(false);
		
		_cardFormatChangeLabel = new JLabel(NLS.getString("config.rackaccess.settings.changecardformat"));
		_cardFormatChangeLabel.setFont(GuiUtils.FONT_ITALIC);
		_cardFormatChangeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));	
		
		FormPanel cardformat_settings = new FormPanel();
		cardformat_settings.addSeparator(NLS.getString("config.rackaccess.settings.cardformat"));
		cardformat_settings.addRow(_cardFormatsCombo, new JLabel(), true);
		cardformat_settings.addRow(_cardFormatChangeLabel, true);

		settings.add(autolock_settings, BorderLayout.NORTH);
		settings.add(cardformat_settings, BorderLayout.CENTER);
		
		JPanel pane = (JPanel) getContentPane();

		pane.add(header, BorderLayout.NORTH);
		pane.add(settings, BorderLayout.CENTER);

		pack();
		centerInFrame();

		EventInitializer.addEventListeners(this);
	}
}
