/*
 * Lists a host's SNMP scan DDFs in a table. Rows come from the CrawlersDDFListRequester result
 * through handleSetRequest, or in mass config from load(CrawlersRequester). Both paths pick an
 * update host and call buildPanel, which fills the model with valid fetched DDFs plus those held
 * in _scanDDFList. The wizard button opens ScannerDDFUpdateWizard over all current DDFs. In update
 * mode the panel then reloads; otherwise the wizard's additions are kept locally. Removal sends a
 * DeleteRequester at once, or in mass config records the DDF for getDeletedDDFList; after dispose,
 * buildPanel and the wizard handler return early.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.request.CrawlersDDFListRequester;
import com.calvator.request.CrawlersRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScannerDDFTablePanel extends VariableTablePanel
{
    private NBButton _wizardButton;
    private Host _updateHost;
    /**
     * Passed to the wizard. When true the panel calls load() after the wizard closes; when false
     * the added DDFs are kept in _scanDDFList and shown as rows.
     */
    private  boolean _doUpdate;
    /**
     * DDFs added through the wizard that are not in the fetched list; buildPanel appends them
     * after the fetched rows, and dispose sets this to null.
     */
    private List _scanDDFList;
    /**
     * Created on the first mass-config removal of a DDF that came from the loaded list.
     */
    private List<NbSNMPScanDDF> _deletedScanDDFList;
    private boolean _isMassConfig;
    /**
     * Set only by load(CrawlersRequester); doRemove in mass config checks it to decide whether a
     * removed DDF must be reported as deleted.
     */
    private NbSNMPScanDDF[] _loadedScanDDF;
    public ScannerDDFTablePanel(Host host)
    {
        // Defaults to update mode on and mass config off.
        this(host, true, false);
    }

    public ScannerDDFTablePanel(Host host, boolean doUpdate, boolean isMassConfig)
    {
        super(host,
              NLS.getString("config.crawlers.ddf.title"),
              NLS.getString("config.crawlers.ddf.help"),
              "/com/calvator/plugins/config/images/crawlers.png"
        );
        _isMassConfig = isMassConfig;
        _wizardButton = new NBButton(NLS.getString("config.scanners.ddf.wizard"));
        _doUpdate = doUpdate;
        _scanDDFList = new ArrayList();

        EventInitializer.addEventListeners(this);
    }

    public VariableSetRequester getLoadRequester()
    {
        return new CrawlersDDFListRequester(getHost(), true);
    }

    protected void handleSetRequest(VariableSetRequester setReq)
    {
        CrawlersDDFListRequester req
            = (CrawlersDDFListRequester) setReq;

        NbSNMPScanDDF scanDDFs[] = req.getScanDDFs();
        NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();

        // The soft-upgrade settings give the update host when present; otherwise a fixed host is
        // used, and a MalformedURLException leaves _updateHost as it was (null on first load).
        if (softUpgrade != null)
            _updateHost = softUpgrade.getUpdateRootHost(false);
        else
            try
                {
                    _updateHost = HostUtils.createFromURL("updates.vendor.example", false);
                }
            catch (MalformedURLException e)
                {
                }

        buildPanel(scanDDFs);
    }
    //For mass config
    public void load(CrawlersRequester setReq)
    {
        CrawlersRequester req = setReq;
        NbSNMPScanDDF[] scanDDFs = req.getScanDDFs();
        _loadedScanDDF           = scanDDFs;
        NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();

        // Unlike handleSetRequest, this path resolves the fallback on port 80. It also clears the
        // locally added DDFs, so they are not carried over from an earlier load.
        if (softUpgrade != null)
            _updateHost = softUpgrade.getUpdateRootHost();
        else
            _updateHost = HostUtils.resolve("updates.vendor.example", 80, false);
        _scanDDFList.clear();

        buildPanel(scanDDFs);
    }

    /**
     * A row needs a non-blank name and ddfid; a DDF whose XML failed to parse (all fields null) or
     * whose name is "  " is left out.
     */
    private boolean isValidRow(ScanDDFTableRow row)
    {
        if(row.name == null)
            return(false);

        if(row.name.trim().length() == 0)
            return(false);

        if(row.ddfid == null)
            return(false);

        if(row.ddfid.trim().length() == 0)
            return(false);

        return(true);
    }

    private void buildPanel(NbSNMPScanDDF[] scanDDFs)
    {
		if(_scanDDFList == null)
			return;

        // The first call creates the model and table with the wizard button; later calls refill
        // the existing model in place.
        if (getModel() == null)
            {
                ScanDDFTableModel model = new ScanDDFTableModel(false);

                for (int i = 0; i < scanDDFs.length; i++)
                    {
                        // This row is used only for the check; a second row parsed from the same
                        // XML is what gets added.
                        ScanDDFTableRow row = new ScanDDFTableRow(scanDDFs[i]);
                        if(isValidRow(row))
                            model.add(new ScanDDFTableRow(scanDDFs[i]));
                    }
                for(int i = 0; i < _scanDDFList.size(); i++)
                    model.add(new ScanDDFTableRow((NbSNMPScanDDF) _scanDDFList.get(i)));

                buildTablePanel(model, 4, new NBButton[] { _wizardButton });
            }
        else
            {
                NBSortedTableModel model = getModel();
                // Auto-sort is off while the model is cleared and refilled, then turned back on
                // with one explicit sort.
                model.setAutoSort(false);
                model.clear();

                for (int i = 0; i < scanDDFs.length; i++)
                    {
                        ScanDDFTableRow row = new ScanDDFTableRow(scanDDFs[i]);
                        if(isValidRow(row))
                            model.add(new ScanDDFTableRow(scanDDFs[i]));
                    }
                for(int i = 0; i < _scanDDFList.size(); i++)
                    model.add(new ScanDDFTableRow((NbSNMPScanDDF) _scanDDFList.get(i)));

                model.setAutoSort(true);
                model.sort();
            }
        fireLoadEvent(true);
    }

    private void _wizardButton_actionPerformed(ActionEvent ev)
    {
		if(_scanDDFList == null)
			return;

        NBSortedTableModel model = getModel();
        // Table rows fill the array first, then _scanDDFList entries from offset model.size(); for
        // example, 3 rows and 2 added DDFs use indices 0 to 2 and 3 to 4.
        NbSNMPScanDDF scanDDFs[] = new NbSNMPScanDDF[model.size() + _scanDDFList.size()];
        ScanDDFTableRow row = null;

        for(int i = 0; i < model.size(); i++)
            {
                ScanDDFTableRow value = (ScanDDFTableRow) model.get(i);
                scanDDFs[i] = value.nbScanDDF;
            }
        for(int i = 0; i < _scanDDFList.size(); i++)
            scanDDFs[model.size() + i] = (NbSNMPScanDDF) _scanDDFList.get(i);

        ScannerDDFUpdateWizard wizard =
            new ScannerDDFUpdateWizard(GuiUtils.findParentDialog(this), getHost(), scanDDFs, _updateHost, _doUpdate);
        wizard.setVisible(true);

        if (wizard.isCancelled())
            return;

        if (_doUpdate)
            load();
        else
        {
			ArrayList newScanDDFs = wizard.getAddedDDF();

			for(int i = 0; i < newScanDDFs.size(); i++)
			{
				NbSNMPScanDDF d = (NbSNMPScanDDF) newScanDDFs.get(i);
				// Each added DDF gets the crawler class path and an id built from its DDF id; for
				// example, ddf id "x1" gives "nbSNMPScanDDF_x1". Invalid rows are skipped before
				// the id is set.
				d.setClassPath("/nbCrawlerConfig/nbSNMPScanDDF");
				row = new ScanDDFTableRow(d);
				if(!isValidRow(row))
					continue;
				row.nbScanDDF.setId("nbSNMPScanDDF_" + row.scanDDF.getDDFId());

				// A DDF already in _scanDDFList is not added again, and a row is added only if no
				// existing row's nbScanDDF equals it.
				if(!_scanDDFList.contains(newScanDDFs.get(i)))
					_scanDDFList.add(d);

				boolean found = false;
				for(int j = 0; j < model.size(); j++)
				{
					if(((ScanDDFTableRow) model.get(j)).nbScanDDF.equals(row.nbScanDDF))
					{
						found = true;
						break;
					}
				}
				if(!found)
					model.add(row);
			}
        }
    }

    protected void doRemove(int row, Object selected)
    {
        int rc
            = AlertDialog.remove(this, NLS.getString("config.crawlers.ddf.remove.msg"));

        // Only a return of 1 from the remove dialog goes ahead.
        if (rc == 1)
            {
                NbSNMPScanDDF scanDDF = ((ScanDDFTableRow) selected).nbScanDDF;
                // In mass config the DDF is dropped from the local list. It is recorded as deleted
                // only if its id matches a loaded DDF, so a DDF that was only added through the
                // wizard is simply forgotten.
                if(_isMassConfig)
                {
                    _scanDDFList.remove(scanDDF);
                    for (int index = 0; index < _loadedScanDDF.length; index++)
                    {
                        if(_loadedScanDDF[index].getId().equals(scanDDF.getId()))
                        {
                            if(null == _deletedScanDDFList)
                                _deletedScanDDFList = new ArrayList<NbSNMPScanDDF>();
                            _deletedScanDDFList.add(scanDDF);
                            break;
                        }
                    }
                }
                else
                {
                    // Outside mass config the deletion is sent to the host right away; in both
                    // cases the row then leaves the table.
                    DeleteRequester req = new DeleteRequester(getHost());
                    req.add(scanDDF);
                    runRequest(req);
                }
                removeSelectedObjects();
            }
    }

    protected void doSelection(int row, Object selected)
    {
        if (selected != null)
            {
                // The remove button follows the selected row's canRemove flag.
                setRemoveEnabled(((ScanDDFTableRow) selected).canRemove.booleanValue());
            }
    }

    public List getDDFList()
    {
        // Returns the live list, not a copy, and null after dispose.
        return _scanDDFList;
    }

    public List getDeletedDDFList()
    {
        // Never returns null; gives an empty list when nothing has been recorded as deleted.
        return null != _deletedScanDDFList ? (List)_deletedScanDDFList : Collections.EMPTY_LIST;
    }

    public void dispose()
    {
        super.dispose();
        _wizardButton = null;
        _updateHost = null;
        _scanDDFList = null;
        _deletedScanDDFList = null;
        _loadedScanDDF = null;
    }
}
