/*
 * Lists the crawler DDFs known to a host in a sortable table, with a wizard button and row
 * removal. Rows come either from the requester returned by getLoadRequester, through
 * handleSetRequest, or from load with a CrawlersRequester; both set the update host and pass the
 * DDFs to buildPanel. Device rows are followed by the pending in-memory additions in _ddfList.
 * When _doUpdate is false, wizard results are collected in _ddfList instead of being written. In
 * mass-config mode, removals are recorded for getDeletedDDFList instead of being sent to the
 * device.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledDDF;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Represents the table displaying all of the crawler DDFs.
  */
public class CrawlersDDFTablePanel extends VariableTablePanel {
	private NBButton _wizardButton;
	private Host _updateHost;
	private boolean _doUpdate; // if true, write to device, otherwise write to memory
	/**
	 * DDFs added through the wizard while _doUpdate is false; they are added as rows after the
	 * device rows and are exposed by getDDFList.
	 */
	private List _ddfList;
	/**
	 * Stays null until the first mass-config removal of a DDF whose id matches an entry in
	 * _loadedDDF.
	 */
	private List<NbCrawledDDF> _deletedDDFList;
	private boolean _isMassConfig;
	/**
	 * Only load(CrawlersRequester) sets this; doRemove compares removed ids against it in
	 * mass-config mode.
	 */
	private NbCrawledDDF[] _loadedDDF;
    private boolean _isDevScanner;


	/**
	 * Defaults to writing to the device, not mass-config, and crawler wording rather than scanner
	 * wording.
	 */
	public CrawlersDDFTablePanel(Host host) {
		this(host, true, false);
	}

	public CrawlersDDFTablePanel(Host host, boolean doUpdate, boolean isMassConfig) {
        this(host, doUpdate, isMassConfig, false);
    }

    public CrawlersDDFTablePanel(Host host, boolean doUpdate, boolean isMassConfig, boolean isDevScanner) {
        super(host,
                NLS.getString("config.crawlers.ddf.title"),
                NLS.getString("config.crawlers.ddf.help"),
                "/com/calvator/plugins/config/images/crawlers.png");

        _isMassConfig = isMassConfig;
		// The button label follows the scanner flag, as the wizard title does.
		_wizardButton = new NBButton(isDevScanner ? NLS.getString("config.scanners.ddf.wizard")
                                                  : NLS.getString("config.crawlers.ddf.wizard"));
		_doUpdate = doUpdate;
		_ddfList = new ArrayList();
        _isDevScanner = isDevScanner;
		// Registers this panel's listener methods; nothing else in this class calls the private
		// _wizardButton_actionPerformed handler.
		EventInitializer.addEventListeners(this);
    }

	/** Return proper requester to load this object from a device */
	public VariableSetRequester getLoadRequester()
		{ return (new CrawlersDDFListRequester(getHost(), false)); }

	/** Handle a request upon its successful completion
	  * @param setReq Requester that was used.
	  */
	protected void handleSetRequest(VariableSetRequester setReq) {
		CrawlersDDFListRequester req = (CrawlersDDFListRequester) setReq;
		NbCrawledDDF[] ddfs = req.getDDFs();
		NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();

		// Without soft-upgrade data, the wizard's web source falls back to a fixed host on port
		// 80.
		if(softUpgrade != null)
			_updateHost = softUpgrade.getUpdateRootHost();
		else
			_updateHost = HostUtils.resolve("download.example",80,false);

		buildPanel(ddfs);
	}

	public void load( CrawlersRequester setReq )
	{
		CrawlersRequester req = setReq;
		NbCrawledDDF[] ddfs = req.getDDFs();
		_loadedDDF = ddfs;
		NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();

		if(softUpgrade != null)
			_updateHost = softUpgrade.getUpdateRootHost();
		else
			_updateHost = HostUtils.resolve("download.example",80,false);

		// Unlike handleSetRequest, load first drops pending in-memory additions, so the rebuilt
		// table holds only the requester's DDFs.
		_ddfList.clear();
		buildPanel(ddfs);
	}

