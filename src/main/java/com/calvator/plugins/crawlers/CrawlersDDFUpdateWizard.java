/*
 * Runs a three-page dialog that fetches crawler DDFs from a web host or a local zip file and
 * installs the ones the user picks. Next on page 1 starts a CrawlersDDFUpdateRequester in the
 * background. requestFinished hands its DDFs to updatePage2, which marks each DDF as new,
 * installed or updated against the existing list and then advances. Leaving page 2 copies the
 * selected rows to page 3. finish either writes page 3 to the host with CrawlersDDFWriteRequester,
 * or only marks the change so the caller can read getAddedDDF. A label page stands in for the
 * later pages when nothing is found or selected.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledDDF;
import com.calvator.request.CrawlersDDFUpdateRequester;
import com.calvator.request.CrawlersDDFWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class CrawlersDDFUpdateWizard extends NBWizardDialog
	implements RequesterWorker.Listener
{
	/**
	 * Defaults to writing results to the host and to crawler wording.
	 */
	public CrawlersDDFUpdateWizard(Dialog owner, Host host,
		NbCrawledDDF[] ddfs, Host updateHost) {
		this(owner, host, ddfs, updateHost, true);
	}

	public CrawlersDDFUpdateWizard(Dialog owner, Host host,
		NbCrawledDDF[] ddfs, Host updateHost, boolean doUpdate) {
		this(owner, host, ddfs, updateHost, doUpdate, false);
	}

	public CrawlersDDFUpdateWizard(Dialog owner, Host host,
		NbCrawledDDF[] ddfs, Host updateHost, boolean doUpdate, boolean isDevScanner) {

		// Construct parent
		super(owner, isDevScanner ? NLS.getString("config.scanners.ddf.wizard.title")
                                  : NLS.getString("config.crawlers.ddf.wizard.title"), true);

		_host = host;
		_existingDDFs = ddfs;
		_updateHost = updateHost;
		_doUpdate = doUpdate;

		// The two radio buttons are joined in one ButtonGroup below, so exactly one source is
		// selected at a time.
		_file = new JRadioButton(
			NLS.getString("config.extPorts.wizard.file"));
		_web = new JRadioButton(
			NLS.getString("config.extPorts.wizard.web"));
		_fileText = new NBTextField(30);
		_browse = new FileBrowseButton(true);
		_page1 = buildPage1();
		_model2 = new NBSortedTableModel(new DDFTableModel(true));
		_model3 = new NBSortedTableModel(new DDFTableModel(true));
		_table2 = new NBSortedTable(_model2);
		_table3 = new NBSortedTable(_model3);
		_page2 = buildTablePage(
			"config.crawlers.ddf.wizard.2.inst", _table2);
		_page3 = buildTablePage(
			"config.crawlers.ddf.wizard.3.inst", _table3);
		_pageLabel = new JLabel();
		_pageLabel.setBorder(Borders.DIALOG_BORDER);
		_pageLabel.setVerticalAlignment(SwingConstants.CENTER);

		// Auto-sort is off so the update methods can fill a model and sort it once.
		_model2.setAutoSort(false); // sort when done
		_model3.setAutoSort(false); // sort when done

		ButtonGroup bg = new ButtonGroup();
		bg.add(_file);
		bg.add(_web);

        if(isDevScanner)
        {
            _browse.addExtension("zip", NLS.getString("config.scanners.ddf.wizard.ext"));
            _browse.setInstructions(NLS.getString("config.scanners.ddf.wizard.fileInstructions"));
            addPage(_page1,NLS.getString("config.scanners.ddf.wizard.1"));
        }
        else
        {
            _browse.addExtension("zip", NLS.getString("config.crawlers.ddf.wizard.ext"));
            _browse.setInstructions(NLS.getString("config.crawlers.ddf.wizard.fileInstructions"));
            addPage(_page1,NLS.getString("config.crawlers.ddf.wizard.1"));
        }

		_isDevScanners = isDevScanner;
		addPage(_page2,NLS.getString("config.crawlers.ddf.wizard.2"));
		addPage(_page3,NLS.getString("config.crawlers.ddf.wizard.3"));
		// The label page stays hidden until updatePage2 or updatePage3 has no rows to show and
		// enables it in place of the later pages.
		addPage(_pageLabel,"");
		setAppropriate(_pageLabel, false);
		// Finish is allowed on page 3 and on the label page, so the dialog can close after an
		// empty result.
		setFinishEnabled(_page3,true);
		setFinishEnabled(_pageLabel,true);

		EventInitializer.addEventListeners(this);

		// Selecting web fires the item handlers, so the file field and browse button start
		// disabled.
		_web.setSelected(true);
	}

	/**
	 * True unless a write succeeded or an in-memory finish ran; finishing with an empty page 2 or
	 * 3 still counts as cancelled.
	 */
	public boolean isCancelled()
		{ return (!_ddfsChanged); }

    public void help()
    {
        if(_isDevScanners)
            HelpLauncher.showHelp(
                "com.calvator.plugins.crawlers.CrawlersDDFUpdateWizard_scanners");
        else
            HelpLauncher.showHelp(this);
    }

	/**
	 * Page 1 does not advance here; the page changes only when requestFinished calls updatePage2.
	 * On page 3 or the label page, next does nothing.
	 */
	public void next() {
		JComponent current = getSelectedPage();
		if (current == _page1) { // update
			Requester req = null;
			if (_web.isSelected())
				req = new CrawlersDDFUpdateRequester(_updateHost);
			else {
				// An empty path shows an error and keeps the wizard on page 1 without starting a
				// request.
				if (_fileText.getText().length() == 0) {
					AlertDialog.error(this,
						NLS.getString("config.crawlers.ddf.wizard.noFile"));
					return;
				}
				req = new CrawlersDDFUpdateRequester(_fileText.getText());
			}
			// The worker runs the requester off the event thread and reports back through
			// requestFinished, because this dialog is passed as listener.
			new RequesterWorker(this, req, this).start();
		} else if (current == _page2)
			updatePage3();
	}

	public void finish() {
		// With nothing found or nothing selected, the dialog closes and _ddfsChanged stays false.
		if ((_model2.size() == 0) || (_model3.size() == 0))
			super.finish();
		else if (_doUpdate) {
			CrawlersDDFWriteRequester req = new CrawlersDDFWriteRequester(_host);
			for (int i = 0; i < _model3.size(); i++) {
				DDFTableRow value = (DDFTableRow)_model3.get(i);
				req.add(value.ddf);
			}
			new RequesterWorker(this, req, this).start();
		} else {
			// In memory mode, nothing is sent; the caller reads the page 3 rows through
			// getAddedDDF.
			_ddfsChanged = true;
			super.finish();
		}
	}

	/**
	 * Builds a new list from the page 3 rows on each call, whichever finish path ran.
	 */
	public ArrayList getAddedDDF() {
		ArrayList ddfList = new ArrayList();
		for (int i = 0; i < _model3.size(); i++) {
			DDFTableRow value = (DDFTableRow) _model3.get(i);
			ddfList.add(value.ddf);
		}
		return (ddfList);
	}

	private JPanel buildPage1() {
		FormLayout layout =
			new FormLayout("15dlu, p, 4dlu, p", "p, p");
		DefaultFormBuilder builder =
			new DefaultFormBuilder(layout);
		builder.setBorder(Borders.DIALOG_BORDER);
		builder.append(_web, builder.getColumnCount());
		builder.append(_file, builder.getColumnCount());
		builder.setLeadingColumnOffset(1);
		builder.append(_fileText);
		builder.append(_browse);
		return (builder.getPanel());
	}

	private JPanel buildTablePage(String instructions, NBSortedTable table) {
		// The three table columns get 60%, 20% and 20% of the width.
		table.setColumnWidthPercentages(new float[] { 0.6f, 0.2f, 0.2f });
		table.setVisibleRowCount(10);
		JPanel pane = new JPanel(new BorderLayout(0, 5));
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.add(new JLabel(NLS.getString(instructions)), BorderLayout.NORTH);
		pane.add(new JScrollPane(table), BorderLayout.CENTER);
		return (pane);
	}

	/**
	 * Finds an existing DDF by equals with a linear scan, and returns null when none matches.
	 */
	private NbCrawledDDF getExisting(NbCrawledDDF ddf) {
		for (int i = 0; i < _existingDDFs.length; i++) {
			NbCrawledDDF existing = _existingDDFs[i];
			if (ddf.equals(existing)) return (existing);
		}
		return (null);
	}

	private void updatePage2(NbCrawledDDF[] newDDFs) {
		// Update UI if we have new crawlers
		_model2.clear();
		for (int i = 0; i < newDDFs.length; i++) {
			NbCrawledDDF newDDF = newDDFs[i];
			NbCrawledDDF existing = getExisting(newDDF);
			// 0 = new, 1 = already installed, 2 = newer version available
			int status = DDFTableRow.STATUS_NEW;
			if (existing != null) {
				// The found DDF takes the existing entry's id, so its row and any later write
				// carry that id.
				newDDF.setId(existing.getId());
				if (newDDF.getVersion() > existing.getVersion())
					status = DDFTableRow.STATUS_UPDATED;
				else status = DDFTableRow.STATUS_INSTALLED;
			}
			_model2.add(new DDFTableRow(newDDF, status));
		}
		_model2.sort();

		// Display brief alert if no new DDFs found
		if (_model2.size() == 0) {
			_pageLabel.setText(
				NLS.getString("config.crawlers.ddf.wizard.noNew"));
			setTitle(_pageLabel,
				NLS.getString("config.crawlers.ddf.wizard.2"));
			setAppropriate(_page2, false);
			setAppropriate(_page3, false);
			setAppropriate(_pageLabel, true);
		} else {
			setAppropriate(_page2, true);
			setAppropriate(_page3, true);
			setAppropriate(_pageLabel, false);
		}
		// Advances only after the models and page flags are set, so super.next goes to page 2 or
		// the label page.
		super.next();
	}

	private void updatePage3() {
		int[] rows = _table2.getSelectedRows();
		_model3.clear();
		for (int i = 0; i < rows.length; i++)
			_model3.add(_model2.get(rows[i]));
		_model3.sort();

		// Display brief alert if no crawlers selected
		if (_model3.size() == 0) {
			_pageLabel.setText(
				NLS.getString("config.crawlers.ddf.wizard.noneSelected"));
			setTitle(_pageLabel,
				NLS.getString("config.crawlers.ddf.wizard.3"));
			// With no selection, the label page replaces page 3 and shows the none-selected
			// message under page 3's title.
			setAppropriate(_page3, false);
			setAppropriate(_pageLabel, true);
		} else {
			setAppropriate(_page3, true);
			setAppropriate(_pageLabel, false);
		}
		super.next();
	}

	public void requestFinished(Requester req, Throwable exception) {
		// When the error handler reports a failure, nothing else happens and the wizard stays on
		// its current page.
		if (!RequesterErrorHandler.error(req, exception)) {
			if (req instanceof CrawlersDDFUpdateRequester) {
				CrawlersDDFUpdateRequester updateReq =
					(CrawlersDDFUpdateRequester) req;
				updatePage2(updateReq.getDDFs());
			} else {
				_ddfsChanged = true;
				super.finish	();
			}
		}
	}

	private void _table2_nbTableEvent(NBTable.Event ev) {
		// An OPEN event on page 2's table builds page 3 and advances, as Next does.
		if (ev.getType() == NBTable.Event.OPEN) {
			updatePage3();
		}
	}

	private void _browse_fileBrowseButtonEvent(FileBrowseButton.Event ev) {
		_fileText.setText(ev.getFile().getAbsolutePath());
	}

	/**
	 * The web and file handlers are the same, since toggling either radio button changes the
	 * other, and both read the file button's state.
	 */
	private void _web_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}

	private void _file_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}

	private JRadioButton _file;
	private JRadioButton _web;
	private NBTextField _fileText;
	private FileBrowseButton _browse;
	private JPanel _page1;
	private JPanel _page2;
	private NBSortedTable _table2;
	private NBSortedTableModel _model2;
	private JPanel _page3;
	private NBSortedTable _table3;
	private NBSortedTableModel _model3;
	private JLabel _pageLabel;
	private Host _host;
	private NbCrawledDDF[] _existingDDFs;
	private boolean _ddfsChanged;
	private Host _updateHost;
	private boolean _doUpdate;
	private boolean _isDevScanners;

}
