/*
 * Opens a modal dialog that lists every known appliance except the one selected in the address
 * bar, and removes the entries the user confirms. The dialog works on the application's shared
 * botz model, so a removal changes that list directly and also deletes the appliance's preference
 * entry. The selected appliance is matched by host name, both when the list is built and again
 * during removal, so it is never removed.
 */
package com.calvator.gui.av;

import com.calvator.gui.NBApp;
import com.calvator.nls.NLS;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * RemoveBotzAction brings up the remove botz dialog when its actionPerformed()
 * method is called.
 */
class RemoveBotzAction
    extends AbstractAction
{
    /**
     * Supplies the parent frame for the dialog and the currently selected appliance.
     */
    private AddressBar _addressBar;

    /**
     * Construct a new instance.
     */
    public RemoveBotzAction(AddressBar addressBar)
    {
        super(NLS.getString("av.removeAppliance"));
        _addressBar = addressBar;
    }

    /**
     * Brings up the remove botz dialog.
     */
    public void actionPerformed(ActionEvent ev)
    {
        RemoveBotzDialog dialog = new RemoveBotzDialog(
            GuiUtils.findParentFrame(_addressBar), _addressBar);
        dialog.setVisible(true);
    }
    
    private static class RemoveBotzDialog
        extends NBDialog
    {
        private NBList          _list;
        private NBListModel     _model;
        private AddressBar      _addressBar;
    
        /**
         * Construct a new instance.
         */
        public RemoveBotzDialog(Frame owner, AddressBar address)
        {
            super(owner, NLS.getString("av.removeBotzDialog.title"), true);

            setHelpVisible(false);
        
            AVApp app = (AVApp)NBApp.getInstance();
            _model = app.getBotz();
            _addressBar = address;
            ArrayList<AVBotz> list = new ArrayList<AVBotz>();
            // Builds a separate list of every appliance whose host name differs from the selected
            // one.
            ListIterator i = _model.listIterator();
            AVBotz bot = address.getSelectedBotz();
            while (i.hasNext())
            {
                AVBotz listbot = (AVBotz)i.next();
                if (!listbot.getHostName().equals(bot.getHostName()))
                    list.add(listbot);
            }
            // If nothing else remains, the full shared model is shown, selected appliance
            // included; remove() still skips it.
            if (list.size() > 0)
                _list = new NBList(new NBListModel(list));
            else
                _list = new NBList(_model);

            getContentPane().add(
                new JLabel(NLS.getString("av.removeBotzDialog.label")), "North");
            getContentPane().add(new JScrollPane(_list));
            pack();
            centerInFrame();
        }
    
        /**
         * Removes the selected AVBotz instances from the AppliancePanel.
         */
        public void ok()
        {
            // With nothing selected, the dialog closes without asking.
            if (_list.getSelectedIndex() != -1)
            {
                int rc = AlertDialog.remove(
                           this, NLS.getString("av.removeBotzDialog.confirm"));
                // Any answer other than yes keeps the dialog open and removes nothing.
                if (rc != AlertDialog.YES_OPTION)
                    return;
                remove();
            }
            super.ok();
        }
        
        /**
         * Removes the selected AVBotz instances. First we remove them from the
         * AppliancePanel, then we remove them from Preferences.
         */
        private void remove()
        {
            Object[] values = _list.getSelectedValues();
            Preferences prefs = NBApp.getPreferences();
            
            AVBotz currentbot = _addressBar.getSelectedBotz();
            
            for (int i = 0; i < values.length; i++)
            {
                AVBotz bot = (AVBotz)values[i];
                // Repeats the host-name check because the fallback list can contain the selected
                // appliance.
                if (!bot.getHostName().equals(currentbot.getHostName()))
                {          
                    _model.remove(bot);
                    // Removing the preference key keeps the appliance from being stored again
                    // under its preference entry.
                    prefs.remove(bot.getPreferenceKey());
                }
                
            }
        }
    }

}
