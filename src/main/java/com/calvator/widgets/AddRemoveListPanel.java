/*
 * Shows a list model in a scrolling list with Add and Remove buttons below it, and keeps Remove
 * enabled only while the list reports a selection. Pressing Add does not change the list; it fires
 * the ActionListeners kept in listenerList, so the owner can supply an item and insert it with add
 * or addAndSelect. Pressing Remove can first ask for confirmation and then deletes the selected
 * rows. The contents can be loaded and read back as an array, a List or a comma-separated string.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AddRemoveListPanel extends JPanel
{
	private NBButton _add;
	private NBButton _remove;
	private NBList _list;
	private NBListModel _model = new NBListModel();
	private String _removeMsg;
	private String _removeInfo;

	public AddRemoveListPanel()
	{
		super(new BorderLayout(0,5));
		_list = new NBList(_model);
		_add = new NBButton(NLS.getString("addRemoveListPanel.add"));
		_remove = new NBButton(NLS.getString("addRemoveListPanel.remove"));
		// The prototype value sizes cells to a 30-character string, so the list's width does not
		// depend on its items.
		_list.setPrototypeCellValue("012345678901234567890123456789");
		_list.setVisibleRowCount(5);
		add(new JScrollPane(_list), BorderLayout.CENTER);
		add(ButtonBarFactory.buildAddRemoveLeftBar(_add, _remove),
		BorderLayout.SOUTH);
		_remove.setEnabled(false);
		EventInitializer.addEventListeners(this);
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	public void setSelectedIndex(int index)
	{
		_list.setSelectedIndex(index);
	}

	public void clear()
	{
		_model.clear();
	}

	public void add(Object obj)
	{
		// Skips duplicates and does not sort, unlike addAndSelect and the set methods.
		if (!_model.contains(obj))
		{
			_model.add(obj);
		}
	}

	public void addAndSelect(Object obj)
	{
		// A new item is added and the model sorted before its index is looked up, because sorting
		// can move it; an item already present is only selected.
		int index = _model.indexOf(obj);
		if (index == -1)
		{
			_model.add(obj);
			_model.sort();
			_list.setSelectedIndex(_model.indexOf(obj));
		}
		else
		{
			_list.setSelectedIndex(index);
		}
	}

	public void sort()
	{
		_model.sort();
	}

	public Object get(int index)
	{
		return _model.get(index);
	}

	public void set(Object[] objs)
	{
		_model.clear();
		// Duplicates in the array are not filtered here, unlike add.
		for (int i=0; i<objs.length; i++)
		{
			_model.add(objs[i]);
		}
		if (objs.length > 0)
		{
			_model.sort();
			_list.setSelectedIndex(0);
		}
	}

	public void set(List objs)
	{
		_model.clear();
		if (objs.size() > 0)
		{
			_model.addAll(objs);
			_model.sort();
			_list.setSelectedIndex(0);
		}
	}

	public List getList()
	{
		return _model;
	}

	public int getListSize()
	{
		return _model.size();
	}

	public String getCommaSeparatedString()
	{
		StringBuffer buf = new StringBuffer();
		// Items a, b and c give "a,b,c", with no comma after the last item; commas inside an item
		// are not escaped, so such an item splits apart when read back.
		for (int i=0; i<_model.size(); i++)
		{
			buf.append(_model.get(i));
			if (i < _model.size()-1) buf.append(',');
		}
		return buf.toString();
	}

	public void setCommaSeparatedString(String commaList)
	{
		// An empty string clears the list, because "".split(",") would return one empty element
		// and add it as an item.
		if (commaList.length() > 0)
		{
			set(commaList.split(","));
		}
		else
		{
			_model.clear();
		}
	}

	public void setRemoveMessage(String msg, String info)
	{
		_removeMsg = msg;
		_removeInfo = info;
	}

	private void _list_nbListEvent(NBList.Event ev)
	{
		// event type 1: selected, 2: deselected
		int type = ev.getType();
		if (type == NBList.Event.SELECT)
		{
			_remove.setEnabled(true);
		}
		else if (type == NBList.Event.NOSELECT)
		{
			_remove.setEnabled(false);
		}
	}

	private void _add_actionPerformed(ActionEvent ev)
	{
		GuiUtils.fireActionPerformed(listenerList, this);
	}

	private void _remove_actionPerformed(ActionEvent ev)
	{
		boolean doRemove = true;
		if (_removeMsg != null)
		{
			int rc = AlertDialog.remove(this, _removeMsg, _removeInfo);
			doRemove = (rc == AlertDialog.YES_OPTION);
		}

		if (doRemove)
		{
			int[] rows = _list.getSelectedIndices();
			// Indices are removed from last to first so each removal leaves the lower indices
			// still to be removed in place. For example, with rows 2 and 5 selected among 7 items,
			// 5 items remain, the last removed index 5 equals the new size, and selection moves to
			// index 4.
			for (int i=rows.length-1; i>=0; i--)
			{
				_model.remove(rows[i]);
			}

			if (rows.length > 0)
			{
				if (rows[rows.length-1] < _model.size())
				{
					_list.setSelectedIndex(rows[rows.length-1]);
				}
				else
				{
					_list.setSelectedIndex(_model.size()-1);
				}
			}
		}
	}

	public void setEnabled(boolean enabled)
	{
		_add.setEnabled(enabled);
		_remove.setEnabled(enabled);
		_list.setEnabled(enabled);
		// Child components are enabled or disabled explicitly, since disabling the panel itself
		// does not reach them.
		super.setEnabled(enabled);
	}
}
