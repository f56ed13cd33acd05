/*
 * Shows a host's event log as a paged table of date, time, category, severity and description, and
 * also works as a mass-config panel. Opening the dialog runs a ConfigRequester on a
 * RequesterWorker. When that finishes, handleLoad reads the NbEventLogSettings to set the page
 * label and the Prev/Next buttons, then reload starts a LoadElog job. LoadElog fetches /elog.txt
 * for the current page, and can ask the host to clear the log first. It parses each line into an
 * ElementEntry in the shared table model. Paging, reset and refresh all reuse _host and _page as
 * stored by the earlier calls.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDebugLevelCls;
import com.calvator.parser.variable.NbEventLogSettings;
import com.calvator.plugins.av.ConfigRequester;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SyslogRequester;
import com.calvator.request.SyslogWriteRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.SwingJob;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * As a RequesterWorker.Listener it receives the settings load. As a MassConfigPanel it lends its
 * content pane to the mass-config dialog, but it offers no write requester and no add, test or
 * delete action.
 */
public class ConfigELogDialog extends ConfigDialog implements RequesterWorker.Listener,
		MassConfigPanel {
	private static final String													title		= NLS
																									.getString("config.elog.title");
	/**
	 * These are the same five headers, in the same order, that ElementTableModel builds;
	 * getColumnNamesForTab hands this array to mass config.
	 */
	private static final String[]												columnNames	= {
			NLS.getString("massconfig.elog.date"), NLS.getString("massconfig.elog.time"),
			NLS.getString("massconfig.elog.category"),
			NLS.getString("massconfig.elog.severity"),
			NLS.getString("massconfig.elog.desc")								};
	/**
	 * Set by start(AVBotz) or setSampleHost, then read by paging and by every LoadElog run.
	 */
	private Host																_host;
	private JScrollPane															_scrollPane;
	private JComponent															_compSep;
	/**
	 * Null until the first successful settings load; after that it supplies the page count and the
	 * max file count used for paging.
	 */
	private NbEventLogSettings													_nbEventLogSettings;

	/**
	 * Rows live in _elements, _elementModel wraps it for sorting, and _elementTable shows the
	 * wrapper, so LoadElog writes only to _elements.
	 */
	private ElementTableModel	_elements;
	private NBSortedTableModel _elementModel;
	private NBSortedTable		_elementTable;
	/**
	 * Zero-based page index: the label shows it plus one, and LoadElog sends it as the page
	 * parameter only when it is above zero.
	 */
	private int													_page;
	private JLabel																_pageLabel;

	public ConfigELogDialog(Frame owner) {
		super(owner, title, 221);

		// Paging stays off until handleLoad knows the page count.
		setPrevEnabled(false);
		setNextEnabled(false);

		_elements = new ElementTableModel();
		_elementModel = new NBSortedTableModel(_elements);
		_elementTable = new NBSortedTable(_elementModel);
		// The four short columns take 8% each and the description takes the remaining 68%, which
		// adds up to 100%.
		float[] percents = new float[]{0.08f, 0.08f, 0.08f, 0.08f, 0.68f};
		_elementTable.setColumnWidthPercentages(percents);
		_elementTable.setVisibleRowCount(25);
		_scrollPane = new JScrollPane(_elementTable);
		_page = 0;

		_nbEventLogSettings = null;
		// The Reset label goes with reset(), which reloads the page with the clear-all action
		// rather than restoring fields.
		this.setButtonText(1, NLS.getString("nbDialog.reset"));
		this.setButtonText(16, NLS.getString("nbDialog.clear"));

		final FormPanel p = new FormPanel();
		p.setPreferredSize(new Dimension(960, 480));
		p.setBorder(Borders.DIALOG_BORDER);
		p.addRow(createHelpLabel(NLS.getString("config.elog.help"), "log"), true);
		_compSep = p.addSeparator(NLS.getString("config.elog.events"));
		p.addRow(_scrollPane, true);
		// The label reads page 1 of 1 until settings arrive.
		_pageLabel = new JLabel(NLS.getString("config.elog.eventspages", Integer.valueOf(1),
				Integer.valueOf(1)));
		p.addRow(_pageLabel, true);
		setContentPane(p);
		pack();
		centerInFrame();
		EventInitializer.addEventListeners(this);
	}

	/**
	 * When a row is selected in the date column, any running edit is stopped and editing moves to
	 * that row's time column, the only editable cell. With no selection, or a click in another
	 * column, nothing happens.
	 */
	private void _elementTable_nbTableEvent(final NBTable.Event ev) {
		final int row = ev.getTable().getSelectedRow();
		if (row != -1) {
			if ((ev.getType() == NBTable.Event.SELECT)
					&& (ev.getTable().getSelectedColumn() == 0)) {
				final DefaultCellEditor ce = (DefaultCellEditor) ev.getTable().getCellEditor();
				if (ce != null)
					ce.stopCellEditing();
				if (ev.getTable().editCellAt(row, 1))
					ev.getTable().changeSelection(row, 1, false, false);
			}
		}
	}

	@Override
	public void start(final AVBotz botz) {
		// The host is kept so that paging, reset and refresh can reach it again.
		_host = botz.getHost();
		start(_host);
	}

	/**
	 * A null host starts nothing, so the dialog is never shown. Otherwise the settings load runs
	 * in the background and calls requestFinished when done.
	 */
	public void start(final Host host) {
		if (host != null) {
			final Requester req = new ConfigRequester(host);
			(new RequesterWorker(this, req, this)).start();
		}
	}

	@Override
	public void previous() {
		super.previous();
		if (_page > 0) {
			_page--;
			start(_host);
		}
	}

	@Override
	public void next() {
		// max is 10 unless settings give a max file count. The page index advances only while it
		// is below both max and the page count, and each step refetches settings.
		super.next();
		int max = 10;
		int pages = 1;
		if (_nbEventLogSettings != null)
			max = _nbEventLogSettings.getMaxFiles();
		pages = _nbEventLogSettings.getPages();

		if ((_page < max) && (_page < pages)) {
			_page++;
			start(_host);
		}
	}

	//Call when Reset button is clicked
	@Override
	public void reset() {
		// Reloads the current page with the clear-all action added to the request.
		super.reset();
		reload(_page, true);
	}

	@Override
	public void apply() {
		// Reloads the current page without clearing it.
		super.apply();
		reload(_page, false);
	}

	// ============================================================================
	// RequesterWorker.Listener implementation
	// ============================================================================

	public void requestFinished(final Requester req, final Throwable exception) {
		// The worker's callback always asks for the dialog to be shown after the result is
		// handled.
		requestFinished(req, exception, true);
	}

	/**
	 * On success, stores the settings, updates the buttons and label, and then loads the page's
	 * entries even if the settings variable was absent. On failure it reports the error. In both
	 * cases visibility follows setVisible.
	 */
	private void handleLoad(final ConfigRequester req, final Throwable exception,
			final boolean setVisible) {
		if (req.isSuccess()) {
			if (req != null) {
				Object o = req.getVariable(NbEventLogSettings.class);
				if (o != null) {
					_nbEventLogSettings = (NbEventLogSettings) o;
					// Next is on only when a later page exists. With 3 pages, pages 0 and 1 enable
					// it and page 2 does not.
					if ((_nbEventLogSettings.getPages() > 1)
							&& (_page < _nbEventLogSettings.getPages() - 1))
						setNextEnabled(true);
					else
						setNextEnabled(false);

					if (_page == 0)
						setPrevEnabled(false);
					else
						setPrevEnabled(true);

					// A page count of zero or less drops the total, and the label shows only the
					// current page number.
					if (_nbEventLogSettings.getPages() > 0)
						_pageLabel.setText(NLS.getString("config.elog.eventspages", Integer
								.valueOf(_page + 1),
								Integer.valueOf(_nbEventLogSettings.getPages())));
					else
						_pageLabel.setText(NLS.getString("config.elog.eventspage", Integer
								.valueOf(_page + 1)));
				}
				reload(_page, false);
			}

		} else
			error(NLS.getString("config.log.error.load"), exception);

		setVisible(setVisible);
	}

	public boolean canBeSetToServer(final int tab) {
		return false;
	}

	public void clearData() {
	}

	public String getDialogTitle() {
		return title;
	}

	/**
	 * Mass config reads through a SyslogRequester, whatever attr or tab is passed.
	 */
	public MassConfigSetRequester getGetRequester(final Host host, final Object attr, final int tab) {
		return new SyslogRequester(host);
	}

	/**
	 * Returns the requester class, not an instance.
	 */
	public Class getSetRequester(final int tab) {
		return SyslogWriteRequester.class;
	}

	/**
	 * Checks if panel is ok.
	 * 
	 * @return true, if verify panel is ok, else false
	 */
	private boolean verifyPanel() {
		return true;
	}

	@Override
	public MassConfigWriteRequester getWriteRequester(final int tab,
			final MassConfigDataContainer data) {
		// Returns null on both paths, so mass config gets no write request from this panel.
		if (!verifyPanel())
			return null;
		return null;
	}

	public void requestFinished(final Requester req, final Throwable exception,
			final boolean setVisible) {
		// Results from any other requester type are ignored.
		if (req instanceof ConfigRequester)
			handleLoad((ConfigRequester) req, exception, setVisible);
	}

	public void setIsMassConfig() {
	}

	public void setNumTargets(final int count) {
	}

	public void setPanelEnabled(final boolean enabled) {
	}

	public void setSampleHost(final Host bot) {
		// Mass config uses this to choose the host that later loads read from.
		_host = bot;
	}

	public void setToServer(final Host[] servers, final int httpPort, final int httpsPort) {
	}

	public boolean supportsMassConfig() {
		return true;
	}

	public boolean willBecomeInvisible() {
		return true;
	}

	// ============================================================================
	// MassConfigPanel implementation
	// ============================================================================

	public int getNumPanels() {
		// The whole dialog is a single mass-config panel.
		return 1;
	}

	public JPanel getPanelForTab(final int tab) {
		// This is the FormPanel set in the constructor, so the same component appears inside the
		// mass-config dialog.
		return (JPanel) getContentPane();
	}

	public void setupPanels(final Collection<Device> selectedDevices, final MassConfigDialog parent) {
		// Needs no setup, so it reports completion at once with the parent's selection of devices.
		parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false),
				true);
	}

	/* Gets the tab titles that must be used for Mass Config */
	public ArrayList getTabTitles() {
		// An empty list, so mass config gets no tab titles from this panel.
		return new ArrayList();
	}

	public boolean canAdd() {
		return false;
	}

	public boolean canTest() {
		return false;
	}

	public boolean canDelete() {
		return false;
	}

	public MassConfigDataContainer[] addAction(final int tab, final Host[] servers,
			final int httpPort, final int httpsPort) {
		return null;
	}

	public boolean deleteAction(final int tab, final Object target) {
		return false;

	}

	public void testAction(final int tab, final Object target) {
	}

	public String[] getColumnNamesForTab(final int tab) {
		return columnNames;
	}

	public boolean isPanelOk() {
		return this.verifyPanel();
	}

	public void setMassConfigDialog(final MassConfigDialog dialog) {
	}

	public boolean tabSupportsMassConfig(final int tab) {
		return supportsMassConfig();
	}

	public boolean supportsServerBot() {
		return false;
	}

	public void setPostOnlyMode(final boolean postOnly) {
	}

	/**
	 * @see com.calvator.plugins.config.MassConfigPanel#getPanelKey()
	 */
	public String getPanelKey() {
		// Shares the config.elog prefix with the dialog's title and help keys.
		return "config.elog";
	}

	// ============================================================================

	private void reload(final int page, final boolean reset) {
		// Runs LoadElog through a SwingJob with the given page and reset flag.
		final SwingJob job = new SwingJob(new LoadElog(page, reset));

		// The dialog is handed to the job only while it is shown.
		if (isVisible())
			job.setComponent(this);

		job.start();
	}

	public void _clear_mousePressed(final MouseEvent e) {
	}

	public void _refresh_mousePressed(final MouseEvent e) {
		// Refresh reloads the current page without clearing the log.
		reload(_page, false);
	}

	/**
	 * The data object for element table.
	 */
	private static class ElementEntry {
		private String _date;
		private String _time;
		private String _category;
		private String _severity;
		private String _description;

		/** Constructor. */
		public ElementEntry() {
		}

		public ElementEntry(final String date, final String time, final String category,
				final String severity, final String description) {
			this();
			_date = date;
			_time = time;
			_category = category;
			_severity = severity;
			_description = description;
		}

		public String getDate() {
			return (_date);
		}

		public String getTime() {
			return (_time);
		}

		public String getCategory() {
			return (_category);
		}

		public String getSeverity() {
			return (_severity);
		}

		public String getDescription() {
			return (_description);
		}

		public void setDate(final String date) {
			_date = date;
		}

		public void setTime(final String time) {
			_time = time;
		}

		public void setCategory(final String category) {
			_category = category;
		}

		public void setSeverity(final String severity) {
			_severity = severity;
		}

		public void setDescription(final String description) {
			_description = description;
		}
	}

	/**
	 * Rows are ElementEntry objects in list order. Columns 0 to 4 map to date, time, category,
	 * severity and description, and any other index gives null.
	 */
	private static class ElementTableModel extends NBTableModel {

		public ElementTableModel() {
			super(new String[]{NLS.getString("massconfig.elog.date"),
					NLS.getString("massconfig.elog.time"),
					NLS.getString("massconfig.elog.category"),
					NLS.getString("massconfig.elog.severity"),
					NLS.getString("massconfig.elog.desc")});
		}

		public Object getValueAt(final int row, final int col) {
			final ElementEntry entry = (ElementEntry) get(row);

			switch (col) {
			case 0:
				return entry.getDate();
			case 1:
				return entry.getTime();
			case 2:
				return entry.getCategory();
			case 3:
				return entry.getSeverity();
			case 4:
				return entry.getDescription();
			default:
				return null;
			}
		}

		/**
		 * A string edit of the time column sets the time of the row's ElementEntry; other values
		 * change nothing.
		 */
		public void setValueAt(final Object aValue, final int row, final int col) {
			if (aValue instanceof String) {
				final ElementEntry entry = (ElementEntry) get(row);
				if (entry != null && col == 1)
					entry.setTime((String) aValue);
			}
		}

		public boolean isCellEditable(final int row, final int col) {
			// Only the time column is editable, which is why the table handler moves editing
			// there.
			return col == 1;
		}
	}

	/**
	 * Page and reset are captured when the job is created, so a later change to the dialog's _page
	 * does not affect a running load; this _page shadows the outer one.
	 */
	private class LoadElog implements Runnable {
		private int		_page;
		private boolean	_reset;

		public LoadElog(final int page, final boolean reset) {
			_page = page;
			_reset = reset;
		}
		public void run() {
			InputStream input = null;
			HttpResult result = null;
			Document doc = null;
			// The text area only supplies a Document that buffers the downloaded text.
			NBTextArea textArea = new NBTextArea(40, 60);
			doc = textArea.getDocument();
			try {
				// Page 0 without reset gives "/elog.txt". Page 2 with reset gives
				// "/elog.txt?page=2&action=clearall". Page 0 with reset gives
				// "/elog.txt?action=clearall".
				final StringBuffer sb = new StringBuffer("/elog.txt");
				if (_page > 0) {
					sb.append("?page=" + _page);
					if (_reset)
						sb.append("&action=clearall");
				} else if (_reset)
					sb.append("?action=clearall");
				_reset = false;

				final URL url = _host.createURL(sb.toString());
				result = Http.execute(new HttpHints(url));
				// A failed HTTP result leaves the table as it was.
				if (result.isSuccess()) {
					input = result.getInputStream();
					int num = 0;
					final byte[] buf = new byte[2048];
					// Empties the buffer before the new text is appended.
					doc.remove(0, doc.getLength());
					// Reads the body in chunks of up to 2048 bytes, decoding each chunk as UTF-8
					// and appending it to the end of the document.
					while ((num = input.read(buf)) != -1)
						try {
							doc.insertString(doc.getLength(), new String(buf, 0, num, "UTF-8"),
									null);
						} catch (final UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this branch is not
							// expected to run.
							throw new Error("Cannot find UTF-8 encoding", e);
						}

					try { //get and process document
						// The table is emptied only once the download has succeeded.
						_elements.clear();
						String line = null;
						String token = null;
						String token_temp = null;
						final StringTokenizer st = new StringTokenizer(doc.getText(0, doc.getLength()), "\n");
						while (st.hasMoreTokens()) {
							line = st.nextToken();
							final StringTokenizer st1 = new StringTokenizer(line, " ");
							// Lines with fewer than five space-separated tokens, such as blank
							// lines, are skipped.
							if (st1.countTokens() >= 5) {
								final ElementEntry entry = new ElementEntry();
								entry.setDate(st1.nextToken());
								token = st1.nextToken();
								// A third token containing "AM" or "PM" is joined to the time, so
								// a 12-hour time shows as "10:15 AM". Without such a marker the
								// third token is the category.
								token_temp = st1.nextToken();
								// time and AMPM
								if (token_temp.indexOf("AM") == -1
										&& token_temp.indexOf("PM") == -1) {
									// No such string
									entry.setTime(token);
									entry.setCategory(token_temp);
								} else { //it has
									// Example: the tokens D, 10:15, AM, Sys, Info:, Link, up give
									// time "10:15 AM" and category Sys.
									entry.setTime(token + " " + token_temp);
									entry.setCategory(st1.nextToken());
								}
								// The severity is the token after the category, which is "Info:"
								// in the example above.
								entry.setSeverity(st1.nextToken());
								// The description is the text after the last colon on the line,
								// leading space included, so the example gives " Link up". A line
								// with no colon keeps the whole line.
								final int index = line.lastIndexOf(":");
								if (index != -1)
									entry.setDescription(line.substring(index + 1));//description
								else
									entry.setDescription(line);
								// Each row is added to the unsorted model; the sorted wrapper
								// presents it.
								_elements.add(entry);
							}
						}
					} catch (final Exception e) {
					}
				}
			} catch (final BadLocationException e) {
				// Raised by the Document calls when an offset is out of range.
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				// Both the stream and the result are closed, and errors while closing are ignored.
				try {
					if (input != null)
						input.close();
					if (result != null)
						result.close();
				} catch (final IOException ie) {
				}
			}
		}
	}
}
