/*
 * Shows a modal dialog listing sensors or sensor types, with single or multiple selection, and
 * returns the chosen items as Variables. Double-clicking an item confirms the dialog just like the
 * OK action, and subclasses change what confirming does by overriding ok().
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.HelpLauncher;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SensorListDialog extends NBDialog
{
    private NBList _list;
    private NBListModel _model;

    public SensorListDialog(
        Dialog owner,
        String title,
        String msg,
        List contacts,
        boolean singleSelect)
    {
        // The dialog is modal.
        super(owner, title, true);

        _model = new NBListModel(contacts);
        _list = new NBList(_model);
        _list.setSelectionMode(singleSelect
            ? ListSelectionModel.SINGLE_SELECTION
            : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel pane = (JPanel) getContentPane();

        pane.setBorder(Borders.DIALOG_BORDER);
        pane.setLayout(new BorderLayout(0, 3));
        pane.add(new JLabel(msg), BorderLayout.NORTH);

        JScrollPane scroller = new JScrollPane(_list);

        pane.add(scroller, BorderLayout.CENTER);
        
        pack();
        centerInFrame();

        // binds _list_nbListEvent to the list by name
        EventInitializer.addEventListeners(this);
    }

	/**
	 * Copies the selection into a Variable array; the copy throws ArrayStoreException if the list
	 * holds anything that is not a Variable.
	 */
	public Variable[] getSelectedSensors()
	{
		Object[] values = _list.getSelectedValues();
		Variable[] selected = new Variable[values.length];

		System.arraycopy(values, 0, selected, 0, values.length);

		return selected;
	}

    /**
     * Only the OPEN event is handled; other list events are ignored.
     */
    private void _list_nbListEvent(NBList.Event ev)
    {
        switch (ev.getType())
        {
        // double click on an item
        case NBList.Event.OPEN:
            ok();
            break;
        }
    }
    
	/**
	 * Always opens the same help topic, whatever the list contains.
	 */
	public void help()
	{
		String type = "nbEncFolder_SensorPod";
		HelpLauncher.showHelp(getClass().getName() + '.' + type);
	}
}
