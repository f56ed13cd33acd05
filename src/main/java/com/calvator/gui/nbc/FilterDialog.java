/*
 * Shows the server's global device filters as a sorted list of names and lets the user add, edit
 * or delete them. The HashMap of filters keyed by name is the single store, and after each change
 * the list is rebuilt from its sorted keys. Loading starts in addNotify with a GetFilterRequester.
 * New and edit open a FilterCreateDialog, which calls newFilterCallback or editFilterCallback once
 * its save request completes. Deletion updates the map at once and sends a DeleteFilterRequester
 * without a callback.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.DeleteFilterRequester;
import com.calvator.request.nbc.useradmin.GetFilterRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog box allows the user to create, edit and delete pre-defined
 * global device filters.
 * 
 */
public class FilterDialog extends NBDialog {
    private JList _filterList;
    private NBButton _newButton;
    private NBButton _editButton;
    private NBButton _deleteButton;
    private Host _host;
    /**
     * Keyed by filter name, so a second filter with the same name replaces the first; the list
     * shows only these keys.
     */
    private HashMap<String, DeviceFilter> _filters;

    /**
     * Creates new FilterDialog
     */
    public FilterDialog(Frame frame, Host host) {
        super(frame, NLS.tr ("nbc.action.filters"), true, 12);

        _host = host;
        _filters = new HashMap<String, DeviceFilter>();
        _filterList = new JList();
        // The prototype string fixes the cell width so the list does not size itself from its
        // contents; together with 20 visible rows it sets the preferred size that pack uses below.
        _filterList.setPrototypeCellValue("012345678901234567890123456789012345789");
        _filterList.setVisibleRowCount(20);
        _filterList.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _filterList.addListSelectionListener (new FilterSelectionAction());
        _filterList.addMouseListener (new FilterDoubleClickAction (this));
        
        _newButton = new NBButton (NLS.tr ("nbc.action.filter.new"));
        _editButton = new NBButton (NLS.tr ("nbc.action.filter.edit"));
        // Edit and delete start disabled because nothing is selected yet; FilterSelectionAction
        // turns them on.
        _editButton.setEnabled(false);
        _deleteButton = new NBButton (NLS.tr ("nbc.action.filter.delete"));
        _deleteButton.setEnabled(false);

        ButtonStackBuilder builder = new ButtonStackBuilder();
        builder.addFixed (_newButton);
        builder.addRelatedGap();
        builder.addFixed (_editButton);
        builder.addRelatedGap();
        builder.addFixed (_deleteButton);

        setLayout (new BorderLayout(5, 0));

        JPanel panel = (JPanel)getContentPane();
        panel.setBorder (Borders.DIALOG_BORDER);
        
        add (new JScrollPane(_filterList), BorderLayout.CENTER);
        add (builder.getPanel(),  BorderLayout.EAST);
        pack();
        centerInFrame();
        // Called last, after all three buttons exist; no addActionListener call in this class
        // wires the _xxx_actionPerformed handlers below.
        EventInitializer.addEventListeners (this);
    }

    /**
     * Get the list of global_filters from the server.
     */
    public void addNotify() {
        super.addNotify();
        // The load runs each time the dialog gets its native peer, which happens before it is
        // first shown, so the list starts empty until the request finishes.
        GetFilterRequester req = new GetFilterRequester (_host);
        new RequestJob (req, this, this).start();
    }

    /**
     * Fill in the filters map from the request
     */
    private void handleRequest(RequestJob job, GetFilterRequester req) {
        Collection<DeviceFilter> filters = req.getDeviceFilters();
        
        for (DeviceFilter filter : filters) {
            // Entries are added to what is already in the map, so a filter with an existing name
            // overwrites the old entry rather than adding a second row.
            _filters.put (filter.getName(), filter);
        }
        
        _filterList.removeAll();
        Object[] objs = _filters.keySet().toArray();
        // Sorting the key array gives the list alphabetical order, since HashMap keys come in no
        // fixed order.
        Arrays.sort (objs);
        _filterList.setListData (objs);
    }
    
    /**
     * New Filter Button Action
     */
    public void _newButton_actionPerformed(ActionEvent ev) {
        // Every existing name is passed, so FilterCreateDialog rejects any new filter whose name
        // is already taken.
        Collection<String> names = _filters.keySet();
        
        FilterCreateDialog dialog = new FilterCreateDialog(this, NLS.tr ("nbc.action.filter.new"), _host, null, names);
        dialog.setIsNew(true);
        dialog.setVisible(true);
    }
    
    /**
     * New filter request callback.
     * 
     * Put the new filter in the Filter Map and update the display list
     */    
    public void newFilterCallback(DeviceFilter newFilter)
    {
        // Runs only after the save request has completed, so the map reflects what was sent to the
        // server.
        _filters.put(newFilter.getName(), newFilter);

        _filterList.removeAll();
        Vector filters =new Vector(_filters.keySet());
        Object[] objs = filters.toArray();
        Arrays.sort(objs);
        _filterList.setListData (objs);
    }    
    
