package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequestJob;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.BotFamilyRequester;
import com.calvator.request.nbc.useradmin.SaveFilterRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Displays a dialog box that allows the user to create or edit a filter.
 * 
 */
public class FilterCreateDialog extends NBDialog {
    
    private FilterPanel _panel;
    
    private Host _host;
    private Collection<String> _names;
    private DeviceFilter _deviceFilter;
    private DeviceFilter _oldFilter;
    private FilterDialog _parent;
    private boolean _isNew;
    
    
    /**
     * Creates new FilterCreateDialog
     */
    public FilterCreateDialog(FilterDialog parent, String title, Host host, DeviceFilter filter, Collection<String> names) {
        super(parent, title, true, 14);

        _parent = parent;
        _host = host;
        _names = names;
        _oldFilter = filter;
        
        _panel = new FilterPanel();

        setLayout (new BorderLayout(5, 0));

        add(_panel);
    }

    /**
     * We run a background request when the dialog is displayed.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Showing is deferred: the dialog only becomes visible when the bot family request
            // finishes, so the panel is filled before the user sees it. Hiding goes straight to
            // the superclass.
            BotFamilyRequester req = new BotFamilyRequester(((BCApp) NBApp.getInstance()).getCurrentServer());
            req.addDeviceGroups (((BCApp) NBApp.getInstance()).getDeviceGroups());
            new RequestJob (req, this, this).start();
        }
        else {
            super.setVisible(visible);
        }
    }

    /**
     * Callback when the bot family request is complete
     */
    private void handleRequest(RequestJob job, BotFamilyRequester req) {
        // Collects every family's bot plus its non-base pods as the choices for the filter panel.
        Collection<BotFamily> 	families = req.getFamilies();
        Collection<Bot>			bots = new ArrayList<Bot>();
        Collection<Pod>			pods = new ArrayList<Pod>();
        
        for (BotFamily family : families) {
            if (family.getBot() != null) {
                bots.add (family.getBot());
            }

            for (Pod pod : family.getPods()) {
                // Base pods are left out of the selectable pods.
                if (pod.isBase() == false) {
                    pods.add (pod);
                }
            }
        }       

        _panel.setAllBots (bots);
        _panel.setAllPods(pods);

        // When editing, the existing filter fills the panel. A new filter starts with one
        // expression selector, and only if the panel has none yet.
        if (null != _oldFilter) {
            _panel.setDeviceFilter (_oldFilter);
        }
        else {
            if (_panel.getSelectorCount() == 0) {
                _panel.addExpressionSelector();            
                _panel.setAllRequiredEnabled(true);
                _panel.setAnyRequiredEnabled(true);
            }
        }

        pack();
        Dimension prefSize = getPreferredSize();
        // The height is doubled after pack so the expression area has room to grow. For example, a
        // preferred size of 400 by 300 becomes 400 by 600.
        setSize (prefSize.width, prefSize.height * 2);
        centerInFrame();

        // Calls the superclass directly, because this class's setVisible(true) would start the
        // request again.
        super.setVisible(true);
    }
    
    public void setIsNew(boolean isNew) {
        _isNew = isNew;
    }
    
    public DeviceFilter getDeviceFilter() {
        return _deviceFilter;
    }
    
    /**
     * OK is Implemented :
     * 
     * 1) Set Device filter
     * 2) Check if the dialog has a name.
     *          Yes - check if the name is a dup
     *				  No - throw up a warn dialog
     * 3) Check if the value expression is valid and if there are any null
     *    values that are enabled.
     * 4) Otherwise save the filter.
     */
    public void ok() {
        // The filter is read before validation so the duplicate check and the save both use the
        // same object.
        _deviceFilter = _panel.getDeviceFilter();
        
        // The checks run in order and stop at the first failure, so only one warning is shown per
        // OK press.
        if (_panel.getNameFieldValue().equals ("")) {
             AlertDialog.warn (FilterCreateDialog.this, 
                               NLS.tr ("nbc.filter.name.msg"));
        }
        else if (checkForNameDup(_deviceFilter.getName())) {
            AlertDialog.warn (FilterCreateDialog.this, 
                               NLS.tr ("nbc.filter.namedup.msg"));
        }
        else if (_panel.checkValueExpression(true) ||
                 _panel.checkNullEntries(true)) {
            // these functions have already generated dialogs, so we do nothing.
        }
        else {
            SaveFilterRequester req = new SaveFilterRequester(_host, _deviceFilter);
            new RequestJob(req, this, this).start();
        }
    }
    
    /**
     * Callback for Save Filter Request
     */
    private void handleRequest (RequestJob job, SaveFilterRequester req) {
        // The parent is updated only after the save request returns. super.ok() closes the dialog
        // last, so a failed or pending save keeps it open.
        if (_isNew) {
            _parent.newFilterCallback(_deviceFilter);
        }
        else {
            _parent.editFilterCallback(_deviceFilter, _oldFilter);
        }
        super.ok();
    }

    /**
     * Checks for Name Duplications.
     */
    private boolean checkForNameDup(String name) {
        boolean result = false;
        
        // Exact, case-sensitive match. When editing, the caller has already removed the filter's
        // own name, so keeping the name is not a duplicate.
        for (String aName : _names)
        {
            if (name.equals(aName))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
