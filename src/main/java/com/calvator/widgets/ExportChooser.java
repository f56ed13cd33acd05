/*
 * File chooser for exporting text, with a side panel of radio buttons for the field separator. The
 * buttons, their label keys and the separator characters share indexes, so choice i maps to
 * SEPARATOR_CHAR[i]. The chosen file gets ".txt" appended when it has no extension.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ExportChooser extends JFileChooser 
{
	private static final String[] SEPARATOR_CHAR_LABEL =
		{ "export.semi", "export.comma", "export.tab" };
	/**
	 * Index-aligned with SEPARATOR_CHAR_LABEL and the choices array: semicolon, comma, tab.
	 */
	private static final char[] SEPARATOR_CHAR = { ';', ',', '\t' };

	private JRadioButton[] choices;
	
	public ExportChooser()
	{
		NBFileFilter filter = new NBFileFilter("txt", NLS.getString("file.text"));
		setMultiSelectionEnabled(false);
		addChoosableFileFilter(filter);
		setFileFilter(filter);
		
		ButtonGroup group = new ButtonGroup();
		
		Box box = Box.createVerticalBox();
		box.add(new JLabel(NLS.getString("export.delimiter")));
		
		choices = new JRadioButton[SEPARATOR_CHAR_LABEL.length];
		for(int i=0; i<SEPARATOR_CHAR_LABEL.length; i++)
		{
			choices[i] = new JRadioButton(NLS.getString(SEPARATOR_CHAR_LABEL[i]));
			group.add(choices[i]);
			box.add(choices[i]);
		}
		// Semicolon is the default, so one button is always selected within the group.
		choices[0].setSelected(true);
		box.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		setAccessory(box);
	}
	
	public char getSeparatorChar()
	{
		for(int i=0; i<choices.length; i++)
		{
			if(choices[i].isSelected())
				return SEPARATOR_CHAR[i];
		}
		// Falls back to semicolon if no button reports selected.
		return SEPARATOR_CHAR[0];
	}

	public File getSelectedFile() 
	{
		File file = super.getSelectedFile();
		if(file != null)
		{
			String ext = NBFileFilter.getExtension(file);
			// For example "report" becomes "report.txt", while "report.csv" is kept as is.
			if(ext == null)
				file = new File(file.getPath() + ".txt");
		}
		return file;
	}
}
