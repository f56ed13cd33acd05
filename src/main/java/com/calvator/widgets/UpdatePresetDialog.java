/*
 * Dialog for renaming and removing presets held in a StructType that maps each key to a name. The
 * constructor copies the given entries into _presetMap and puts each key into the table model.
 * PresetTableModel looks up the name for each key, so a rename changes only the map value, and a
 * remove drops the key from both the map and the model. Button enabling follows the table's
 * selection, and callers read the result through getPresetMap, getKeyList or getStringList.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class UpdatePresetDialog
	extends NBDialog
{
	private static final long serialVersionUID = 1L;
	
	private NBTable _table;
	private PresetTableModel _model = new PresetTableModel();
	private NBButton _editButton;
	private NBButton _removeButton;
	private StructType _presetMap;

	
	public UpdatePresetDialog(Frame owner, StructType list )
	{
		this(owner, NLS.getString("plugin.camera.presetupdate"), list);
	}

	public UpdatePresetDialog(Frame owner, String title, StructType list )
	{
		super(owner, title, true, 14);
		_table = new NBTable( _model );
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A separate map, so renames and removals change only this copy and not the StructType
		// passed in.
		_presetMap = new StructType();
		for (Map.Entry<String, DataType> entry : list.entrySet())
		{
			_presetMap.put(entry.getKey(), entry.getValue());
			_model.add(entry.getKey());
		}
		int count = _presetMap.size();
		_editButton = new NBButton(NLS.getString("plugin.camera.rename"));
		_removeButton = new NBButton(NLS.getString("plugin.camera.remove"));
		// The first row is selected when there are presets, so the buttons start enabled.
		if ( count > 0 )
		{
			_table.setRowSelectionInterval(0, 0);
			_removeButton.setEnabled(true);
			_editButton.setEnabled(true);
		}
		else
		{
			_removeButton.setEnabled(false);
			_editButton.setEnabled(false);
		}

		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.setPreferredSize(new Dimension(260,200));
		pane.addRow(Box.createVerticalStrut(10), true);
		pane.addRow(new JScrollPane(_table), true);
		pane.addRow(_editButton, _removeButton, true, true);
		getContentPane().add(pane, BorderLayout.CENTER);
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
	}

	public StringListType getStringList()
	{
		// Returns the shown names in table row order.
		StringListType list = new StringListType();
	
		int count = _table.getRowCount();
		for ( int i=0; i<count; i++ )
		{
			list.add( new StringType((String)_table.getValueAt(i,0)) );
		}
		return list;
	}

	public StringListType getKeyList()
	{
		// Returns the keys in the map's own iteration order.
		StringListType list = new StringListType();
		Set<String> keySet = _presetMap.keySet();
		for ( String key : keySet )
		{
			list.add(new StringType(key));
		}
		return list;
	}

	public StructType getPresetMap()
	{
		return _presetMap;
	}
		

	private void _editButton_mousePressed(MouseEvent ev)
	{
		// Mouse presses also reach the button while it is disabled.
		if (_table.getSelectedRow() == -1)
		{
			return;
		}
		final String selectedPreset = (String)_table.getValueAt(_table.getSelectedRow(), 0);
		NBInputDialog inputDialog = new NBInputDialog(GuiUtils.findParentDialog(this), null, NLS.getString("plugin.camera.rename"), NLS.getString("plugin.camera.renamemsg"), selectedPreset, 256,
													  new NBInputDialog.InputValidator() {
														  // Blank text is rejected. Any preset whose name
														  // matches the text, ignoring case, is a duplicate
														  // unless the text also matches the name being
														  // renamed: renaming Wide to tele fails when Tele
														  // exists, while WIDE passes.
														  public String isValid(String text) {
															  String returnValue = null;
															  if (text.isEmpty())
															  {
																  returnValue = NLS.getString("plugin.camera.error.blankname");
															  }
															  else
															  {
																  Iterator iterator = _model.iterator();
																  while (iterator.hasNext())
																  {
																	  Object o = iterator.next();
																	  if (_presetMap.getString((String)o).equalsIgnoreCase(text) &&
																		  !text.equalsIgnoreCase(selectedPreset))
																		  {
																		  returnValue = NLS.getString("plugin.camera.error.duplicatename");
																		  break;
																		  }
																  }
															  }
															  return returnValue;
														  }
													  });
		inputDialog.setVisible(true);
		if (inputDialog.isOk())
		{
			String newName = inputDialog.getText();
			int row = _table.getSelectedRow();
			// The key at the selected row stays the same and only its name changes; updateUI makes
			// the table reread the names.
			String id = (String)_model.get(row);
			_presetMap.putString(id, newName);
			_table.updateUI();
			row = _table.getSelectedRow();
			_removeButton.setEnabled(row != -1);
			_editButton.setEnabled(row != -1);
		}
	}


	private void _removeButton_mousePressed(MouseEvent ev)
	{
		int index = _table.getSelectedRow();
		if ( index > -1 )
		{
			// The key is read from the model and removed from the map before the model row is
			// removed.
			_presetMap.remove(_model.get(index));
			_model.remove(index);
		}
		// The buttons follow whatever selection remains after the removal.
		index = _table.getSelectedRow();
		_removeButton.setEnabled(index != -1);
		_editButton.setEnabled(index != -1);
	}




	private void _table_nbTableEvent(NBTable.Event ev)
	{
		// The buttons are enabled only while the table has rows and one of them is selected.
		boolean enable = (_table.getRowCount() > 0) && (_table.getSelectedRow() != -1);
		_removeButton.setEnabled(enable);
		_editButton.setEnabled(enable);
	}


	public class PresetTableModel
		extends NBTableModel
	{
		public PresetTableModel()
		{
			super (new String[] {NLS.getString("plugin.camera.preset")});
		}

		public String getValueAt( int rowIndex, int colIndex )
		{
			// Rows hold keys, and each cell shows the name the map holds for its key.
			String id = (String)get(rowIndex);
			return _presetMap.getString(id);
		}
	}


}
