/*
 * A two-page modal wizard that finds sensor type definitions that are missing from, or newer than,
 * a given list and writes them to a host. Page one picks the source: either a request to the
 * update host, run on a RequesterWorker, or a data set file parsed on the calling thread. Both
 * paths end in updatePage2, which filters by the DIN/relay bitmask, fills the sorted table and
 * moves to page two. Finish splits the rows into dry-contact and relay-output groups and starts
 * one write worker for each non-empty group. requestFinished, the shared callback for every
 * worker, counts those writes down and closes the wizard once all of them have succeeded.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.parser.variable.NbSensorType;
import com.calvator.parser.variable.Variable;
import com.calvator.request.DryContactWriteRequester;
import com.calvator.request.ExternalPortUpdateRequester;
import com.calvator.request.RelayOutWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Shows a wizard for updating existing external sensor type definitions 
 * for either Dry Contact Sensors and Relay Output Sensors.
 *
 */
public class ExternalPortUpdateWizard extends NBWizardDialog implements RequesterWorker.Listener
{
	/**
	 * Bit flags combined in _typesToGet to choose which type families are offered.
	 */
	private static final int DIN_TYPES 		= 0x01;
	private static final int RELAY_TYPES 	= 0x02;
	
	private JRadioButton _file, _web;
	private NBTextField _fileText;
	private FileBrowseButton _browse;
	private JPanel _page2;
	private NBSortedTable _table;
	private NBSortedTableModel _model;
	
	private Host _host;
	/**
	 * Known types that incoming definitions are matched against by id and compared with by
	 * version; may be null.
	 */
	private NbSensorType[] _existingTypes;
	private NbEncFolder _folder;
	/**
	 * Starts with both families and is narrowed by the constructor when types is non-empty; for
	 * example, a list holding only NbRelayOutType entries leaves 0x02.
	 */
	private int _typesToGet = DIN_TYPES | RELAY_TYPES;
	private Host _updateHost;
	/**
	 * Counts write workers started by finish whose callback has not yet arrived; the wizard closes
	 * only when this reaches zero with no failure.
	 */
	private int _pendingWrites = 0;
	/**
	 * Set by any failed write callback and reset at the start of each finish call.
	 */
	private boolean _writeFailed = false;

	/**
	 * Creates the wizard.
	 */
	public ExternalPortUpdateWizard(Dialog owner, Host host, NbSensorType[] types, Host updateHost)
	{
		super(owner, NLS.getString("config.extPorts.wizard.title"), true);
		
		_host = host;
		_existingTypes = types;
		_updateHost = updateHost;
		
		_file = new JRadioButton(NLS.getString("config.extPorts.wizard.file"));
		_web = new JRadioButton(NLS.getString("config.extPorts.wizard.web"));
		_fileText = new NBTextField(30);
		_browse = new FileBrowseButton(true);
		_model = new NBSortedTableModel(new TypeTableModel());
		_table = new NBSortedTable(_model);
		_page2 = new JPanel(new BorderLayout());
		
		_page2.setBorder(Borders.DIALOG_BORDER);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_file);
		bg.add(_web);
		
		_browse.addExtension("nbDataSet", NLS.getString("config.extPorts.wizard.ext"));
		_browse.setInstructions(NLS.getString("config.extPorts.wizard.fileInstructions"));
		
		_table.setColumnWidthPercentages(new float[]{.5f, .2f, .3f});
		_table.setVisibleRowCount(6);
		
		_page2.add(new JScrollPane(_table), BorderLayout.CENTER);

		addPage(buildPage1(), NLS.getString("config.extPorts.wizard.1"));
		addPage(_page2, NLS.getString("config.extPorts.wizard.2"));

		// Finish is available on the second page even when it shows no rows, since finish with an
		// empty model simply closes.
		setFinishEnabled(_page2, true);
		
		// With a null or empty list both bits stay set; a list holding neither family leaves 0, so
		// nothing is ever offered.
		if(types != null && types.length > 0)
		{
			_typesToGet = 0;
			for(int i = 0; i < types.length; i++)
			{
				if(types[i] instanceof NbDINSensorType)
					_typesToGet |= DIN_TYPES;
				else if(types[i] instanceof NbRelayOutType)
					_typesToGet |= RELAY_TYPES;
			}
		}
		
		// Registers this object's event handlers; the private _browse_, _web_ and _file_ handler
		// methods have no other caller in this class.
		EventInitializer.addEventListeners(this);

