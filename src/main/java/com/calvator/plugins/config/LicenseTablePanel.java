/*
 * Shows a device's licensable functions in a table, with each one's license state and, when the
 * functions use key slots, the key text and upgrade-protection end date. A load through
 * LicenseListRequester ends in handleSetRequest, which stores the device's keys, rebuilds the
 * table model and clears pending changes. On a single device, edits open LicenseEditPanel and
 * removals send a DeleteRequester. Removing a function that needs a reboot starts a
 * BotzRebootMonitor, which reloads through botzRebootComplete. After setIsMassConfig, edits and
 * removals are only buffered in _addedKeys and _removedKeys, and getWriteRequester turns them into
 * one LicenseListWriteRequester per target host.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.TimeUtils;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableTablePanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLicenseKey;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LicenseListRequester;
import com.calvator.request.LicenseListWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.LicenseKey;
import com.calvator.util.LicenseKeyInvalidException;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public class LicenseTablePanel
    extends VariableTablePanel
    implements BotzRebootMonitor.Listener, MassConfigPanel
{
    /**
     * Set only by setIsMassConfig. When true, edits and removals are buffered instead of written,
     * and loaded functions are cloned so that marking them licensed or unlicensed leaves the
     * requester's objects untouched.
     */
    private boolean _isMassConfig = false;
    private static final String title = NLS.getString("config.license");
    private static final String[] columnNames = { NLS.getString("config.license.functions") };

    /**
     * Keys from the last load. The same array is handed to LicenseTableModel, and doEdit, doRemove
     * and the copy handler search it.
     */
    private NbLicenseKey[] _keys;
    private NBButton _copyButton;

    /**
     * Pending mass-config changes, emptied on every load and read only by getWriteRequester. A key
     * removed after being added is taken out of _addedKeys, so it ends up only in _removedKeys.
     */
    private ArrayList _addedKeys = new ArrayList();
    private ArrayList _removedKeys = new ArrayList();

    /**
     * The frame is ignored; the panel starts with no host and no version.
     */
    public LicenseTablePanel(Frame fram) 
    {

        this((Host)null, (NBVersion)null);

    }

    public LicenseTablePanel(Host host)
    {
        this(host, (NBVersion)null);

    }

    public LicenseTablePanel(Host host, NBVersion nbVers)
    {
        super(host, 
              NLS.getString("config.license"), 
              NLS.getString("config.license.help"),
              "/com/calvator/plugins/config/images/license.png");
    }

    /**
     * getGetRequester casts this requester to MassConfigSetRequester for mass-config loads.
     */
    public VariableSetRequester getLoadRequester()
    {
        return new LicenseListRequester(getHost());
    }

    /**
     * A licensed function that no loaded key claims through isKey is licensed by another
     * function's key. The user is told to remove that source key instead, and nothing is edited.
     */
    protected void doEdit(int row, Object selected)
    {
        NbLicensableFunc func = (NbLicensableFunc)selected;
        if (func.isLicensed())
        {
            NbLicenseKey key = null;            
            for (int i = 0; i < _keys.length; i++) 
            {
                if (_keys[i].isKey(func)) 
                {
                    key = _keys[i];
                    break;
                }
            }

            // The source name defaults to "Upgrade Protection". It is replaced by the name of the
            // row whose functionality matches the key text that func.isLicenseKey finds; an
            // unparsable key keeps the default.
            if (key == null) 
            {
                String srcKeyName = "Upgrade Protection", licKeyString = getLicenseKeyText(func, _keys);

                try 
                {
                    LicenseKey testKey = new LicenseKey(licKeyString);
                    int funcIdx = testKey.getFunctionality();

                    for (int k=0; k<getModel().getRowCount(); k++) 
                    {
                        NbLicensableFunc thisFunc = (NbLicensableFunc)getModel().get(k);
                        if (thisFunc.getFunctionality() == funcIdx) 
                        {
                            srcKeyName = thisFunc.toString();
                            break;
                        }
                    }
                } catch (LicenseKeyInvalidException e) {}
                String linkKeyName = func.toString();

                AlertDialog.info(this,
                        NLS.getString("config.license.info.cantupdateKey.removeSrcKeyInfo", linkKeyName, srcKeyName),
                        NLS.getString("config.license.info.cantupdateKey.removeSrcKeyMsg", linkKeyName, srcKeyName)
                );
                return;
            }

            // A single device is written from the edit dialog and reloaded on OK; in mass config
            // the key is only checked and buffered.
            if (!_isMassConfig)
            {
                LicenseEditPanel panel = 
                    new LicenseEditPanel(getHost(), func, getLicenseKey(func, _keys), _keys);
                VariableEditDialog dialog = 
                    new VariableEditDialog(GuiUtils.findParentDialog(this), panel);
                dialog.setVisible(true);
                if (dialog.isOk())
                    load();
            }
            else
                addOrEditLicenseKey(func);
        } // isLicensed
        else
        {
            // With no key yet, the edit panel gets neither a key nor the key list, so this path
            // adds a license.
            if (!_isMassConfig)
            {
                LicenseEditPanel panel = 
                    new LicenseEditPanel(getHost(), func, null, null);
                VariableEditDialog dialog = 
                    new VariableEditDialog(GuiUtils.findParentDialog(this), panel);
                dialog.setVisible(true);
                if (dialog.isOk())
                    load();
            }
            else
                addOrEditLicenseKey(func);
        }
    }

    /**
     * The dialog shows itself while being constructed, so isOk can be read as soon as the
     * constructor returns. A key is buffered only if it parses, belongs to this row's
     * functionality and passes the check for its type; any failure shows one error and leaves the
     * row unchanged.
     */
    private void addOrEditLicenseKey(NbLicensableFunc func)
    {
        MassConfigLicenseEditDialog dialog = new MassConfigLicenseEditDialog(
                GuiUtils.findParentDialog(this), func, getHost());
        if (dialog.isOk())
        {
            try
            {
                boolean goodKey = true;
                String key = dialog.getLicenseKey();
                LicenseKey keyCheck = new LicenseKey(key);
                if (keyCheck.getFunctionality() == func.getFunctionality())
                {
                    // type 0: key bound to the device's MAC address
                    if (keyCheck.getType() == 0)
                    {
                        // The bot id loses a leading "B" or "b" and must then equal the key's MAC
                        // from its seventh character on, compared case-sensitively; for example,
                        // id "Bxyz" is compared as "xyz".
                        String botMac = getHost().getBotId();
                        String keyMac = keyCheck.getMAC().substring(6);
                        if (botMac.startsWith("B") || botMac.startsWith("b"))
                        {
                            botMac = botMac.substring(1);
                        }
                        if (!botMac.equals(keyMac))
                        {
                            goodKey = false;
                            AlertDialog.error(this, 
                                    NLS.getString("config.license.error.badMac"));
                        }
                    }
                    // type 1: key with an expiration date
                    else if (keyCheck.getType() == 1)
                    {
                        Date today = new Date();
                        // A key whose expiration is now or earlier is rejected; a later date
                        // passes.
                        if (keyCheck.getExpirationDate().compareTo(today) <=0)
                        {
                            goodKey = false;
                            AlertDialog.error(this, 
                                    NLS.getString("config.license.error.expired"));
                        }
                    }
                    else if (keyCheck.getType() == 2) {}
                    // Type 2 keys and any other type reach this point with no further check.
                    if (goodKey)
                    {
                        // The key is only buffered, and the row is marked licensed so the table
                        // shows it at once. Nothing reaches a device until getWriteRequester.
                        NbLicenseKey licenseKey = new NbLicenseKey(key);
                        _addedKeys.add(licenseKey);
                        func.setIsLicensed(true);
                        getModel().fireTableDataChanged();
                    }
                }
                else
                {
                    AlertDialog.error(this, 
                            NLS.getString("config.license.error.funcmismatch"));
                }
            }
            catch (LicenseKeyInvalidException le)
            {
                AlertDialog.error(this, 
                    NLS.getString("config.license.error.badKey"));
            }
        }

    }

    /**
     * Adding is done by editing an unlicensed row, so there is no separate add action.
     */
    protected void doAdd() {}

    protected void doRemove(int row, Object selected)
    {
        NbLicensableFunc func = (NbLicensableFunc)selected;
        NbLicenseKey key = null;

        for (int i = 0; i < _keys.length; i++) 
        {
            if (_keys[i].isKey(func)) 
            {
                key = _keys[i];
                break;
            }
        }

        // As in doEdit, a function licensed through another function's key can't be removed here,
        // and the message names that source key.
        if (key == null) 
        {
            String srcKeyName = "Upgrade Protection", licKeyString = getLicenseKeyText(func, _keys);

            try 
            {
                LicenseKey testKey = new LicenseKey(licKeyString);
                int funcIdx = testKey.getFunctionality();

                for (int k=0; k<getModel().getRowCount(); k++) 
                {
                    NbLicensableFunc thisFunc = (NbLicensableFunc)getModel().get(k);
                    if (thisFunc.getFunctionality() == funcIdx) 
                    {
                        srcKeyName = thisFunc.toString();
                        break;
                    }
                }
            } catch (LicenseKeyInvalidException e) {}
            String linkKeyName = func.toString();

            AlertDialog.info(this,
                    NLS.getString("config.license.info.cantdeleteKey.removeSrcKeyInfo", linkKeyName, srcKeyName),
                    NLS.getString("config.license.info.cantdeleteKey.removeSrcKeyMsg", linkKeyName, srcKeyName)
            );
            return;
        }

        String msg = func.isNeedReboot() ?
                NLS.getString("config.license.removeReboot", func.toString()) :
                NLS.getString("config.license.remove", func.toString());

        // The removal goes ahead only when the confirmation returns 1. For functions that need a
        // reboot, a reboot warning is added to the dialog.
        int rc = AlertDialog.remove(this, 
                                    NLS.getString("config.license.remove.msg", func.toString()), 
                                    (func.isNeedReboot() 
                                         ? NLS.getString("config.license.remove.reboot") 
                                         : null));
        if (rc == 1)
        {
            if (!_isMassConfig)
            {
                // The result arrives in handleWriteRequest, which starts the reboot monitor or
                // reloads.
                runRequest(new DeleteRequester(getHost(), key));
            }
            else
            {
                // Mass config marks the row unlicensed at once and records the key for removal. It
                // also drops the first pending add with the same key text, so the writer doesn't
                // get both an add and a remove for it.
                func.setIsLicensed(false);
                getModel().fireTableDataChanged();

                if (key!=null)
                {
                    _removedKeys.add(key);

                    for (int cnt=0;cnt<_addedKeys.size();cnt++)
                    {
                        NbLicenseKey addedKey = (NbLicenseKey) _addedKeys.get(cnt);

                        if (addedKey.getStringValue().equals(key.getStringValue()))
                        {
                            _addedKeys.remove(addedKey);
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * The copy button exists only for key-slot functions; with plain functions this does nothing.
     */
    protected void doSelection(int row, Object selected)
    {
        if (_copyButton != null)
        {
            _copyButton.setEnabled(selected != null);
        }
    }

    /**
     * Every row can be edited, but only licensed rows can be removed.
     */
    protected boolean isEditable(Object obj)
    {
        NbLicensableFunc func = (NbLicensableFunc)obj;
        return func != null;
    }

    protected boolean isRemovable(Object obj)
    {
        NbLicensableFunc func = (NbLicensableFunc)obj;
        return (func != null) && func.isLicensed();
    }

    /**
     * Each load replaces the table model, so the columns follow the latest data. In mass config
     * each function is copied through cloneVariable, and a failed copy puts null in the list.
     */
    protected void handleSetRequest(VariableSetRequester req)
    {
        _keys = (NbLicenseKey[])req.getVariableArray(NbLicenseKey.class);
        List licensables = req.getVariableList(NbLicensableFunc.class);

        if (_isMassConfig)
        {
            ArrayList newList = new ArrayList();

            for (int cnt=0;cnt<licensables.size();cnt++)
            {
                NbLicensableFunc func = (NbLicensableFunc) licensables.get(cnt);
                newList.add(cloneVariable(func));
            }

            licensables = newList;
        }

        // The first function decides for the whole table whether the key and expiration columns
        // and the copy button appear; an empty list gives the two-column form.
        boolean isLicenseKeySlot = false;
        if (licensables.size() > 0) 
        {
            NbLicensableFunc func = (NbLicensableFunc)licensables.get(0);
            isLicenseKeySlot = func.isLicenseKeySlot();
        }

        if (isLicenseKeySlot) 
        {
            _copyButton = new NBButton(NLS.getString("config.license.copy"));
            _copyButton.setEnabled(false);
            EventInitializer.addEventListeners(this);
        } 
        else 
        {
            _copyButton = null;
        }
        // The button array holds null when there is no copy button.
        buildTablePanel(new LicenseTableModel(_keys, isLicenseKeySlot), 6, new NBButton[] { _copyButton });
        getModel().setList(licensables);
        getTable().setColumnWidthPercentages(new float[] { 0.4F, 0.15F, 0.25F, 0.2F });

        // Pending mass-config changes are dropped because the table now shows the freshly loaded
        // state.
        _removedKeys.clear();
        _addedKeys.clear();
        fireLoadEvent(true);
    }

    /**
     * After a delete, a selected function that needs a reboot starts a reboot monitor, whose
     * completion reloads the table. With no selection the table reloads at once. Other write
     * results go to the superclass.
     */
    protected void handleWriteRequest(VariableWriteRequester req)
    {
        if ((req instanceof DeleteRequester))
        {
            NbLicensableFunc func = (NbLicensableFunc)getSelectedObject();
            if (func != null)
            {
                if (func.isNeedReboot()) {
                    BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentDialog(this), getHost());
                    monitor.setListener(this);
                    monitor.start();
                }
            }
            else
            {
                load();
            }
        }
        else
            super.handleWriteRequest(req);
    }

    /**
     * Returns the first key accepted by func.isLicenseKey, or null. This test differs from the
     * NbLicenseKey.isKey test used by doEdit and doRemove; when isKey finds nothing, those methods
     * still fetch the source key's text through getLicenseKeyText.
     */
    private static NbLicenseKey getLicenseKey(NbLicensableFunc func, NbLicenseKey[] keys)
    {
        for (int i=0; i<keys.length; i++) {
            if (func.isLicenseKey(keys[i])) {
                return keys[i];
            }
        }
        return null;
    }

    /**
     * Same search as getLicenseKey, but it returns the key text, or "" when no key matches. The
     * key column then shows that value, and the copy button copies it.
     */
    private static String getLicenseKeyText(NbLicensableFunc func, NbLicenseKey[] keys)
    {
        for (int i=0; i<keys.length; i++) {
            if (func.isLicenseKey(keys[i])) {
                return keys[i].getStringValue();
            }
        }
        return "";
    }

    /**
     * The feature list is refreshed in every case; the table reloads only when the monitor was not
     * closed.
     */
    public void botzRebootComplete(Host host, boolean closed)
    {
        AVApp.refreshFeatureList(host);
        if (!closed)
            load();
    }

    /**
     * Copies the selected function's key text, or "" if it has none, to the system clipboard.
     */
    private void _copyButton_actionPerformed(ActionEvent ev)
    {
        NbLicensableFunc func = (NbLicensableFunc)getSelectedObject();
        if (func != null)
        {
            Clipboard cb = getToolkit().getSystemClipboard();
            cb.setContents(new StringSelection(getLicenseKeyText(func, _keys)), null);
        }
    }

    /**
     * Holds the key array given at load time. handleSetRequest builds a new model on each load, so
     * this array always matches _keys.
     */
    private static class LicenseTableModel extends NBTableModel
    {
        private NbLicenseKey[] _keys;

        public LicenseTableModel(NbLicenseKey[] keys, boolean showKey)
        {
            super(showKey ? new String[] { 
                NLS.getString("config.license.name"), 
                NLS.getString("config.license.isLicensed"), 
                NLS.getString("config.license.key"),
                NLS.getString("config.license.expiration")}
             : new String[] { 
                 NLS.getString("config.license.name"), 
                 NLS.getString("config.license.isLicensed")});

            _keys = keys;
        }

        /**
         * Column 3 is filled only for licensed functions. A key for this functionality shows its
         * upgrade-protection end date, or the no-expire text when it has none, and a key for
         * another functionality also shows no-expire. Any exception while parsing leaves the cell
         * blank, as do column numbers outside 0 to 3.
         */
        public Object getValueAt(int row, int col)
        {
            NbLicensableFunc func = (NbLicensableFunc)get(row);
            String value = "";
            switch (col)
            {
                case 0:
                    value = func.toString();
                    break;

                case 1:
                    value = func.isLicensed() ? NLS.getString("generic.yes") : NLS.getString("generic.no");
                    break;

                case 2:
                    value = getLicenseKeyText(func, _keys);
                    break;
                case 3:
                    if (func.isLicensed())
                    {
                        try
                        {
                            LicenseKey key = new LicenseKey(
                                    getLicenseKeyText(func, _keys));

                            int keyFunc = key.getFunctionality();
                            if (keyFunc == func.getFunctionality())
                            {

                                Date upgradeDate = key.getUpgradeProtectEndDate();

                                if (upgradeDate== null)
                                    value = NLS.getString("nbc.license.no_expire");
                                else
                                    value = TimeUtils.date(upgradeDate);
                            }
                            else
                                value = NLS.getString("nbc.license.no_expire");
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;

            }
            return value;
        }
    }

    /**
     * The mass-config hooks for adding, testing, deleting and server setup all return false, null
     * or nothing, so changes flow only through getWriteRequester.
     */
    public MassConfigDataContainer[] addAction(int tab,
                                               Host[] servers,
                                               int port1,
                                               int port2)
    {
        return null;
    }

    public boolean canAdd()
    {
        return false;
    }

    public boolean canTest()
    {
        return false;
    }

    public boolean canBeSetToServer(int tabIndex)
    {
        return false;
    }

    public boolean canDelete()
    {
        return false;
    }

    public void clearData()
    {

    }

    public boolean deleteAction(int tab,
                                Object target)
    {
        return false;
    }

    public void testAction(int tab,
                           Object target)
    {

    }

    public String[] getColumnNamesForTab(int tab)
    {
        return columnNames;
    }

    public String getDialogTitle()
    {
        return title;
    }

    /**
     * Reuses the load requester, pointed at the given server.
     */
    public MassConfigSetRequester getGetRequester(Host server,
                                                  Object data,
                                                  int tab)
    {
        MassConfigSetRequester requester = (MassConfigSetRequester)getLoadRequester();
        requester.setHost(server);
        return requester;
    }

    public int getNumPanels()
    {
        return 1;
    }

    /**
     * The panel is its own single tab.
     */
    public JPanel getPanelForTab(int tab)
    {
        return this;
    }

    public Class getSetRequester(int tab)
    {
        return LicenseListWriteRequester.class;
    }

    public ArrayList getTabTitles()
    {
        return null;
    }

    /**
     * Builds a writer for the target host from the pending lists, so every host gets the same adds
     * and removes. Each key is paired with the first row that isKey accepts, or with null. Returns
     * null when both lists are empty; for example, one pending add and no removals yields a writer
     * with a single addLicenseKey call.
     */
    public MassConfigWriteRequester getWriteRequester(int tab,
                                                      MassConfigDataContainer data)
    {
        Host target = data.getHost();
        LicenseListWriteRequester writer = new LicenseListWriteRequester(target);
        boolean doWrite = false;

        for (int key=0;key<_addedKeys.size();key++)
        {
            NbLicenseKey loadLic = (NbLicenseKey) _addedKeys.get(key);
            List funcs = getModel().subList(0,getModel().size());
            NbLicensableFunc licFunc = null;

            for (int func=0;func<funcs.size();func++)
            {
                NbLicensableFunc testFunc = (NbLicensableFunc) funcs.get(func);

                if (loadLic.isKey(testFunc))
                {
                    licFunc = testFunc;
                    break;
                }
            }

            doWrite = true;
            writer.addLicenseKey(loadLic,licFunc);
        }

        for (int key=0;key<_removedKeys.size();key++)
        {
            NbLicenseKey delLic = (NbLicenseKey) _removedKeys.get(key);
            List funcs = getModel().subList(0,getModel().size());

            NbLicensableFunc licFunc = null;

            for (int func=0;func<funcs.size();func++)
            {
                NbLicensableFunc testFunc = (NbLicensableFunc) funcs.get(func);

                if (delLic.isKey(testFunc))
                {
                    licFunc = testFunc;
                    break;
                }
            }
            doWrite = true;
            writer.removeLicenseKey(delLic,licFunc);
        }

        return doWrite ? writer : null;
    }

    public boolean isPanelOk()
    {
        return true;
    }

    public void pack()
    {

    }

    /**
     * Makes a deep copy by encoding the variable to XML and decoding it back; returns null if that
     * throws IOException.
     */
    private Variable cloneVariable(Variable old)
    {
        Variable newVar = null;

        try {
            newVar = (Variable)Decoder.staticFromXml
            (Encoder.staticToXml(old));
        }
        catch (IOException e){}

        return newVar;
    }

    /**
     * Called when a mass-config load ends. The request is handled as a finished load, and the
     * panel then takes the request's host.
     */
    public void requestFinished(Requester req,
                                Throwable exception,
                                boolean succeeded)
    {
        handleSetRequest((VariableSetRequester)req);
        setHost(req.getHost());
    }

    public void setIsMassConfig()
    {
        _isMassConfig = true;
    }

    public void setNumTargets(int numTargets)
    {
    }

    public void setPanelEnabled(boolean enabled)
    {

    }

    /**
     * The sample host becomes the panel's host, so the next load reads that device.
     */
    public void setSampleHost(Host bot)
    {
        setHost(bot);
    }

    public void setToServer(Host[] server,
                            int port1,
                            int port2)
    {

    }

    /**
     * Hands the device selection straight back to the dialog and reports that setup is complete.
     */
    public void setupPanels(Collection<Device> devices,
                            MassConfigDialog dialog)
    {
        dialog.panelSetupComplete
           (dialog.getSelectedDevices
               (this,devices,true,false),true);
    }

    public boolean supportsMassConfig()
    {
        return false;
    }

    public void setMassConfigDialog(MassConfigDialog d) {}

    /**
     * Gives the same answer as supportsMassConfig for every tab.
     */
    public boolean tabSupportsMassConfig(int tab)
    {
        return supportsMassConfig();
    }

    public boolean supportsServerBot()
    {
        return false;
    }

    public void setPostOnlyMode(boolean postOnly) {}

    public String getPanelKey()
    {
        return "nbc.config.license";
    }

    /**
     * Formats the number as twelve uppercase hex digits, padded on the left with zeros; for
     * example, 0xabc gives "000000000ABC". Longer hex strings keep only their first twelve digits,
     * and no separators are added.
     */
    public static String macToString(long macNum)
    {
        String hex = Long.toHexString(macNum);
        StringBuffer buf = new StringBuffer(17);
        int j = 0;
        for(int i = 0; i < 12; i++)
        {
            if(i < 12 - hex.length())
                buf.append('0');
            else
                buf.append(Character.toUpperCase(hex.charAt(j++)));
        }

        return buf.toString();
    }
}
