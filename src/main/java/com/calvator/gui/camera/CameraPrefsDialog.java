/*
 * Modal dialog for the recorder preferences: directory and filename patterns with macro menu
 * items, the number of index digits, and optional limits on count and size. The constructor builds
 * the widgets and adds document listeners, so any edit to the directory or filename fields
 * reformats a sample path. It then loads the stored preferences, and their setText calls fire
 * those same listeners. ok() checks the fields and writes every value back to Preferences, with 0
 * meaning unlimited, before closing through super.ok().
 */
package com.calvator.gui.camera;

import com.calvator.nls.NLS;
import com.calvator.util.NBFormat;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TextComponentHelper;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Camera recorder preferences dialog.
 * 
 */
class CameraPrefsDialog extends NBDialog {
	private static final int MAXIMUM_DIGITS = 8;
	private NBButton _browse;
	private NBTextField _filename, _directory;
	private NBSpinner _count, _size;
	private JCheckBox _countUnlimited, _sizeUnlimited;
	private NBTextField _fileSample;
	private JComboBox _digits;
	private NBFormat _fileFormat, _dirFormat;
	
	public CameraPrefsDialog(Frame owner) {
		super(owner, NLS.getString(NLS.getString("camera.prefs.title")), true);
		_fileFormat = NBFormat.createFileFormat("camera.prefs.macro.INDEX", "camera.prefs.macro.LABEL");
		_dirFormat = NBFormat.createDirectoryFormat("camera.prefs.macro.LABEL");
		_directory = new NBTextField(30);
		_filename = new NBTextField(30);
		_fileSample = new NBTextField(30);
		_browse = new NBButton(NLS.getString("fileBrowseButton"));
		_count = new NBSpinner(1, 1, Integer.MAX_VALUE, 1);
		_size = new NBSpinner(1, 1, Integer.MAX_VALUE, 1);
		// Both unlimited boxes start checked; loadPreferences replaces these states with the
		// stored ones.
		_countUnlimited = new JCheckBox(NLS.getString("camera.prefs.unlimited"), true);
		_sizeUnlimited = new JCheckBox(NLS.getString("camera.prefs.unlimited"), true);
		_digits = new JComboBox();
		
		// Add menu item handlers to the text fields
		TextComponentHelper.addFormatMenuItems(_directory, _dirFormat);
		TextComponentHelper.addFormatMenuItems(_filename, _fileFormat);
		
		// Initialize the digit list
		for (int i = 1; i <= MAXIMUM_DIGITS; i++) {
			// Items are Integers 1 to 8, so index i holds i+1 digits. ok() stores index+1 and
			// loadPreferences selects digits-1.
			_digits.addItem(new Integer(i));
		}
		// The combo's width is taken from this prototype string rather than from the short items.
		_digits.setPrototypeDisplayValue("012345679");
		
		// Set up the sample filename text field
		_fileSample.setEditable(false);
		_fileSample.setBorder(null);
		// The sample path shows this fixed label wherever a label macro appears.
		_fileFormat.setLabel("TestLabel");
		_dirFormat.setLabel("TestLabel");
		// Caps the directory field at its preferred width so it does not stretch inside the box it
		// shares with the browse button.
		_directory.setMaximumSize(_directory.getPreferredSize());
		DocumentListener docHandler = new DocumentHandler();
		// One handler serves both fields; a change of digits is handled separately by
		// _digits_actionPerformed.
		_directory.getDocument().addDocumentListener(docHandler);
		_filename.getDocument().addDocumentListener(docHandler);
		
		// Set up the UI
		Box pane = Box.createVerticalBox();
		pane.add(createFilePanel());
		pane.add(createMaxDataPanel());
		
		getContentPane().add(GuiUtils.createTitleLabel(NLS.getString("camera.prefs.header")), BorderLayout.NORTH);
		getContentPane().add(pane, BorderLayout.CENTER);
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
		// This runs last, after the listeners are added, so setText fires updateSample and the
		// sample shows the loaded path. The first addItem already selected digit 1, so
		// updateSample never sees a null selection here.
		loadPreferences();
	}
	
	public void ok() {
		// Checks run in order and stop at the first failure, which shows an error and returns
		// before super.ok(), so the dialog stays open.
		if (_directory.getText().length() == 0) {
			AlertDialog.error(this, NLS.getString("camera.prefs.noDirectory"));
			return;
		}
		else if (_filename.getText().length() == 0) {
			AlertDialog.error(this, NLS.getString("camera.prefs.noFilename"));
			return;
		}
		else if (_filename.getText().indexOf(File.separator) != -1) {
			AlertDialog.error(this, NLS.getString("camera.prefs.badFilename"));
			return;
		}
		Preferences prefs = Preferences.getInstance();
		prefs.put(CameraRecorder.PREF_DIRECTORY, _directory.getText());
		prefs.put(CameraRecorder.PREF_FILENAME, _filename.getText());
		// When "unlimited" is checked, 0 is stored and the spinner value is dropped;
		// loadPreferences reads 0 back as checked.
		prefs.putInt(CameraRecorder.PREF_MAX_COUNT, _countUnlimited.isSelected() ? 0 : _count.getIntValue());
		prefs.putInt(CameraRecorder.PREF_MAX_SIZE, _sizeUnlimited.isSelected() ? 0 : _size.getIntValue());
		prefs.putInt(CameraRecorder.PREF_DIGITS, _digits.getSelectedIndex() + 1);
		super.ok();
	}
	