		// Done after listener registration, so the item handler runs and disables the file field
		// and browse button from the start.
		_web.setSelected(true);
	}
	
	public void setEncFolder(NbEncFolder folder)
	{
		_folder = folder;
	}
	
	/**
	 * Displays the help for the current folder.
	 */
	public void help()
	{
		// No help is shown until setEncFolder has been called; the topic is the class name plus
		// the folder id.
		if(_folder != null)
			HelpLauncher.showHelp(getClass().getName() + '.' + _folder.getId());
	}
	
	/**
	 * Returns the types that need to be either added or updated,
	 * based on user selections.
	 */
	public NbSensorType[] getTypes()
	{
		// A cancelled wizard yields an empty array, never null.
		if(this.isCancelled())
			return new NbSensorType[0];
		
		// Includes both new and updated rows, in the table's current sorted order.
		NbSensorType[] types = new NbSensorType[_model.size()];
		for(int i = 0; i < _model.size(); i++)
		{
			types[i] = (NbSensorType)((TableRow)_model.get(i)).type;
		}
		return types;
	}
	
	/**
	 * When moving from the first to second page, checks to see which new or updated 
	 * sensor types exist either from the web or the selected data set file. 
	 */
	public void next()
	{
		// The web path is asynchronous: the page changes later in requestFinished, and only if the
		// request succeeds.
		if(_web.isSelected())
		{
			RequesterWorker worker = new RequesterWorker(
					this, new ExternalPortUpdateRequester(_updateHost), this);
			worker.start();
			
		}
		else
		{
			// Each validation failure returns before super.next, so the wizard stays on page one.
			if(_fileText.getText().length() == 0)
			{
				AlertDialog.error(this, NLS.getString("config.extPorts.wizard.noFile"));
				return;
			}
			
			File file = new File(_fileText.getText());
			if(!file.exists())
			{
				AlertDialog.error(this, NLS.getString("config.extPorts.wizard.notExist", file.getAbsolutePath()));
				return;
			}
			
			FileInputStream in = null;
			try
			{
				in = new FileInputStream(file);
				VariableSet set = RaptorParser.parseVariableSet(in);
				NbSensorType[] dins = (NbSensorType[])set.getVariableArray(NbDINSensorType.class);
				NbSensorType[] relays = (NbSensorType[])set.getVariableArray(NbRelayOutType.class);
				
				// Sized only for the wanted families; for example, 3 DIN and 2 relay types with
				// only the relay bit set give length 2, the DIN loop is skipped and i starts at 0.
				NbSensorType[] allTypes = new NbSensorType[
				                                           ((_typesToGet & DIN_TYPES) > 0? dins.length : 0) +
				                                           ((_typesToGet & RELAY_TYPES) > 0? relays.length : 0)];
				
				int i = 0;
				if((_typesToGet & DIN_TYPES) > 0)
				{
					for(; i < dins.length; i++)
						allTypes[i] = dins[i];
				}
				
				if((_typesToGet & RELAY_TYPES) > 0)
				{
					for(int j = 0; j < relays.length; j++, i++)
						allTypes[i] = relays[j];
				}
				
				// Any exception skips this, leaving the wizard on page one after the error is
				// reported.
				updatePage2(allTypes);
			}
			catch(FileNotFoundException e)
			{
				error(NLS.getString("config.extPorts.wizard.badFile", file.getAbsolutePath()));
			}
			catch(ParserException e)
			{
				error(NLS.getString("config.extPorts.wizard.badParse", file.getAbsolutePath()), e);
			}
			catch(Exception e)
			{
				// Any other failure is reported with the same parse message.
				error(NLS.getString("config.extPorts.wizard.badParse", file.getAbsolutePath()), e);
			}
			finally
			{
				try
				{
					// Close errors are ignored so they cannot hide the outcome above.
					if(in != null) in.close();
				}
				catch(IOException e) {}
			}
		}
	}
	
	/**
	 * When finish is clicked, writes the selected types to the host.
	 */
	public void finish()
	{
		// With nothing to write, the wizard closes at once and no worker is started.
		if(_model.size() == 0)
			super.finish();
		else
		{
			ArrayList list = new ArrayList();
			RequesterWorker worker;
			Requester req;
			_writeFailed = false;
			
			NbSensorType[] types;
			
			// Rows are split in two passes because each write requester takes one concrete array
			// type; the typed toArray target makes the casts below valid.
			for(int i = 0; i < _model.size(); i++)
			{
				TableRow row = (TableRow)_model.get(i);
				if(row.type instanceof NbDINSensorType)
					list.add(row.type);
			}

			if(list.size() > 0)
			{
				types = (NbSensorType[])list.toArray(new NbDINSensorType[list.size()]); 
				req = new DryContactWriteRequester(_host, (NbDINSensorType[])types);
				worker = new RequesterWorker(this, req, this);
				// Counted before start so that each callback's decrement has a matching increment.
				_pendingWrites++;
				worker.start();
			}

			list.clear();
			
			for(int i = 0; i < _model.size(); i++)
			{
				TableRow row = (TableRow)_model.get(i);
				if(row.type instanceof NbRelayOutType)
					list.add(row.type);
			}

			if(list.size() > 0)
			{
				types = (NbSensorType[])list.toArray(new NbRelayOutType[list.size()]); 
				req = new RelayOutWriteRequester(_host, (NbRelayOutType[])types);
				worker = new RequesterWorker(this, req, this);
				_pendingWrites++;
				worker.start();
			}
		}
	}
	
	private JPanel buildPage1()
	{
		// The first column is a 15dlu indent; the radio buttons span all columns, and the leading
		// offset puts the text field and browse button under the indent.
		FormLayout layout = new FormLayout("15dlu, p, 4dlu, p", "p, p");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setBorder(Borders.DIALOG_BORDER);
		
		builder.append(_web, builder.getColumnCount());
		builder.append(_file, builder.getColumnCount());
		builder.setLeadingColumnOffset(1);
		builder.append(_fileText);
		builder.append(_browse);
		
		return builder.getPanel();
	}
	
	/**
	 * Linear search by id; returns null when there is no existing list or no match. The id must
	 * not be null.
	 */
	private NbSensorType getType(String id)
	{
		if(_existingTypes == null)
			return null;
		for(int i = 0; i < _existingTypes.length; i++)
		{
			NbSensorType type = _existingTypes[i];
			if(id.equals(type.getId()))
				return type;
		}
		return null;
	}
	
	/**
	 * Adds a row only for wanted families: "new" when the id is unknown, "updated" when the
	 * existing version is strictly lower. For example, existing 3 with incoming 4 gives an updated
	 * row, while incoming 3 is dropped.
	 */
	private void updatePage2(NbSensorType[] newTypes)
	{
		// Sorting is turned off during the bulk add and done once at the end.
		_model.setAutoSort(false);
		_model.clear();

		for(int i = 0; i < newTypes.length; i++)
		{
			NbSensorType newType = newTypes[i];
			NbSensorType existing = getType(newType.getId());
			
			if(		((newTypes[i] instanceof NbDINSensorType) && 
					(_typesToGet & DIN_TYPES) > 0) ||
					((newTypes[i] instanceof NbRelayOutType) &&
					 (_typesToGet & RELAY_TYPES) > 0))
			{
				if(existing == null)
					_model.add(new TableRow(newType, true));
				else if(existing.getVersion() < newType.getVersion())
					_model.add(new TableRow(newType, false));
			}
		}
		_model.setAutoSort(true);
		_model.sort();
		
		// Page two is rebuilt so that an empty result shows a message instead of an empty table.
		_page2.removeAll();
		if(_model.size() == 0)
			_page2.add(new JLabel(NLS.getString("config.extPorts.wizard.noNew")));
		else
			_page2.add(new JScrollPane(_table), BorderLayout.CENTER);
			
		// Calls the superclass to advance the page; this.next would run the fetch again.
		super.next();
	}
	
	/**
	 * Handles the update fetch and both write requesters; the error handler reports any problem
	 * and returns whether the request failed. A failed fetch leaves the wizard on page one.
	 */
	public void requestFinished(Requester req, Throwable exception)
	{
		boolean failed = RequesterErrorHandler.error(req, exception);
		if(req instanceof ExternalPortUpdateRequester)
		{
			if(!failed)
				updatePage2(((ExternalPortUpdateRequester)req).getTypes());
		}
		else
		{
			// A single write failure keeps the wizard open after the last callback arrives.
			_pendingWrites--;
			if(failed)
				_writeFailed = true;
			if(_pendingWrites == 0 && !_writeFailed)
				super.finish();
		}
	}
	
	private void _browse_fileBrowseButtonEvent(FileBrowseButton.Event ev) {
		_fileText.setText(ev.getFile().getAbsolutePath());
	}

	private void _web_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}

	private void _file_itemStateChanged(ItemEvent ev) {
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}
	
	/**
	 * One table row holding the type, its version as the version column value, and localized "new"
	 * or "updated" text.
	 */
	private static class TableRow
	{
		public Variable type;
		public String status;
		public Long version;

		public TableRow(NbSensorType type, boolean isNew)
		{
			this.type = type;
			this.version = new Long(type.getVersion());
			status = isNew?	//status field is either new or updated
					NLS.getString("config.extPorts.wizard.new") :
					NLS.getString("config.extPorts.wizard.updated");
		}
	}
	
	private static class TypeTableModel extends NBTableModel
	{
		public TypeTableModel()
		{
			super(new String[]{
					NLS.getString("config.extPorts.wizard.label"),
					NLS.getString("config.extPorts.wizard.version"),
					NLS.getString("config.extPorts.wizard.status"),
			});
		}
		
		/**
		 * Column order matches the header labels, whose widths are set to 50/20/30 percent in the
		 * wizard constructor.
		 */
		public Object getValueAt(int row, int col)
		{
			TableRow value = (TableRow)get(row);
			
			switch(col)
			{
				case 0: return value.type;
				case 1: return value.version;
				case 2: return value.status;
			}
			return null;
		}
	}
}
