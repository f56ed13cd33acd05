/*
 * Dialog that asks whether to save under a new preset name or over an existing preset. It copies
 * the caller's combo items into its own combo, so changing the selection here leaves the caller's
 * combo alone. The radio buttons switch which input is enabled. ok checks the entry before
 * closing, and the caller then reads getNewPreset, or getExistingPreset and getExistingPresetId.
 */
package com.calvator.plugins.av;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class SavePresetDialog extends NBDialog {
	private NBComboBox _presets;
	private NBTextField _preset = new NBTextField();
	private static final long serialVersionUID = 1L;
	private JRadioButton _newButton;
	private JRadioButton _existingButton;

	public SavePresetDialog(Frame owner, NBComboBox presets, String title) {
		super(owner, title, true, 10);

		// Only the item objects are shared with the caller's combo, not the combo itself.
		_presets = new NBComboBox();
		int count = presets.getItemCount();

		for (int i = 0; i < count; i++)
			_presets.addItem(presets.getItemAt(i));

		// Preselecting means that with any presets present, getExistingPreset never returns null.
		if (_presets.getItemCount() > 0)
			_presets.setSelectedIndex(0); // preselect first item

		FormPanel panel = new FormPanel();
        
        panel.setBorder(Borders.DIALOG_BORDER);
        panel.setPreferredSize(new Dimension(260,200));
        panel.addRow(Box.createVerticalStrut(10), true);
        
        _newButton = new JRadioButton(NLS.getString("plugin.camera.savepreset.new"));
        _existingButton = new JRadioButton(NLS.getString("plugin.camera.savepreset.existing"));
        
        ButtonGroup buttonGroup = new ButtonGroup();
        
        buttonGroup.add(_newButton);
        buttonGroup.add(_existingButton);

		panel.addRow(_newButton, true);
		panel.addRow(_preset, true);
		panel.addRow(_existingButton, true);
		panel.addRow(_presets, true);

		// The dialog opens in new-name mode, with only the text field enabled.
		_newButton.setSelected(true);
		_existingButton.setSelected(false);

		_preset.setEnabled(true);
		_presets.setEnabled(false);
		
		_preset.requestFocusInWindow();
		
		getContentPane().add(panel, BorderLayout.CENTER);
        
		pack();
		centerInFrame();

		// Connects the _newButton_mousePressed and _existingButton_mousePressed handlers.
		EventInitializer.addEventListeners(this);
	}

	/**
	 * getNewPreset
	 * 
	 * @return a value of type 'String'
	 */
	public String getNewPreset() {
		// Only new-name mode names a new preset; text left in the field in existing-preset mode
		// is not a name.
		if (!_newButton.isSelected())
			return null;
		// The text may be empty, which ok rejects.
		return _preset.getText();
	}

	public String getExistingPreset() {
		if (_presets.getSelectedItem() != null)
			return _presets.getSelectedItem().toString();
		return null;
	}

	/**
	 * Relies on every copied item being a CameraPluginView.PresetComboItem; the key, not the shown
	 * text, names the preset.
	 */
	public String getExistingPresetId() {
		if (_presets.getSelectedItem() != null)
			return (((CameraPluginView.PresetComboItem) _presets
					.getSelectedItem()).getPresetKey());
		return null;

	}

	/**
	 * The inputs switch when the mouse is pressed on a radio button.
	 */
	private void _newButton_mousePressed(MouseEvent e) {
		_preset.setEnabled(true);
		_presets.setEnabled(false);
	}

	private void _existingButton_mousePressed(MouseEvent e) {
		_preset.setEnabled(false);
		_presets.setEnabled(true);
	}

	public void ok() {
		String isValid = null;

		// Two cases count as a blank name: an empty new name, or existing mode with no presets to
		// pick. A name of only spaces is not empty and passes this check.
		if ((_newButton.isSelected() && getNewPreset().isEmpty())
				|| (_existingButton.isSelected() && _presets.getItemCount() == 0)) {
			isValid = NLS.getString("plugin.camera.error.blankname");
		} else if (_newButton.isSelected()) {
			// In new-name mode the typed name is compared with every preset ignoring case.
			for (int i = 0; i < _presets.getItemCount(); i++) {
				CameraPluginView.PresetComboItem o = (CameraPluginView.PresetComboItem)_presets.getItemAt(i);
				// For example, typing "home" is rejected as a duplicate when a preset "Home"
				// exists.
				if (o.toString().equalsIgnoreCase(getNewPreset())) {
					isValid = NLS.getString("plugin.camera.error.duplicatename");
					break;
				}
			}
		}

		// Only a valid entry closes the dialog through super.ok(); otherwise the error is shown
		// and the dialog stays open for another try.
		if (isValid == null) {
			super.ok();
		} else {
			AlertDialog.error(this, isValid, null);
		}

	}

};