    /**
     * Edit Filter
     */
    public void _editButton_actionPerformed(ActionEvent ev) {
        // getSelectedValue returns the first selected name; the edit button is enabled only when
        // exactly one is selected.
        DeviceFilter filter = _filters.get((String)_filterList.getSelectedValue());
        
        if (null != filter) {
            Collection<String> names = new ArrayList<String>();
            for (String name : _filters.keySet()) {
                names.add(name);
            }
            // The filter's own name is left out so that saving it unchanged is not reported as a
            // duplicate, while renaming it to another existing name still is.
            names.remove(filter.getName());
            
            FilterCreateDialog dialog = new FilterCreateDialog(this, NLS.tr ("nbc.action.filter.edit"), _host, filter, names);
            dialog.setIsNew(false);
            dialog.setVisible(true);
        }
    }

    /**
     * Edit Request Callback
     */
    public void editFilterCallback(DeviceFilter newFilter, DeviceFilter oldFilter)
    {
        // The old entry is removed before the new one is added, so a rename leaves no stale key;
        // for example renaming "A" to "B" drops "A", adds "B", and then selects "B" in the rebuilt
        // list. When the name is unchanged, the put simply restores the key.
        _filters.remove(oldFilter.getName());
        _filters.put(newFilter.getName(), newFilter);

        _filterList.removeAll();
        Vector filters =new Vector(_filters.keySet());
        Object[] objs = filters.toArray();
        Arrays.sort(objs);
        _filterList.setListData (objs);
        // The second argument scrolls the list so the edited filter stays visible.
        _filterList.setSelectedValue(newFilter.getName(), true);
    }

    /**
     * Delete Button Action
     */
    public void _deleteButton_actionPerformed(ActionEvent ev) {
        int rc = AlertDialog.remove (this, NLS.tr ("nbc.action.filter.delete.msg"), null);
        
        if (rc == AlertDialog.YES_OPTION) {
            // All selected names are deleted together; the dialog asks once for the whole
            // selection.
            Object[] names = _filterList.getSelectedValues();
            
            if (names.length > 0) {
                DeleteFilterRequester req = new DeleteFilterRequester (_host);
                
                for (int index = 0; index < names.length; index++) {
                    // The filter object is looked up before its map entry is removed, since the
                    // requester needs the filter itself, not just its name.
                    req.add(_filters.get(names[index]));
                    _filters.remove((String)names[index]);
                }
                
                // No callback is given, so the list below is rebuilt at once without waiting for
                // the server's reply.
                new RequestJob (req).start();
                _filterList.removeAll();
                Vector filters =new Vector(_filters.keySet());
                Object[] objs = filters.toArray();
                Arrays.sort(objs);
                _filterList.setListData (objs);
            }
        }
    }
    
    /*
     * This class implements the Selection Listener and enables/disables
     * the buttons based on filter selection
     */
    private class FilterSelectionAction implements ListSelectionListener
    {
 		public void valueChanged (ListSelectionEvent e) {
            // Example: one selected name enables both buttons, three enable only delete, because
            // edit works on a single filter and delete works on any number.
            int size = _filterList.getSelectedValues().length;
            
            if (size < 1) {
                _editButton.setEnabled(false);
                _deleteButton.setEnabled(false);
            }
            else if (size == 1) {
                _editButton.setEnabled(true);
                _deleteButton.setEnabled(true);
            }
            else if (size > 1) {
                _editButton.setEnabled(false);
                _deleteButton.setEnabled(true);
            }
        };
    }
    
    /*
     * Double click does the job of EDIT action 
     */
    private class FilterDoubleClickAction implements MouseListener
    {
        private FilterDialog _dialog;
        
        public FilterDoubleClickAction(FilterDialog dialog)
        {
            _dialog = dialog;
        }

 		public void mouseClicked (MouseEvent e) {
            
            // A double click repeats the edit button's steps for the first selected name.
            if(e.getClickCount() == 2)
            {
                DeviceFilter filter = _filters.get((String)_filterList.getSelectedValue());
                
                if (null != filter) {
                    Collection<String> names = new ArrayList<String>();
                    for (String name : _filters.keySet()) {
                        names.add(name);
                    }
                    names.remove(filter.getName());
                
                    FilterCreateDialog dialog = new FilterCreateDialog(_dialog, NLS.tr ("nbc.action.filter.edit"), _host, filter, names);
                    dialog.setIsNew(false);
                    dialog.setVisible(true);
                }
            }
        };

 		public void mousePressed (MouseEvent e) {};
 		public void mouseReleased (MouseEvent e) {};
 		public void mouseEntered (MouseEvent e) {};
 		public void mouseExited (MouseEvent e) {};
    }

}
