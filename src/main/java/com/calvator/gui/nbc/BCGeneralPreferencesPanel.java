/*
 * Builds the general preferences form, which has a browser location row made from a field and
 * button passed in by the caller, a device display choice, an alert sound toggle with a sound
 * picker and test button, and a 24-hour time checkbox. The constructor reads each widget's
 * starting value from the shared UserPreferences instance. saveSettings writes the widgets back
 * under the same keys, so the keys and defaults in both places must stay in step.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.AudioUtils;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BCGeneralPreferencesPanel extends JPanel
{
	public static final String	PLAY_SOUND_ON_ALERT	= "sound.playOnAlert";
	
	public static final String	ALERT_SOUND			= "sound.alert";
	
	public static final String DEVICE_DISPLAY_PREF = "display.device";
	
	/**
	 * Equals DEVICE_LOCATION, so with no stored value the location entry is preselected.
	 */
	public static final int    DEVICE_DEFAULT       = 2;
	
	public static final int    DEVICE_HOSTNAME      = 0;
	
	public static final int    DEVICE_IPADDR        = 1;
	
	public static final int    DEVICE_LOCATION      = 2;
	
	public static final int    DEVICE_MAC           = 3;
	
	public static final int    DEVICE_MODEL         = 4;
	
	/**
	 * Order must match the DEVICE_* index constants, because the combo's selected index is what
	 * gets stored and read back as the preference value.
	 */
	private static final String[] VALUES = {
		NLS.getString("nbc.prefs.device.host"),
		NLS.getString("nbc.prefs.device.ip"),
		NLS.getString("nbc.prefs.device.loc"),
		NLS.getString("nbc.prefs.device.mac"),
		NLS.getString("nbc.prefs.device.model")
	};
	
	private NBComboBox choices;

	private JCheckBox	soundCb;

	private JCheckBox hourCb;
	
	private NBComboBox	selectSound;
	private NBButton	testSound;
	
	public BCGeneralPreferencesPanel( NBTextField browserText, NBButton browserButton )
	{
		setLayout( new BorderLayout() );
		UserPreferences uPrefs = UserPreferences.getInstance();
		
		choices = new NBComboBox(VALUES);
		// The stored int is used directly as the combo index; with nothing stored, 2 selects the
		// location label.
		int select = uPrefs.getInt(DEVICE_DISPLAY_PREF, DEVICE_DEFAULT);
		choices.setSelectedIndex(select);
		
		JPanel bPanel = new JPanel( new BorderLayout() );
		bPanel.setBorder( null );
		bPanel.add( browserText, BorderLayout.CENTER );
		bPanel.add( browserButton, BorderLayout.EAST );

		hourCb = new JCheckBox();
		// The literal key "use24time" is repeated in saveSettings and must match there.
		hourCb.setSelected( uPrefs.getBoolean( "use24time", false ) );

		JPanel sPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 5 ) );
		sPanel.setBorder( null );
		soundCb = new JCheckBox();
		soundCb.setSelected( uPrefs.getBoolean( PLAY_SOUND_ON_ALERT, false ));
		selectSound = new NBComboBox(AudioUtils.getAudioFiles());
		// Falls back to the sound named "error" when no alert sound has been saved yet.
		String selectedSound = uPrefs.getProperty( ALERT_SOUND, "error" );
		selectSound.setSelectedItem(selectedSound);
		testSound = new NBButton(NLS.getString("nbc.poolTest"));
		sPanel.add( soundCb );
		sPanel.add( new JLabel( "  " ) );
		sPanel.add( selectSound );
		sPanel.add( new JLabel( "  " ) );
		sPanel.add( testSound );
		sPanel.setBorder( null );

		FormPanel form = new FormPanel();
		form.addRow( NLS.getString( "prefs.browserLocation" ), bPanel, true );
		form.addRow( NLS.getString("nbc.prefs.deviceTitle"), choices, true);
		form.addRow( NLS.getString("nbc.prefs.playSound"), sPanel, false);
		form.addRow( NLS.getString("nbc.prefs.timePref"), hourCb, false);
		
		add( form, BorderLayout.CENTER );

		// Runs after every widget exists, so the handler method below can be attached to the
		// testSound button.
		EventInitializer.addEventListeners(this);
	}

	public void saveSettings()
	{
		UserPreferences prefs = UserPreferences.getInstance();
		// Stores the index, not the localized label, so the saved value does not depend on the
		// display language.
		prefs.setInt( DEVICE_DISPLAY_PREF, choices.getSelectedIndex() );
		prefs.setBoolean( PLAY_SOUND_ON_ALERT, soundCb.isSelected() );
		prefs.setBoolean( "use24time", hourCb.isSelected() );
		// The cast holds because the sound list is built from AudioUtils.getAudioFiles names; the
		// value is null if nothing is selected.
		prefs.setProperty( ALERT_SOUND, (String)selectSound.getSelectedItem() );
	}

	// bound to the testSound button by name through EventInitializer
	private void testSound_actionPerformed(ActionEvent e)
	{
 		// Null when the sound list offered nothing to select; the else branch then plays the error
 		// sound so the button still gives feedback.
 		String sound = (String) selectSound.getSelectedItem();
 		if (sound != null)
 		{
 			AudioUtils.playAudioFile(sound);
 		}
 		else
		{
 			AudioUtils.error();
		}
	}
}