	private void buildPanel(NbCrawledDDF[] ddfs) {
		// The first load creates the model and the table with the wizard button; later loads
		// refill the existing model in place.
		if (getModel() == null) {
			DDFTableModel model = new DDFTableModel(false);
			for (int i = 0; i < ddfs.length; i++)
				model.add(new DDFTableRow(ddfs[i]));
			for (int i = 0; i < _ddfList.size(); i++)
				model.add(new DDFTableRow((NbCrawledDDF) _ddfList.get(i)));
			buildTablePanel(model, 4, new NBButton[] {_wizardButton});
		} else {
			NBSortedTableModel model = getModel();
			// With auto-sort off, each add skips re-sorting; the single sort at the end orders all
			// rows.
			model.setAutoSort(false); // sort when done
			model.clear();
			for (int i = 0; i < ddfs.length; i++)
				model.add(new DDFTableRow(ddfs[i]));
			for (int i = 0; i < _ddfList.size(); i++)
				model.add(new DDFTableRow((NbCrawledDDF)_ddfList.get(i)));
			model.setAutoSort(true);
			model.sort();
		}
			
		// fire load event
		fireLoadEvent(true);
	}

	private void _wizardButton_actionPerformed(ActionEvent ev) {
		NBSortedTableModel model = getModel();
		// The wizard receives every row in the table plus each pending addition, and compares them
		// with the DDFs it finds.
		NbCrawledDDF[] ddfs = new NbCrawledDDF[model.size() + _ddfList.size()];
		for (int i = 0; i < model.size(); i++) {
			DDFTableRow value = (DDFTableRow) model.get(i);
			ddfs[i] = value.ddf;
		}
		for(int i=0; i<_ddfList.size(); i++)
			ddfs[model.size() + i] = (NbCrawledDDF) _ddfList.get(i);
		CrawlersDDFUpdateWizard wizard = new CrawlersDDFUpdateWizard(
						GuiUtils.findParentDialog(this), getHost(),
						ddfs, _updateHost, _doUpdate, _isDevScanner);
		wizard.setVisible(true);
		// A wizard closed without committing changes, including a finish with empty pages, leaves
		// the table untouched.
		if (!wizard.isCancelled())
			if (_doUpdate) load(); // reload from the device
			else {
				// update ddf list with newly added ddf
				ArrayList newDDFs = wizard.getAddedDDF();
				// Pending additions are deduplicated with equals, so running the wizard twice with
				// the same DDF stores it once.
				for (int i = 0; i < newDDFs.size(); i++)
					if (!_ddfList.contains(newDDFs.get(i)))
						_ddfList.add(newDDFs.get(i));
				// update the table model with new types
				for (int i = 0; i < _ddfList.size(); i++) {
					boolean found = false;
					for (int j = 0; j < model.size(); j++)
						if (((DDFTableRow) model.get(j)).ddf.equals((NbCrawledDDF)_ddfList.get(i))) {
							found = true;
							break;
						}
					if (!found)
						model.add(new DDFTableRow((NbCrawledDDF)_ddfList.get(i)));
				}
			}
	}

	protected void doRemove(int row, Object selected) {
		int rc = AlertDialog.remove(this,
			NLS.getString("config.crawlers.ddf.remove.msg"));
		if (rc == AlertDialog.YES_OPTION) {
			NbCrawledDDF ddf = ((DDFTableRow) selected).ddf;
			// Mass-config removal only edits the in-memory lists, and a DDF goes into the deleted
			// list only if its id was in the loaded array.
			if (_isMassConfig){
				_ddfList.remove(ddf);
				for( int index = 0 ; index < _loadedDDF.length ; index++ )
				{
					if(_loadedDDF[index].getId().equals(ddf.getId()))
					{
						if( null == _deletedDDFList )
							_deletedDDFList = new ArrayList<NbCrawledDDF>();
						_deletedDDFList.add(ddf);
						break;
					}
				}
					

			}else // send request to delete the ddf on the device
			{
				DeleteRequester req = new DeleteRequester(getHost());
				req.add(ddf);
				runRequest(req);
			}
			// In both branches the row leaves the table at once, whatever the outcome of the
			// delete request.
			removeSelectedObjects();
		}
	}

	protected void doSelection(int row, Object selected) {
		// Rows flagged no-delete disable Remove; a null selection leaves the button as it was.
		if (selected != null)
			setRemoveEnabled(!(((DDFTableRow)selected).ddf.isNoDelete()));
	}

	public List getDDFList()
		{ return (_ddfList); }

	/**
	 * Before any mass-config removal, callers get the shared immutable empty list instead of null.
	 */
	public List getDeletedDDFList()
		{ return( null != _deletedDDFList ? _deletedDDFList : Collections.EMPTY_LIST) ; }
}