	private FormPanel createFilePanel() {
		FormPanel pane = new FormPanel();
		pane.setBorder(BorderUtils.createTitledBorder(NLS.getString("camera.prefs.filenameFormat")));
		pane.addRow(NLS.getString("camera.prefs.directory"), createBox(_directory, _browse), true);
		pane.addRow(NLS.getString("camera.prefs.filename"), _filename, true);
		pane.addRow(NLS.getString("camera.prefs.digits"), _digits);
		pane.addRow(NLS.getString("camera.prefs.fileSample"), _fileSample, true);
		return pane;
	}
	
	private FormPanel createMaxDataPanel() {
		FormPanel pane = new FormPanel();
		pane.setBorder(BorderUtils.createTitledBorder(NLS.getString("camera.prefs.maxData")));
		pane.addRow(NLS.getString("camera.prefs.maxCount"), createBox(_count, _countUnlimited));
		pane.addRow(NLS.getString("camera.prefs.maxSize"), createBox(_size, _sizeUnlimited));
		return pane;
	}
	
	private Box createBox(JComponent left, JComponent right) {
		Box pane =  Box.createHorizontalBox();
		pane.add(left);
		pane.add(Box.createHorizontalStrut(5));
		pane.add(right);
		return pane;
	}
	
	private void updateSample() {
		// The combo's current Integer becomes the index digit count before formatting, so a change
		// of digits shows in the sample at once.
		_fileFormat.setIndexMinimumDigits(((Integer) _digits.getSelectedItem()).intValue());
		// Format the sample path with an example index
		File file = new File(
			_dirFormat.format(_directory.getText(), 727),
			_fileFormat.format(_filename.getText(), 727));
		// getAbsolutePath resolves a relative result against the process's working directory, so
		// the sample shows the full path.
		String path = file.getAbsolutePath();
		_fileSample.setText(path);
		_fileSample.setToolTipText(path);
	}
	
	private void loadPreferences() {
		Preferences prefs = Preferences.getInstance();
		_directory.setText(prefs.get(CameraRecorder.PREF_DIRECTORY, CameraRecorder.DEFAULT_DIRECTORY));
		_filename.setText(prefs.get(CameraRecorder.PREF_FILENAME, CameraRecorder.DEFAULT_FILENAME));
		// A missing count defaults to 0 (unlimited). The spinner keeps its starting value and is
		// disabled in that case.
		int count = prefs.getInt(CameraRecorder.PREF_MAX_COUNT, 0);
		if (count > 0) {
			_count.setIntValue(count);
		}
		_count.setEnabled(count > 0);
		_countUnlimited.setSelected(count == 0);
		int size = prefs.getInt(CameraRecorder.PREF_MAX_SIZE, 0);
		if (size > 0) {
			_size.setIntValue(size);
		}
		_size.setEnabled(size > 0);
		_sizeUnlimited.setSelected(size == 0);
		int digits = prefs.getInt(CameraRecorder.PREF_DIGITS, CameraRecorder.DEFAULT_DIGITS);
		// Clamps to 1..8 so setSelectedIndex stays in range. A stored 12 becomes 8 and selects
		// index 7; a stored 0 becomes 1 and selects index 0.
		if (digits > MAXIMUM_DIGITS) {
			digits = MAXIMUM_DIGITS;
		}
		else if (digits < 1) {
			digits = 1;
		}
		_digits.setSelectedIndex(digits - 1);
	}

	/**
	 * All three document events recompute the sample, so typing, deleting and attribute changes
	 * all refresh it.
	 */
	private class DocumentHandler implements DocumentListener {
		public void insertUpdate(DocumentEvent ev) {
			updateSample();
		}

		public void removeUpdate(DocumentEvent ev) {
			updateSample();
		}

		public void changedUpdate(DocumentEvent ev) {
			updateSample();
		}
	}
	
	/**
	 * The spinner is editable only while "unlimited" is unchecked.
	 */
	private void _countUnlimited_actionPerformed(ActionEvent ev) {
		_count.setEnabled(!_countUnlimited.isSelected());
	}

	private void _sizeUnlimited_actionPerformed(ActionEvent ev) {
		_size.setEnabled(!_sizeUnlimited.isSelected());
	}

	/**
	 * Lets the user pick a directory only. Cancelling leaves the field as it was; a choice
	 * replaces its text, which also refreshes the sample.
	 */
	private void _browse_actionPerformed(ActionEvent ev) {
		NBFileChooser chooser = new NBFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int rc = chooser.showOpenDialog(this);
		if (rc == JFileChooser.APPROVE_OPTION) {
			_directory.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	private void _digits_actionPerformed(ActionEvent ev) {
		updateSample();
	}

	private static class MenuHandler extends AbstractAction {
		private String _macro;
		private NBTextField _field;
		
		public MenuHandler(String key, String macro, NBTextField field) {
			super(NLS.getString(key));
			_macro = macro;
			_field = field;
		}
		
		/**
		 * replaceSelection inserts the macro text at the caret, replacing any selected text.
		 */
		public void actionPerformed(ActionEvent ev) {
			_field.replaceSelection(_macro);
		}
	}
}
