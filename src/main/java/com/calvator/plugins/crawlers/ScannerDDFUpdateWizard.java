/*
 * Runs a modal wizard that loads scan DDFs from the update host or from a local zip or xml file,
 * shows each with an install status, lets the user pick some, and writes the picks to the host.
 * Page 1 starts a RequesterWorker, and requestFinished routes the result: a
 * ScannerDDFUpdateRequester result fills page 2 through updatePage2, and any other result marks
 * the DDFs as changed and closes. The selected rows of page 2 are copied to page 3 by updatePage3,
 * either on Next or when a row is opened. The label page becomes the last page when nothing is
 * found or nothing is selected, switched in and out with setAppropriate. finish either writes the
 * page 3 rows through a VariableWriteRequester or, when doUpdate is false, only records the change
 * so getAddedDDF can return the picks.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.XmlUtils;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.request.Requester;
import com.calvator.request.ScannerDDFUpdateRequester;
import com.calvator.request.VariableWriteRequester;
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
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.xml.sax.SAXException;

public class ScannerDDFUpdateWizard extends NBWizardDialog
	implements RequesterWorker.Listener
{

	// Members:
	private JRadioButton         _file;
	private JRadioButton         _web;
	private NBTextField          _fileText;
	private FileBrowseButton     _browse;
	private JPanel               _page1;
	private JPanel               _page2;
	private NBSortedTable        _table2;
	private NBSortedTableModel   _model2;
	private JPanel               _page3;
	private NBSortedTable        _table3;
	private NBSortedTableModel   _model3;
	private JLabel               _pageLabel;
	private Host				 _host;
	/**
	 * DDFs already on the host; getExisting parses each one's XML to match incoming DDFs by DDF
	 * id.
	 */
	private NbSNMPScanDDF[] 	 _existingNbScanDDFs;
	/**
	 * Set after a successful write, or on finish with rows when no update is done; isCancelled
	 * reports its negation, so closing any other way counts as cancelled.
	 */
	private boolean              _scanDDFsChanged;
	/**
	 * Source for the web download on page 1, kept separate from _host, which receives the writes.
	 */
	private Host 				 _updateHost;
	/**
	 * When false, finish skips the write and leaves the chosen DDFs for getAddedDDF.
	 */
	private boolean 			 _doUpdate;


	// Constructors:

	public ScannerDDFUpdateWizard(Dialog owner, Host host, NbSNMPScanDDF[] scanDDFs, Host updateHost)
	{
		// Defaults to writing the chosen DDFs to the host on finish.
		this(owner, host, scanDDFs, updateHost, true);
	}


	public ScannerDDFUpdateWizard(Dialog owner, Host host, NbSNMPScanDDF[] scanDDFs, Host updateHost, boolean doUpdate)
	{
		super(owner, NLS.getString("config.scanners.ddf.wizard.title"), true);

		_host = host;
		_existingNbScanDDFs = scanDDFs;
		_updateHost = updateHost;
		_doUpdate = doUpdate;

		_file = new JRadioButton(NLS.getString("config.extPorts.wizard.file"));
		_web = new JRadioButton(NLS.getString("config.extPorts.wizard.web"));
		_fileText = new NBTextField(30);
		_browse = new FileBrowseButton(true);
		_page1 = buildPage1();

		// Both tables use the same row model; page 3 holds only the rows the user selected on page
		// 2.
		_model2 =   new NBSortedTableModel(new ScanDDFTableModel(true));
		_model3 =   new NBSortedTableModel(new ScanDDFTableModel(true));
		_table2 =   new NBSortedTable(_model2);
		_table3 =   new NBSortedTable(_model3);
		_page2 = buildTablePage("config.crawlers.ddf.wizard.2.inst", _table2);
		_page3 = buildTablePage("config.crawlers.ddf.wizard.3.inst", _table3);

		_pageLabel = new JLabel();
		_pageLabel.setBorder(Borders.DIALOG_BORDER);
		_pageLabel.setVerticalAlignment(JLabel.CENTER);

		// Auto-sort is off; updatePage2 and updatePage3 each call sort once after filling their
		// model.
		_model2.setAutoSort(false);
		_model3.setAutoSort(false);


		// Button group:

		ButtonGroup bg = new ButtonGroup();
		bg.add(_file);
		bg.add(_web);

		// FileBrowser:

		_browse.addExtension("zip", NLS.getString("config.scanners.ddf.wizard.ext"));
		_browse.addExtension("xml", NLS.getString("config.scanners.ddf.wizard.ext"));
		_browse.setInstructions(NLS.getString("config.scanners.ddf.wizard.fileInstructions"));

		// Add pages:

		addPage(_page1, NLS.getString("config.scanners.ddf.wizard.1"));
		addPage(_page2, NLS.getString("config.crawlers.ddf.wizard.2"));
		addPage(_page3, NLS.getString("config.crawlers.ddf.wizard.3"));
		// The label page is hidden until no DDFs are found or none are selected; it then replaces
		// pages 2 and 3 as the last page, which is why finish is enabled on it.
		addPage(_pageLabel, "");
		setAppropriate(_pageLabel, false);
		setFinishEnabled(_page3, true);
		setFinishEnabled(_pageLabel, true);


		EventInitializer.addEventListeners(this);


		// Set defaults:

		_web.setSelected(true);

	}


	// Public methods:

	@Override
	public boolean isCancelled()
	{
		return !_scanDDFsChanged;
	}


	@Override
	public void help()
	{
		HelpLauncher.showHelp("com.calvator.plugins.crawlers.CrawlersDDFUpdateWizard_scanners");
	}


	@Override
	public void next()
	{
		//
		// Pick right action depending on current page:
		//


		JComponent current = getSelectedPage();

		// On page 1 the wizard does not advance here; updatePage2 calls super.next once the worker
		// reports back.
		if(current == _page1)
		{
			// Load scan DDFs:

			Requester req = null;

			if(_web.isSelected())
			{
				req = new ScannerDDFUpdateRequester(_updateHost);
			}
			else
			{
				// With file chosen but no path typed, an error is shown and the wizard stays on
				// page 1.
				if(_fileText.getText().length() == 0)
				{
					AlertDialog.error(this, NLS.getString("config.crawlers.ddf.wizard.noFile"));
					return;
				}
				req = new ScannerDDFUpdateRequester(_fileText.getText());
			}

			// requestFinished receives the result of this request.
			new RequesterWorker(this, req, this).start();
		}
		else if(current == _page2)
		{
            updatePage3();
		}

	}


	@Override
	public void finish()
	{
		// Reached from the label page when nothing was loaded or selected: closes without writing,
		// and because _scanDDFsChanged stays false the wizard reads as cancelled.
		if (_model2.size() == 0 || _model3.size() == 0) {
			super.finish();
			return;
		}

		if(_doUpdate) {
			VariableWriteRequester req = new VariableWriteRequester(_host);


			// Each page 3 row's DDF already carries the id and classpath set in updatePage2, so
			// all of them go into one write.
			for(int i = 0; i < _model3.size(); i++)
			{
				ScanDDFTableRow value = (ScanDDFTableRow)_model3.get(i);
				req.getVariableWrite().add(value.nbScanDDF);
			}

			// The dialog only closes in requestFinished, after the error handler has passed the
			// write.
			new RequesterWorker(this, req, this).start();
		} else {
			_scanDDFsChanged = true;
			super.finish();
		}

	}

	/**
	 * Returns the page 3 DDFs in table order; the list is empty if page 3 was never filled.
	 */
	public ArrayList getAddedDDF()
	{
		ArrayList scanDDFList = new ArrayList();
		for(int i = 0; i < _model3.size(); i++)
		{
			ScanDDFTableRow value = (ScanDDFTableRow)_model3.get(i);
			scanDDFList.add(value.nbScanDDF);
		}

		return scanDDFList;
	}


	// Private methods:

	private JPanel buildPage1()
	{
		// The leading 15dlu column indents the file field and browse button under the file radio
		// button.
		FormLayout layout = new FormLayout(
				"15dlu, p, 4dlu, p", // cols
				"p, p"); // rows

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setBorder(Borders.DIALOG_BORDER);

		builder.append(_web, builder.getColumnCount());

		builder.append(_file, builder.getColumnCount());
		// Skipping the indent column puts the text field and browse button in the two columns
		// after it.
		builder.setLeadingColumnOffset(1);
		builder.append(_fileText);
		builder.append(_browse);

		return builder.getPanel();
	}


	private JPanel buildTablePage(String instructions, NBSortedTable table)
	{
		// The first column takes 60% of the width and the other two 20% each.
		table.setColumnWidthPercentages(new float[] { 0.6f, 0.2f, 0.2f } );
		table.setVisibleRowCount(10);

		JPanel pane = new JPanel(new BorderLayout(0, 5));

		pane.setBorder(Borders.DIALOG_BORDER);

		pane.add(new JLabel(NLS.getString(instructions)), BorderLayout.NORTH);
		pane.add(new JScrollPane(table), BorderLayout.CENTER);

		return pane;
	}


	/**
	 * Linear scan that reparses every existing DDF's XML on each call; a DDF whose XML fails to
	 * parse is logged and skipped, and null comes back when no DDF id matches.
	 */
	private NbSNMPScanDDF getExisting(ScanDDF scanDDF) {
		for (int i = 0; i < _existingNbScanDDFs.length; i++) {
			NbSNMPScanDDF existing = _existingNbScanDDFs[i];
			try {
				final DDFScannerContentHandler handler =
					new DDFScannerContentHandler();
				XmlUtils.parse(existing.getXML(), handler);
				if (scanDDF.getDDFId().equals(handler.getScanDDF().getDDFId())) {
					return existing;
				}
			} catch (final java.io.IOException e) {
				e.printStackTrace();
			} catch (final org.xml.sax.SAXException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * True only when the new version is strictly greater, e.g. existing "2" and new "3" gives
	 * true, new "2" gives false; an XML parse failure also gives false. isValidVersion first sets
	 * a blank existing version to "1".
	 */
	private boolean IsNewVersion(NbSNMPScanDDF existing, ScanDDF newScanDDF)
	{
		DDFScannerContentHandler handler = new DDFScannerContentHandler();

		try {
			XmlUtils.parse(existing.getXML(), handler);
			isValidVersion(handler.getScanDDF());
			if(Integer.parseInt(newScanDDF.getVersion()) > Integer.parseInt(handler.getScanDDF().getVersion()))
			{
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * A null or empty version is set to "1" in place and counts as valid; any other value is valid
	 * only if Integer.parseInt accepts it, so "3" passes and "3a" fails.
	 */
	private boolean isValidVersion(ScanDDF newScanDDF){
		if(newScanDDF.getVersion() == null || newScanDDF.getVersion().length() == 0){
			newScanDDF.setVersion("1");
			return true;
		}
		try {
			Integer.parseInt(newScanDDF.getVersion());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Each incoming DDF is validated, matched against the host's DDFs and given a status; invalid
	 * ones are reported and left out of page 2.
	 */
	private void updatePage2(NbSNMPScanDDF[] newScanDDFs)
	{
		ScanDDFTableRow row = null;

		_model2.clear();
		for(int i = 0; i < newScanDDFs.length; i++)
		{
			NbSNMPScanDDF newScanDDF = newScanDDFs[i];
			int status = ScanDDFTableRow.STATUS_NEW;
			boolean isValid = true;
			// Messages accumulate so one dialog lists every problem of a file, framed by a header
			// and footer that name the file.
			String errorString = "";

			//Check for DDF errors first
			try{
				row = new ScanDDFTableRow(newScanDDF, status);
				if(row.ddfid == null){
					errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.invalidddfid");
					isValid = false;
				} else if(row.ddfid.trim().length() == 0){
					errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.invalidddfid");
					isValid = false;
				}

				if(row.name == null){
					errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.invalidddfname");
					isValid = false;
				} else if (row.name.trim().length() == 0){
					errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.invalidddfname");
					isValid = false;
				}

				if(!isValidVersion(row.scanDDF)){
					errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.invalidddfversion");
					isValid = false;
				}

			}catch(Exception ex){
				isValid = false;
			}

			if(isValid){
				NbSNMPScanDDF existing =
					getExisting(row.scanDDF);
				if (existing != null) {
					// If a scanDDF already exsits, use that scanDDF's ID and classpath as
					// the new scanDDF's.  This way the new scanDDF will override the old one
					newScanDDF.setId(existing.getId());
					newScanDDF.setClassPath(existing.getClassPath());
					if(IsNewVersion(existing, row.scanDDF))
					{
						status = ScanDDFTableRow.STATUS_UPDATED;
					}else
					{
						status = ScanDDFTableRow.STATUS_INSTALLED;
					}
					row.setStatus(status);
				}else{
					// A new id is built from the DDF id, e.g. ddfid "X" becomes "nbSNMPScanDDF_X".
					newScanDDF.setId("nbSNMPScanDDF_" + row.ddfid);	// its a new scan ddf
					newScanDDF.setClassPath("/nbCrawlerConfig/nbSNMPScanDDF");
				}

				_model2.add(row);
			}else{
				//show error and continue
				errorString = NLS.tr("config.scanners.ddf.wizard.error.header",newScanDDF.getFileName()) + errorString;
				errorString = errorString + NLS.tr("config.scanners.ddf.wizard.error.footer",newScanDDF.getFileName());
				AlertDialog.error(this, errorString);
			}

		}

		_model2.sort();

		// Nothing valid was loaded: pages 2 and 3 are skipped and the label page explains why.
		if(_model2.size() == 0)
		{
			// No new scan DDFs found.
			_pageLabel.setText(NLS.getString("config.crawlers.ddf.wizard.noNew"));
			setTitle(_pageLabel, NLS.getString("config.crawlers.ddf.wizard.2"));

			setAppropriate(_page2, false);
			setAppropriate(_page3, false);
			setAppropriate(_pageLabel, true);
		}
		else
		{
			// Go to page 2:

			setAppropriate(_page2, true);
			setAppropriate(_page3, true);
			setAppropriate(_pageLabel, false);
		}

		// Advances from page 1 now that the request is done; the page shown next depends on the
		// setAppropriate calls above.
		super.next();
	}


	private void updatePage3()
	{
		int[] rows = _table2.getSelectedRows();
		_model3.clear();

		for(int i = 0; i < rows.length; i++)
		{
			_model3.add(_model2.get(rows[i]));
		}

		_model3.sort();

		// With no rows selected, page 3 is skipped and the label page is shown instead.
		if(_model3.size() == 0)
		{
			// No scan DDFs selected:

			_pageLabel.setText(NLS.getString("config.crawlers.ddf.wizard.noneSelected"));
			setTitle(_pageLabel, NLS.getString("config.crawlers.ddf.wizard.3"));

			setAppropriate(_page3, false);
			setAppropriate(_pageLabel, true);
		}
		else
		{
			// Go to page 3:

			setAppropriate(_page3, true);
			setAppropriate(_pageLabel, false);
		}

		super.next();
	}



	// RequesterWorker.Listener methods:

	@Override
	public void requestFinished(Requester req, Throwable exception)
	{
		// The result is used only when RequesterErrorHandler.error returns false; otherwise the
		// wizard stays on its current page.
		if(!RequesterErrorHandler.error(req, exception))
		{
			// A load result fills page 2; any other request here is the write started by finish.
			if(req instanceof ScannerDDFUpdateRequester)
			{
				updatePage2(((ScannerDDFUpdateRequester)req).getScanDDFs());
			}
			else
			{
				_scanDDFsChanged = true;
				super.finish();
			}
		}
	}

	// NBTable events:

	private void _table2_nbTableEvent(NBTable.Event ev)
	{
		// Opening a row jumps to page 3 the same way Next does.
		if(ev.getType() == NBTable.Event.OPEN)
		{
			// Go to page 3:
			updatePage3();
		}
	}


	// FileBrowseButton events:

	private void _browse_fileBrowseButtonEvent(FileBrowseButton.Event ev)
	{
		_fileText.setText(ev.getFile().getAbsolutePath());
	}

	/**
	 * Both radio handlers set the same state, so the file field and browse button are enabled only
	 * while file is selected, whichever button fires.
	 */
	private void _web_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}

	private void _file_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}
}
