/*
 * Edits rack access cards and the doors each card may open, for one appliance or for a group of
 * appliances that share the same card list. start sends a validation request, and its result
 * starts one RackAccessRequester per group host. Each reply to requestFinished fills per-host
 * tables of enclosures, door sensors, lock sensors and card maps, and these tables are rebuilt
 * into the available and assigned door trees. Edits change those tables, queue card maps for
 * writing or deletion, add event log entries and set the change flag. OkRunnerThread then deletes,
 * writes cards, maps, group and log entries host by host, while a Timer polls every host for
 * unregistered cards every 5 seconds.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequestManager;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.RackAccessLoginDialog;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpCredentialsProvider;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEventLogExternalWrite;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbRackAccessCardMap;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.parser.variable.NbRackAccessGroup;
import com.calvator.parser.variable.NbRackAccessOptions;
import com.calvator.parser.variable.NbRackAccessSettings;
import com.calvator.parser.variable.NbRackAccessUnregisteredCard;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.DeleteRequester;
import com.calvator.request.RackAccessRequester;
import com.calvator.request.RackAccessUnregisteredRequester;
import com.calvator.request.RackAccessValidationRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Receives the results of the asynchronous requests started by runRequest through requestFinished;
 * synchronous requests go through runDirectRequest and are handled by the caller instead.
 */
public class ConfigRackAccessDialog extends ConfigDialog implements RequesterWorker.Listener2
{
	private static final long serialVersionUID = 7318586330347794830L;

	/**
	 * These two names are set on the two tab panels and stored in _selectedTabPanel, so the
	 * tab-change handler can tell the tabs apart by component name.
	 */
	private static final String REGISTERED = "registered";
	private static final String UNREGISTERED = "unregistered";

	/**
	 * These action codes are stored in each EventLogEntry; updateChangesMade compares them to
	 * merge an add with a later remove, and to log repeated door updates for a card only once.
	 */
	protected static final String CARD_ADD_ACTION = "CARD-ADD";
	protected static final String CARD_EDIT_ACTION = "CARD-EDIT";
	protected static final String CARD_REMOVE_ACTION = "CARD-REMOVE";
	protected static final String CARD_BULKADD_ACTION = "CARD-BULKADD";
	protected static final String DOOR_UPDATE_ACTION = "DOOR-UPDATE";
	protected static final String DOOR_BULKUPDATE_ACTION = "DOOR-BULKUPDATE";

	private RackAccessCardTablePanel _registeredCardTablePanel;
	private RackAccessUnregisteredTablePanel _unregisteredCardTablePanel;

	private RackAccessAssignedTreePanel _assignedRackPanel;
	private RackAccessAvailableTreePanel _availableRackPanel;

	private JLabel _statusLabel;
	private JTabbedPane _tabbedPane;

	/**
	 * Card maps per host, keyed by card id; the door trees, the copy-permissions handler and the
	 * save thread all read this table.
	 */
	private Hashtable<Host, Hashtable<String, NbRackAccessCardMap>> _masterCardMapHashtable;
	/**
	 * Enclosures per host keyed by enclosure id, with the base enclosure under the key
	 * "nbBaseEnclosure"; a host without that key is left out of both door trees.
	 */
	private Hashtable<Host, Hashtable<String, NbEnclosure>> _masterEnclosureHashtable;
	/**
	 * Door sensors per host keyed by sensor id; the lock sensors in the next table are kept apart
	 * so that only doors appear in the trees.
	 */
	private Hashtable<Host, Hashtable<String, NbSensor>> _masterSensorHashtable;
	private Hashtable<Host, Hashtable<String, NbSensor>> _masterLockSensorHashtable;
	/**
	 * Keyed by guid rather than by host, so the same RackElementType object is reused each time
	 * the trees are rebuilt, and its host, assigned flag and counters carry over.
	 */
	private Hashtable<String, RackElementType> _rackElementHashtable;

	/**
	 * Hosts that were in the group read at start and have left it; on save the group variable is
	 * deleted from each one.
	 */
	private List<Host> _removedHostsList;
	/**
	 * Card maps to delete and card maps to write on each host at the next save; both tables are
	 * cleared only after a save succeeds.
	 */
	private Hashtable<Host, List<NbRackAccessCardMap>> _removedCardMapHashtable;
	private Hashtable<Host, List<NbRackAccessCardMap>> _updatedCardMapHashtable;

	private RequestManager _requestManager;
	/**
	 * Current group members; an empty vector means single-host mode, in which only _host is read
	 * and written.
	 */
	private Vector<Host> _rackHostGroupVector;
	/**
	 * Gets one entry per finished RackAccessRequester, failed and retried ones included, and is
	 * compared with the group size to tell when the first load is complete.
	 */
	private Vector<Host> _queriedHostsVector;
	/**
	 * Hosts whose login the user declined; requestFinished takes them out of the group once every
	 * host has answered.
	 */
	private Vector<Host> _missingHostsVector;
	/**
	 * Group as read from the primary host; other hosts must report an equal group, and it decides
	 * which removed hosts need their group deleted. A successful group write replaces it.
	 */
	private NbRackAccessGroup _initialGroup;
	/**
	 * Captured before any request swaps providers, so useRackAccessCredentials(false) can restore
	 * it.
	 */
	private HttpCredentialsProvider _appCredentialsProvider;

	private NBButton _importCardsButton;
	private NBButton _copyPermissionsButton;

	private Host _host;
	private NbRackAccessSettings _rackAccessSettings;
	private NbRackAccessOptions _rackAccessOptions;

	/**
	 * One status message per host that has a request running; the label shows one of the remaining
	 * messages when a host finishes.
	 */
	private Hashtable<Host, String> _statusMessageTable;
	private OkRunnerThread _okRunnerThread;
	/**
	 * Set by every call to updateChangesMade and cleared only at the end of a successful save;
	 * cancel, apply and ok all depend on it.
	 */
	private boolean _hasChangesFlag;
	
	private String _selectedTabPanel;

	private Timer _unregisteredTimer;

	/**
	 * Pending event log lines per host, written with the group on save and dropped afterwards.
	 */
	private Hashtable<Host, List<EventLogEntry>> _eventLogHashtable;

	public ConfigRackAccessDialog(Frame owner)
	{
		super(owner, NLS.getString("config.rackaccess.title"), 15);
		getContentPane().setLayout(new BorderLayout(5, 5));
		// Apply stays disabled until updateChangesMade records the first change.
		setApplyEnabled(false);
		
		// Taken before start sends any request, because each request installs the rack access
		// credentials provider in its place.
		_appCredentialsProvider = Http.getCredentialsProvider();
		_eventLogHashtable = new Hashtable<Host, List<EventLogEntry>>();
		_masterEnclosureHashtable = new Hashtable<Host, Hashtable<String, NbEnclosure>>();
		_masterSensorHashtable = new Hashtable<Host, Hashtable<String, NbSensor>>();
		_masterLockSensorHashtable = new Hashtable<Host, Hashtable<String, NbSensor>>();
		_masterCardMapHashtable = new Hashtable<Host, Hashtable<String, NbRackAccessCardMap>>();
		_rackElementHashtable = new Hashtable<String, RackElementType>();

		_removedHostsList = new ArrayList<Host>();
		_removedCardMapHashtable = new Hashtable<Host, List<NbRackAccessCardMap>>();
		_updatedCardMapHashtable = new Hashtable<Host, List<NbRackAccessCardMap>>();

		_rackAccessOptions = new NbRackAccessOptions();
		_rackAccessSettings = new NbRackAccessSettings();
		_requestManager = new RequestManager();
		_rackHostGroupVector = new Vector<Host>();
		_queriedHostsVector = new Vector<Host>();
		_missingHostsVector = new Vector<Host>();
		
		_assignedRackPanel = new RackAccessAssignedTreePanel(this);
		_availableRackPanel = new RackAccessAvailableTreePanel(this);

		_importCardsButton = new NBButton(NLS.getString("config.rackaccess.importCards"));
		// Both buttons wait until cards have loaded; displayAssignedDoors and
		// handleRackAccessRequest enable them from the card count.
		_importCardsButton.setEnabled(false);
		_copyPermissionsButton = new NBButton(NLS.getString("config.rackaccess.copyPermissions"));
		_copyPermissionsButton.setEnabled(false);

		_registeredCardTablePanel = new RackAccessCardTablePanel(this);
		_unregisteredCardTablePanel = new RackAccessUnregisteredTablePanel(this);

		_tabbedPane = new JTabbedPane();

		JPanel registered_tab_panel = new JPanel(new BorderLayout(0, 2));
		registered_tab_panel.setName(REGISTERED);

		JPanel registered_cards_panel = new JPanel(new BorderLayout(0, 2));
		registered_cards_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		registered_cards_panel.add(_registeredCardTablePanel, BorderLayout.CENTER);
		
		GuiUtils.setButtonsToSameWidth(new NBButton[] {_importCardsButton, _copyPermissionsButton});
		
		JPanel cardButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		cardButtonsPanel.setBorder(null);
		cardButtonsPanel.add(_copyPermissionsButton);
		registered_cards_panel.add(cardButtonsPanel, BorderLayout.SOUTH);

		JPanel unregistered_tab_panel = new JPanel(new BorderLayout(0, 2));
		unregistered_tab_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		unregistered_tab_panel.setName(UNREGISTERED);

		unregistered_tab_panel.add(_unregisteredCardTablePanel, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		splitPane.setTopComponent(_assignedRackPanel);
		splitPane.setBottomComponent(_availableRackPanel);
		// The assigned tree on top gets a quarter of any extra height and the available tree below
		// gets the rest.
		splitPane.setResizeWeight(0.25);

		registered_tab_panel.add(registered_cards_panel, BorderLayout.WEST);
		registered_tab_panel.add(splitPane, BorderLayout.CENTER);

		_tabbedPane.addTab(NLS.getString("config.rackaccess.card.registered"), registered_tab_panel);
		_tabbedPane.addTab(NLS.getString("config.rackaccess.card.unregistered"), unregistered_tab_panel);

		// Matches the first tab added above, which the tabbed pane shows at first.
		_selectedTabPanel = REGISTERED;

		JPanel header = new JPanel(new BorderLayout());
		_statusLabel = GuiUtils.createBoldLabel("");
		_statusLabel.setForeground(GuiUtils.COLOR_SCHNEIDER_TEXT);
		_statusLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		_statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		header.add(createHelpLabel(NLS.getString("config.rackaccess.help"), "rackaccess"), BorderLayout.WEST);
		header.add(_statusLabel, BorderLayout.EAST);
		header.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel pane = (JPanel) getContentPane();
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.add(header, BorderLayout.NORTH);
		pane.add(_tabbedPane, BorderLayout.CENTER);

		// Fixed width of 850; the height comes from the owner frame less 20 pixels, so the owner
		// must already have its size.
		setPreferredSize(new Dimension(850, owner.getHeight() - 20));
		
		_hasChangesFlag = false;
		_statusMessageTable = new Hashtable<Host, String>();
		
		// Runs last, once every component field of the dialog has been created.
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Opens the dialog and starts loading. The dialog is shown first so the alerts raised while
	 * results are handled have a visible parent.
	 */
	@Override
	public void start(AVBotz botz)
	{
		_host = botz.getHost();
		pack();
		centerInFrame();
		setVisible(true);
		
		// Only the validation result leads on to reading hosts; handleValidationRequest chooses
		// between a single host and the whole group.
		RackAccessValidationRequester validationReq = new RackAccessValidationRequester(_host);
		runRequest(validationReq);
	}

	/**
	 * Dispatches each asynchronous result. Interrupted results are dropped, since cancel, ok and
	 * dispose interrupt the manager while replies may still be arriving.
	 */
	public void requestFinished(RequesterWorker.Event ev)
	{
		if (ev.isInterrupted()) 
			return;
		
		Requester requester = ev.getRequester();
		if (requester instanceof RackAccessValidationRequester)
		{
			// The validation status is cleared before handling, because handling starts new
			// requests that put their own status messages up.
			updateStatus(requester.getHost(), null, false);
			handleValidationRequest((RackAccessValidationRequester) requester);
		}
		else if (requester instanceof RackAccessRequester)
		{
			// isNewHost is false here, so a host whose group differs from the primary's is
			// rejected rather than merged.
			handleRackAccessRequest((RackAccessRequester) requester, false);
			updateStatus(requester.getHost(), null, false);

			// Check if all hosts have been queried. Filter out missing hosts.
			if (_queriedHostsVector != null && _queriedHostsVector.size() >= _rackHostGroupVector.size())
			{
				// Restores the application's credentials only when no other request is still
				// running; see useRackAccessCredentials.
				useRackAccessCredentials(false);
				for (int i = 0; i < _missingHostsVector.size(); i++)
				{
					// Each removal counts as a change, because the group written on save must no
					// longer list the missing host.
					_rackHostGroupVector.remove(_missingHostsVector.get(i));
					updateChangesMade(null, null, null, null);
				}

				// A group of one host is no group: when that host was in the initial group its
				// group variable is queued for deletion, and clearing the vector switches to
				// single-host mode.
				if (_rackHostGroupVector.size() == 1)
				{
					Host last_host = _rackHostGroupVector.get(0);
					if (_initialGroup != null && _initialGroup.containsHost(last_host))
					{
						_removedHostsList.add(last_host);
					}

					_rackHostGroupVector.clear();
				}

				// With no card selected the first card is selected, which leads to the assigned
				// doors being shown for it; otherwise the assigned tree is rebuilt from the maps
				// just loaded.
				if (getSelectedCard() == null)
					_registeredCardTablePanel.selectFirstCard();
				else
					loadAssignedDoors();

				// More hosts may be added only while the group is smaller than the maximum from
				// the options. For example, with a maximum of 4 and 3 hosts the button stays
				// enabled.
				_availableRackPanel.enableAddHostButton(_rackHostGroupVector.size() < _rackAccessOptions.getGroupMax());

				// Polling starts only after the first load, so its requests do not run against
				// hosts that are still being read.
				startUnregisteredTimer();
			}
		}
	}

	/**
	 * A Timer that has been cancelled cannot be scheduled again, so a new one is made each time.
	 * The first poll runs at once and the next ones follow every 5000 ms.
	 */
	private void startUnregisteredTimer()
	{
		if (_unregisteredTimer != null)
			_unregisteredTimer.cancel();
		
		_unregisteredTimer = new Timer();
		_unregisteredTimer.schedule(new UnregisteredTimerTask(), 0, 5000);
	}

	/**
	 * Updates the per-host status table and the label on a new thread. Adding shows the new
	 * message; removing drops that host's message and shows any one of the remaining messages, or
	 * clears the label. For example, with hosts A and B both reading, A finishing leaves B's
	 * message on the label.
	 */
	private synchronized void updateStatus(final Host host, final String message, final boolean add)
	{
		Runnable updater = new Runnable()
		{
			public void run()
			{
				synchronized (_statusMessageTable)
				{
					if (add)
					{
						_statusMessageTable.put(host, message);
						_statusLabel.setText(message);
						_statusLabel.repaint();
					}
					else
					{
						_statusMessageTable.remove(host);
						List<String> message_list = new ArrayList<String>(_statusMessageTable.values());

						if (message_list.isEmpty())
							_statusLabel.setText("");
						else
							_statusLabel.setText(message_list.get(0));
					}
				}
			}
		};

		new Thread(updater).start();
	}

	/**
	 * Closing is refused while a save is running. With unsaved changes the user must confirm, and
	 * only then are pending requests and polling stopped.
	 */
	public void cancel()
	{
		if (_okRunnerThread != null && _okRunnerThread.isAlive())
			return;

		if (_hasChangesFlag)
		{
			int rc = AlertDialog.ask(this, NLS.getString("config.rackaccess.alert.cancelchanges"));
			if (rc == AlertDialog.NO_OPTION) return;
		}

		if (_requestManager != null)
			_requestManager.interrupt();
		
		if (_unregisteredTimer != null)
			_unregisteredTimer.cancel();
		
		super.cancel();
	}

	/**
	 * Saves without closing: OkRunnerThread is started without the ok flag, so afterwards it
	 * restarts polling instead of closing the dialog.
	 */
	public void apply()
	{
		// Button shouldn't be enabled if no changes have been made
		if (!_hasChangesFlag)
			return;

		// Check for pending requests
		if (_requestManager != null && _requestManager.hasPendingRequests() && _hasChangesFlag)
		{
			AlertDialog.info(this, NLS.getString("config.rackaccess.alert.pendingrequests"));
			return;
		}

		// Interrupt an ok thread run if an apply has already been started
		if (_okRunnerThread != null && _okRunnerThread.isAlive())
		{
			// Any earlier save thread is interrupted before the new one starts; its interrupt also
			// re-enables Cancel.
			_okRunnerThread.interrupt();
		}

		// Run OK method
		_okRunnerThread = new OkRunnerThread();
		_okRunnerThread.start();
	}

	/**
	 * Saves and closes. With no changes, or with no card set to write, the dialog closes at once;
	 * otherwise OkRunnerThread(true) closes it after a successful save.
	 */
	public void ok()
	{
		if (_unregisteredTimer != null)
			_unregisteredTimer.cancel();

		if (_requestManager != null)
		{
			// Pending requests only block the close when there is something to save; otherwise
			// they are interrupted and the dialog closes.
			if (_requestManager.hasPendingRequests() && _hasChangesFlag)
			{
				AlertDialog.info(this, NLS.getString("config.rackaccess.alert.pendingrequests"));
				return;
			}

			_requestManager.interrupt();
		}

		if (!_hasChangesFlag)
		{
			super.ok();
			return;
		}

		NbRackAccessCards rackCards = getRackAccessCards();

		// We don't write cards that don't exist
		if (rackCards == null)
		{
			super.ok();
			return;
		}
		
		// Interrupt an ok thread run if an apply has already been started
		if (_okRunnerThread != null && _okRunnerThread.isAlive())
			_okRunnerThread.interrupt();

		// Run OK method
		_okRunnerThread = new OkRunnerThread(true);
		_okRunnerThread.start();
	}

	/**
	 * Stops requests and polling, restores the application's credentials, then clears and nulls
	 * the shared state. Because the fields become null, the timer task and
	 * handleUnregisteredCardRequest test for null before they use them.
	 */
	public void dispose()
	{
		if (_requestManager != null && _requestManager.hasPendingRequests())
			_requestManager.interrupt();

		if (_unregisteredTimer != null)
			_unregisteredTimer.cancel();

		useRackAccessCredentials(false);

		if (_rackAccessOptions != null)
			_rackAccessOptions.clear();
		_rackAccessOptions = null;

		if (_rackAccessSettings != null)
			_rackAccessSettings.clear();
		_rackAccessSettings = null;

		_masterCardMapHashtable.clear();
		_masterCardMapHashtable = null;

		_masterEnclosureHashtable.clear();
		_masterEnclosureHashtable = null;

		_masterSensorHashtable.clear();
		_masterSensorHashtable = null;

		_masterLockSensorHashtable.clear();
		_masterLockSensorHashtable = null;

		_rackElementHashtable.clear();
		_rackElementHashtable = null;

		_removedHostsList.clear();
		_removedHostsList = null;

		_removedCardMapHashtable.clear();
		_removedCardMapHashtable = null;

		_updatedCardMapHashtable.clear();
		_updatedCardMapHashtable = null;

		_rackHostGroupVector.clear();
		_rackHostGroupVector = null;

		_queriedHostsVector.clear();
		_queriedHostsVector = null;

		_missingHostsVector.clear();
		_missingHostsVector = null;

		if (_registeredCardTablePanel != null)
		{
			_registeredCardTablePanel.dispose();
		}
		_registeredCardTablePanel = null;

		if (_assignedRackPanel != null)
			_assignedRackPanel.dispose();
		_assignedRackPanel = null;

		if (_availableRackPanel != null)
			_availableRackPanel.dispose();
		_availableRackPanel = null;

		_okRunnerThread = null;
		_unregisteredTimer = null;
		
		super.dispose();
	}

	/**
	 * Records that something changed and, when a card or host is given, adds an event log entry.
	 * Passing null for both host and card only sets the flag; that form is used for group
	 * membership changes. A card without a host logs for every group host, or for the primary host
	 * in single-host mode; a given host logs only for that host.
	 */
	protected void updateChangesMade(Host host, String cardid, String action, String description)
	{
		_hasChangesFlag = true;
		setApplyEnabled(_hasChangesFlag);

		// When host or card is given, action must not be null, because it is compared below.
		if (host == null && cardid == null) return;

		List<Host> host_list = new ArrayList<Host>();
		if (host == null && cardid != null)
		{
			if (!_rackHostGroupVector.isEmpty())
			{
				host_list = _rackHostGroupVector;
			}
			else
			{
				host_list.add(_host);
			}
		}
		else if (host != null)
		{
			host_list.add(host);
		}

		for (int i = 0; i < host_list.size(); i++)
		{
			Host current_host = host_list.get(i);
			List<EventLogEntry> entry_list = _eventLogHashtable.get(current_host);
			if (entry_list == null) 
				entry_list = new ArrayList<EventLogEntry>();

			// A removal cancels a pending add of the same card, and door updates
			// for the same card are only logged once.
			boolean addEntry = true;
			// For example, adding card X and then removing it before a save leaves no entry for X:
			// the remove deletes the pending add and is not logged itself.
			if (action.equals(CARD_REMOVE_ACTION))
			{
				for (int j = 0; j < entry_list.size(); j++)
				{
					EventLogEntry current_entry = entry_list.get(j);
					if (current_entry._action.equals(CARD_ADD_ACTION) && current_entry._cardId.equals(cardid))
					{
						entry_list.remove(j);
						addEntry = false;
						break;
					}
				}
			}
			
			// A later door update for a card that already has one logged adds nothing, so a host
			// gets at most one door-update line per card between saves.
			if (action.equals(DOOR_UPDATE_ACTION))
			{
				for (int j = 0; j < entry_list.size(); j++)
				{
					EventLogEntry current_entry = entry_list.get(j);
					if (current_entry._action.equals(DOOR_UPDATE_ACTION) && current_entry._cardId.equals(cardid))
					{
						addEntry = false;
						break;
					}
				}
			}
			
			if (addEntry)
			{
				entry_list.add(new EventLogEntry(cardid, action, description));
				// Stored again because the list may have just been created.
				_eventLogHashtable.put(current_host, entry_list);
			}
		}
	}

	/**
	 * Scans the host's maps for the one with this card id that also has an entry for the sensor,
	 * and returns null when the host has no table or no such map exists.
	 */
	public NbRackAccessCardMap findCardMapOfDoorSensor(Host host, String sensor_id, String card_id)
	{
		NbRackAccessCardMap map = null;
		Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(host);
		if (maptable != null)
		{
			List<NbRackAccessCardMap> nbvarlist = new ArrayList<NbRackAccessCardMap>(maptable.values());
			for (int map_index = 0; map_index < nbvarlist.size(); map_index++)
			{
				NbRackAccessCardMap current_map = nbvarlist.get(map_index);
				if (current_map.getCardId().equals(card_id))
				{
					StructType entry = current_map.getSensorStruct(sensor_id);
					if (entry != null)
					{
						map = current_map;
						break;
					}
				}
			}
		}

		return map;
	}

	/**
	 * Handles the primary host's validation reply. On success it keeps the options and settings
	 * and passes the locale to the unregistered-cards panel, then reads either every group host or
	 * the primary alone. A failed connection is reported; any other failure does nothing.
	 */
	private void handleValidationRequest(RackAccessValidationRequester setReq)
	{
		if (setReq.isSuccess())
		{
			_rackAccessOptions = setReq.getVariable(NbRackAccessOptions.class);

			_rackAccessSettings = setReq.getVariable(NbRackAccessSettings.class);
			if (_rackAccessSettings != null)
			{
				int currentCardFormat = _rackAccessSettings.getCardFormat();
				String currentCardFormat_str = _rackAccessOptions.getCardFormatById(currentCardFormat);
				// When the options have no name for the current card format id, the dialog cannot
				// go on: it alerts and cancels.
				if (currentCardFormat_str.isEmpty())
				{
					AlertDialog.info(ConfigRackAccessDialog.this, 
									NLS.getString("config.rackaccess.alert.cardformat.title"), 
									NLS.getString("config.rackaccess.alert.cardformat.info"));
					cancel();
					return;
				}
			}

			NbLocaleSettings locale = setReq.getVariable(NbLocaleSettings.class);
			if (locale != null)
				_unregisteredCardTablePanel.setLocaleSettings(locale);

			NbRackAccessGroup group = setReq.getVariable(NbRackAccessGroup.class);
			if (group != null)
			{
				_initialGroup = group;
				_rackHostGroupVector.clear();

				List<Host> group_host_list = _initialGroup.getHostList();
				for (int i = 0; i < group_host_list.size(); i++)
				{
					Host current_host = group_host_list.get(i);
					// The entry with the primary's IP address is replaced by _host itself, so
					// later identity tests such as current_host != setReq.getHost() and
					// current_host == host match the primary's object.
					if (_host.getIpAddress().toString().equals(current_host.getIpAddress().toString()))
						current_host = _host;

					_rackHostGroupVector.add(current_host);
				}

				for (int i = 0; i < _rackHostGroupVector.size(); i++)
				{
					Host current_host = _rackHostGroupVector.get(i);
					RackAccessRequester req = new RackAccessRequester(current_host);
					runRequest(req);
				}
			}
			else
			{
				RackAccessRequester req = new RackAccessRequester(_host);
				runRequest(req);
			}
		}
		else if (setReq.getHttpResult().cannotConnect())
		{
			AlertDialog.error(ConfigRackAccessDialog.this, 
							NLS.getString("config.rackaccess.alert.error.noconnect"), 
							setReq.getHttpResult().getURLReturnCodeString());
		}
	}

	/**
	 * Handles one host's full read. isNewHost is true when addNewHost merges a host in: then its
	 * cards are merged into the list instead of being compared against it, and a differing group
	 * is accepted. The host is counted as queried before anything else, so failed replies also
	 * count towards the end of the load.
	 */
	private void handleRackAccessRequest(RackAccessRequester setReq, boolean isNewHost)
	{
		_queriedHostsVector.add(setReq.getHost());
		
		if (setReq.isSuccess())
		{
			// Any privilege set other than "nbPrivSet_admin" leads to a new login prompt; the
			// reply is not loaded.
			if (!setReq.getVariableSet().getPrivSetId().equals("nbPrivSet_admin"))
			{
				// User does not have enough privileges, re-prompt the user
				retryRackAccessRequest(setReq.getHost());
				return;
			}

			NbRackAccessGroup group = setReq.getVariable(NbRackAccessGroup.class);
			// A host without a group is compared as an empty group, so during the first load it is
			// rejected unless the initial group compares equal to an empty one.
			if (group == null)
				group = new NbRackAccessGroup();

			// Group doesn't match the one on the primary host
			if (group.compareTo(_initialGroup) != 0 && !isNewHost)
			{
				AlertDialog.error(ConfigRackAccessDialog.this, 
						NLS.getString("config.rackaccess.alert.error.mismatch.title", setReq.getHost().getHostString()), 
						NLS.getString("config.rackaccess.alert.error.mismatch.info", setReq.getHost().getHostString()));

				_rackHostGroupVector.remove(setReq.getHost());
				updateChangesMade(null, null, null, null);

				// Same collapse as in requestFinished: one remaining host leaves group mode, and
				// its group is queued for deletion when it was part of the initial group.
				if (_rackHostGroupVector.size() == 1)
				{
					Host last_host = _rackHostGroupVector.get(0);
					if (_initialGroup != null && _initialGroup.containsHost(last_host))
					{
						_removedHostsList.add(last_host);
					}

					_rackHostGroupVector.clear();
				}

				return;
			}

			// Card format is not the same
			int primary_format = _rackAccessSettings.getCardFormat();
			// A host without settings counts as format -1, so it is rejected unless the primary
			// format is also -1.
			int current_format = -1;
			NbRackAccessSettings current_settings = setReq.getRackAccessSettings();
			if (current_settings != null)
			{
				current_format = setReq.getRackAccessSettings().getCardFormat();
			}
			
			if (primary_format != current_format)
			{
				AlertDialog.error(ConfigRackAccessDialog.this, 
						NLS.getString("config.rackaccess.alert.error.format.title", 
						setReq.getHost().getHostString(), _rackAccessOptions.getCardFormatById(primary_format)), 
						NLS.getString("config.rackaccess.alert.error.mismatch.info"));
				
				_rackHostGroupVector.remove(setReq.getHost());
				updateChangesMade(null, null, null, null);

				if (_rackHostGroupVector.size() == 1)
				{
					Host last_host = _rackHostGroupVector.get(0);
					if (_initialGroup != null && _initialGroup.containsHost(last_host))
					{
						_removedHostsList.add(last_host);
					}

					_rackHostGroupVector.clear();
				}

				return;
			}
			
			NbRackAccessCards cards = setReq.getVariableSet().getVariable(NbRackAccessCards.class);
			NbRackAccessCards cachedCards = getRackAccessCards();

			// Merging a new host's cards. newToListCount counts cards that addCard accepted;
			// newToApplianceCount starts at the cached count and loses one for each card that was
			// not accepted. For example, with 10 cached cards and a host holding 4, 3 of them not
			// accepted, the list gains 1 card and the host lacks 7. The loop stops once the list
			// reaches its maximum.
			if (isNewHost && cards != null)
			{
				StructListType newCardList = (StructListType) cards.getValue();
				if (newCardList != null)
				{
    				// Add new cards when host is added
    				int newToListCount = 0;
    				int newToApplianceCount = cachedCards.getCardCount();
    				for (int i = 0; i < newCardList.size(); i++)
    				{
    					StructType cardEntry = newCardList.get(i);
    					if (cachedCards.addCard(cardEntry))
    						++newToListCount;
    					else
    						--newToApplianceCount;
    					
    					if (cachedCards.getCardCount() >= cachedCards.getMaxCards())
    						break;
    				}
    
    				for (int i = 0; i < _rackHostGroupVector.size(); i++)
    				{
    					Host current_host = _rackHostGroupVector.get(i);
    					// Identity comparison: the host just read is logged as receiving the cards
    					// it lacked, named after the primary host; every other host is logged as
    					// receiving the cards new to the list, named after the new host.
    					if (current_host != setReq.getHost())
    					{
    						if (newToListCount > 0)
    							updateChangesMade(current_host, null, CARD_BULKADD_ACTION,
    												NLS.getString("config.rackaccess.elog.cardbulkadd", newToListCount, setReq.getHost().getHostString()));
    					}
    					else
    					{
    						if (newToApplianceCount > 0)
    							updateChangesMade(current_host, null, CARD_BULKADD_ACTION, 
    													NLS.getString("config.rackaccess.elog.cardbulkadd", newToApplianceCount, _host.getHostString()));
    					}
    				}
    
    				// Only a count above the maximum rejects the new host; reaching it exactly is
    				// accepted. The cards already merged stay in the cached list.
    				if (cachedCards.getCardCount() > cachedCards.getMaxCards())
    				{
    					AlertDialog.info(ConfigRackAccessDialog.this,
    									NLS.getString("config.rackaccess.alert.mergelimit", setReq.getHost(), cachedCards.getMaxCards()));
    					_rackHostGroupVector.remove(setReq.getHost());
    					return;
    				}

    				handleCardLoad(cachedCards);
				}
			}
			else if (cards != null && cards.compareTo(cachedCards) > 0)
			{
				handleCardLoad(cards);
			}

			List<NbSensor> sensor_list = setReq.getVariableList(NbSensor.class);
			if (!sensor_list.isEmpty())
				handleSensorLoad(setReq.getHost(), sensor_list);

			List<NbEnclosure> enc_list = setReq.getVariableList(NbEnclosure.class);
			if (!enc_list.isEmpty())
			{
				handleEnclosureLoad(setReq.getHost(), enc_list);
				// The available tree is rebuilt with isNewHost true, so existing elements with the
				// same guid move over to this host.
				loadAvailableDoors(true);
			}

			// Maps are loaded last; an empty list still makes sure the host has an entry in the
			// map table.
			handleCardMapLoad(setReq.getHost(), setReq.getVariableList(NbRackAccessCardMap.class));

			// Enable the import cards button
			if (cachedCards != null)
				_importCardsButton.setEnabled(cachedCards.getCardCount() < cachedCards.getMaxCards());
			else
				_importCardsButton.setEnabled(true);
		}
		else if (!setReq.isHttpOk())
		{
			// TODO: HTTP problems
			System.out.println(setReq.getHttpResult().getURLReturnCodeString());
			retryRackAccessRequest(setReq.getHost());
		}
	}
	
	/**
	 * Runs on the poll timer's thread with each successful reply and gives the same list to both
	 * panels. It returns early once dispose has nulled the panels.
	 */
	private void handleUnregisteredCardRequest(RackAccessUnregisteredRequester setReq)
	{
		List<NbRackAccessUnregisteredCard> card_list = setReq.getVariableList(NbRackAccessUnregisteredCard.class);
		if (card_list == null) return;
		
		if (_registeredCardTablePanel == null || _unregisteredCardTablePanel == null)
			return;

		_unregisteredCardTablePanel.loadUnregisteredCards(card_list);
		_registeredCardTablePanel.loadUnregisteredCards(card_list);
	}

	/**
	 * Asks the user to log in to a host again, filled in with any stored credentials. On OK the
	 * stored credentials are replaced and the host is read again asynchronously. On cancel the
	 * host is reported and marked missing, and requestFinished then drops it from the group.
	 */
	private void retryRackAccessRequest(Host host)
	{
		String user = "";
		String pass = "";

		PasswordAuthentication passAuth = Http.loadAuthentication(host.getHostString());
		if (passAuth != null)
		{
			user = passAuth.getUserName();
			pass = new String(passAuth.getPassword());
		}

		RackAccessLoginDialog login_dialog = new RackAccessLoginDialog(host.getHostString(), host.getPort(), host.isSSL(), user, pass);
		login_dialog.setVisible(true);

		if (login_dialog.isOk())
		{
			passAuth = login_dialog.getAuthentication();
			if (passAuth != null)
			{
				Http.removeAuthentication(host.getHostString(), host.getPort());
				Http.saveAuthentication(host.getHostString(), passAuth.getUserName(), passAuth.getPassword(), true);
			}

			runRequest(new RackAccessRequester(host));
		}
		else
		{
			AlertDialog.info(ConfigRackAccessDialog.this,
							NLS.getString("config.rackaccess.alert.error.missingbot.title", host.getHostString()), 
							NLS.getString("config.rackaccess.alert.error.missingbot.info", host.getHostString()));
			_missingHostsVector.add(host);
		}
	}

	/**
	 * Adds the reply's enclosures to the host's table by id and leaves earlier entries in place.
	 * Enclosures whose class path ends in "nbRmtEnclosure" are left out.
	 */
	private void handleEnclosureLoad(Host host, List<NbEnclosure> encList)
	{
		Hashtable<String, NbEnclosure> enc_table = _masterEnclosureHashtable.get(host);
		if (enc_table == null)
			enc_table = new Hashtable<String, NbEnclosure>();

		for (int i = 0; i < encList.size(); i++)
		{
			NbEnclosure enc = encList.get(i);
			if (!enc.getClassPath().endsWith("nbRmtEnclosure"))
				enc_table.put(enc.getId(), enc);
		}

		_masterEnclosureHashtable.put(host, enc_table);
	}

	/**
	 * Sorts the reply's sensors into lock and door tables by the end of their class path. The two
	 * remote rack-access classes are tested first because their names also end in LockSensor or
	 * DoorSensor; sensors of any other class are ignored.
	 */
	private void handleSensorLoad(Host host, List<NbSensor> sensorList)
	{
		Hashtable<String, NbSensor> door_table = _masterSensorHashtable.get(host);
		if (door_table == null)
			door_table = new Hashtable<String, NbSensor>();
		
		Hashtable<String, NbSensor> lock_table = _masterLockSensorHashtable.get(host);
		if (lock_table == null)
			lock_table = new Hashtable<String, NbSensor>();

		for (int i = 0; i < sensorList.size(); i++)
		{
			NbSensor sensor = sensorList.get(i);
			if (sensor.getClassPath().endsWith("nbRmtRALockSensor") ||
				sensor.getClassPath().endsWith("nbRmtRADoorSensor")) 
				continue;

			if (sensor.getClassPath().endsWith("LockSensor"))
				lock_table.put(sensor.getId(), sensor);
			else if (sensor.getClassPath().endsWith("DoorSensor"))
				door_table.put(sensor.getId(), sensor);
		}

		_masterSensorHashtable.put(host, door_table);
		_masterLockSensorHashtable.put(host, lock_table);
	}

	/**
	 * Maps from this reply replace any earlier map for the same card id on this host; maps for
	 * other card ids stay as they were.
	 */
	private void handleCardMapLoad(Host host, List<NbRackAccessCardMap> mapList)
	{
		Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(host);
		if (maptable == null || maptable.isEmpty()) 
		{
			maptable = new Hashtable<String, NbRackAccessCardMap>();
		}
		
		for (int i = 0; i < mapList.size(); i++)
		{
			NbRackAccessCardMap map = mapList.get(i);

			// Replace the map from the other sources if it is already in the list. Don't merge.
			maptable.put(map.getCardId(), map);
		}

		// Replace the maps for this host.
		_masterCardMapHashtable.put(host, maptable);
	}

	private void handleCardLoad(NbRackAccessCards rackCards)
	{
		if (rackCards == null) return;

		_registeredCardTablePanel.loadRackAccessCards(rackCards);
	}

	/**
	 * Rebuilds the available-doors tree from every host that has enclosures. Each host gives one
	 * base node, with one node per enclosure that has doors and the doors beneath it. Child counts
	 * are reset first because each pass below counts them again.
	 */
	protected void loadAvailableDoors(boolean isNewHost)
	{
		_availableRackPanel.clearTree();
		resetChildCounts();

		Enumeration<Host> host_enum = _masterEnclosureHashtable.keys();
		while (host_enum.hasMoreElements())
		{
			Host current_host = host_enum.nextElement();

			Hashtable<String, NbEnclosure> enc_table = _masterEnclosureHashtable.get(current_host);
			Hashtable<String, NbSensor> sensor_table = _masterSensorHashtable.get(current_host);

			// A host without the base enclosure gets no node at all, and its sensors are not
			// shown.
			NbEnclosure enc = enc_table.get("nbBaseEnclosure");
			if (enc != null)
			{
				RackElementType baseElement = _rackElementHashtable.get(enc.getGuid());
				if (baseElement == null)
				{
					baseElement = new RackElementType(current_host, enc, null);
					_rackElementHashtable.put(enc.getGuid(), baseElement);
				}
				else if (isNewHost)
				{
					// With isNewHost true an element that already exists for this guid moves over
					// to the host now being processed.
					baseElement.updateHost(current_host);
				}

				DefaultMutableTreeNode baseNode = new DefaultMutableTreeNode(baseElement, true);
				DefaultMutableTreeNode current_enclosureNode = null;
				RackElementType current_enclosure_element = null;

				List<NbSensor> sensor_list = new ArrayList<NbSensor>();
				if (sensor_table != null)
				{
					sensor_list.addAll(sensor_table.values());
				}

				// Doors are sorted by their natural order so the order within each enclosure node
				// is stable; enclosure nodes are sorted separately below.
				Collections.sort(sensor_list);
				// Keyed by enclosure, so doors of the same enclosure end up under one node even
				// when the sorted sensors alternate between enclosures.
				Hashtable<NbEnclosure, DefaultMutableTreeNode> enclosure_node_table = new Hashtable<NbEnclosure, DefaultMutableTreeNode>();
				for (int i = 0; i < sensor_list.size(); i++)
				{
					NbSensor sensor = sensor_list.get(i);
					NbEnclosure enclosure = enc_table.get(sensor.getEnclosureId());

					RackElementType sensor_element = _rackElementHashtable.get(sensor.getGuid());
					if (sensor_element == null)
					{
						sensor_element = new RackElementType(current_host, enc_table.get(sensor.getEnclosureId()), sensor);
						_rackElementHashtable.put(sensor.getGuid(), sensor_element);
					}
					else if (isNewHost)
					{
						sensor_element.updateHost(current_host);
					}

					DefaultMutableTreeNode doorNode = new DefaultMutableTreeNode(sensor_element, false);

					RackElementType enclosure_element = _rackElementHashtable.get(enclosure.getGuid());
					if (enclosure_element == null)
					{
						enclosure_element = new RackElementType(current_host, enclosure, null);
						_rackElementHashtable.put(enclosure.getGuid(), enclosure_element);
					}
					else if (isNewHost)
					{
						enclosure_element.updateHost(current_host);
					}

					// The node lookup is skipped while consecutive doors belong to the same
					// enclosure element.
					if (current_enclosure_element != enclosure_element)
					{
						current_enclosure_element = enclosure_element;
						NbEnclosure current_enclosure = current_enclosure_element.getEnclosure();

						current_enclosureNode = enclosure_node_table.get(current_enclosure);
						if (current_enclosureNode == null)
						{
							current_enclosureNode = new DefaultMutableTreeNode(current_enclosure_element, true);
							enclosure_node_table.put(current_enclosure, current_enclosureNode);
						}
					}

					current_enclosureNode.add(doorNode);
					current_enclosure_element.incrementChild();
				}

				// Enclosure nodes are attached to the base only after every door has been placed,
				// sorted, and counted as children of the base.
				List<NbEnclosure> enclosure_list = new ArrayList<NbEnclosure>(enclosure_node_table.keySet());
				Collections.sort(enclosure_list);
				for (int i = 0; i < enclosure_list.size(); i++)
				{
					NbEnclosure current_enc = enclosure_list.get(i);
					baseNode.add(enclosure_node_table.get(current_enc));
					baseElement.incrementChild();
				}

				_availableRackPanel.addBaseNode(baseNode);
			}
		}

		_availableRackPanel.reloadTree();
	}

	/**
	 * Rebuilds the assigned tree for the selected card. For each host with card maps, each mapped
	 * sensor found in that host's door table is marked assigned and placed under its enclosure
	 * node beneath a base node. Doors without a sensor id, or whose sensor is not loaded, are
	 * skipped.
	 */
	protected void loadAssignedDoors()
	{
		// The flags are cleared before rebuilding, so doors of a card selected earlier do not stay
		// marked.
		resetAssignedFlags();
		_assignedRackPanel.clearTree();

		Enumeration<Host> hosts = _masterCardMapHashtable.keys();
		while (hosts.hasMoreElements())
		{
			Host current_host = hosts.nextElement();

			StructType card = getSelectedCard();
			if (card != null)
			{
				String cardId = card.getString("nbCardId");
				Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(current_host);
				if (maptable != null)
				{
					NbRackAccessCardMap mapping = maptable.get(cardId);
					if (mapping != null)
					{
						Hashtable<String, NbEnclosure> enc_table = _masterEnclosureHashtable.get(current_host);
						Hashtable<String, NbSensor> sensor_table = _masterSensorHashtable.get(current_host);
						if (sensor_table != null)
						{
							StructListType struct_list = (StructListType) mapping.getValue();
							if (struct_list.size() > 0)
							{
								NbEnclosure enc = enc_table.get("nbBaseEnclosure");
								RackElementType baseElement = _rackElementHashtable.get(enc.getGuid());
								DefaultMutableTreeNode baseNode = new DefaultMutableTreeNode(baseElement, true);
								// The enclosure node starts at the base node; the first door whose
								// enclosure id differs moves it to that enclosure's node.
								DefaultMutableTreeNode enclosure_node = baseNode;
								RackElementType current_enclosure_element = baseElement;

								for (int i = 0; i < struct_list.size(); i++)
								{
									StructType structEntry = struct_list.get(i);
									String doorId = structEntry.getString("nbSensorId");
									if (doorId != null)
									{
										NbSensor door_sensor = sensor_table.get(doorId);
										if (door_sensor != null)
										{
											RackElementType door_element = _rackElementHashtable.get(door_sensor.getGuid());
											door_element.setAssigned(true);
											DefaultMutableTreeNode door_node = new DefaultMutableTreeNode(door_element, false);

											if (!door_element.getEncId().equals(((RackElementType) enclosure_node.getUserObject()).getEncId()))
											{
												RackElementType enclosure_element = _rackElementHashtable.get(enc_table.get(door_element.getEncId()).getGuid());
												if (current_enclosure_element != enclosure_element)
												{
													current_enclosure_element = enclosure_element;
													// An enclosure node already under this base is
													// reused, so doors of one enclosure share a node
													// even when their mappings are not next to each
													// other.
													enclosure_node = _assignedRackPanel.getNodeByRackElement(baseNode, current_enclosure_element);
													if (enclosure_node == null)
													{
														enclosure_node = new DefaultMutableTreeNode(enclosure_element);
														baseNode.add(enclosure_node);
													}
												}
											}

											enclosure_node.add(door_node);

											// The base is counted only when the enclosure reports
											// isAssigned after its count goes up.
											current_enclosure_element.incrementAssigned();
											if (current_enclosure_element.isAssigned())
											{
												baseElement.incrementAssigned();
											}
										}
									}
								}

								_assignedRackPanel.addBaseNode(baseNode);
							}
						}
					}
				}
			}
		}

		_assignedRackPanel.reloadTree();

		// When isDisplayAvailable returns false the available tree is rebuilt with isNewHost
		// false; otherwise it is only reloaded.
		if (!_availableRackPanel.isDisplayAvailable())
			loadAvailableDoors(false);
		else
			_availableRackPanel.reloadTree();
	}

	/**
	 * Builds a card entry with the given id, an empty user name and description, and the fixed
	 * privilege value 1000, and returns the table panel's answer to adding it.
	 */
	protected boolean addNewCard(String cardId)
	{
		StructType newStructEntry = new StructType();
		newStructEntry.putString("nbCardId", cardId);
		newStructEntry.putNlsString("nbUsername", "");
		newStructEntry.putString("nbDesc", "");
		newStructEntry.putUInt32("nbAccessPrivilege", 1000);

		return _registeredCardTablePanel.addNewCard(newStructEntry);
	}

	/**
	 * Copies the values into a list before iterating; both reset methods work over every known
	 * element of every host.
	 */
	private void resetAssignedFlags()
	{
		List<RackElementType> elements = new ArrayList<RackElementType>(_rackElementHashtable.values());
		for (int i = 0; i < elements.size(); i++)
		{
			elements.get(i).setAssigned(false);
		}
	}

	private void resetChildCounts()
	{
		List<RackElementType> elements = new ArrayList<RackElementType>(_rackElementHashtable.values());
		for (int i = 0; i < elements.size(); i++)
		{
			elements.get(i).clearChildCount();
		}
	}

	/**
	 * Maps one door to the card with the given schedule on the element's host, creating the host's
	 * table or the card's map when missing. The map is queued for writing and a door update is
	 * logged. Host elements and a null card id are ignored. The user name comes from the selected
	 * card, so a card must be selected.
	 */
	public void assignRackElementToCard(String cardId, RackElementType rackElement, String schedule)
	{
		if (rackElement.isHostElement() || cardId == null) return;

		{
			StructType cardEntry = getSelectedCard();
			String cardUser = cardEntry.getString("nbUsername");

			Host host = rackElement.getHost();
			Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(host);
			if (maptable == null) maptable = new Hashtable<String, NbRackAccessCardMap>();

			NbRackAccessCardMap cardMap = maptable.get(cardId);
			if (cardMap == null) cardMap = new NbRackAccessCardMap(cardId);

			cardMap.addCardMapping(rackElement.getSensorId(), schedule);

			maptable.put(cardId, cardMap);
			_masterCardMapHashtable.put(host, maptable);

			List<NbRackAccessCardMap> updated_cardmap_list = _updatedCardMapHashtable.get(host);
			if (updated_cardmap_list == null)
				updated_cardmap_list = new ArrayList<NbRackAccessCardMap>();

			// The same map object can be added several times; removeCard removes every copy with
			// removeAll.
			updated_cardmap_list.add(cardMap);
			_updatedCardMapHashtable.put(host, updated_cardmap_list);

			updateChangesMade(host, cardId, DOOR_UPDATE_ACTION, NLS.getString("config.rackaccess.elog.doorupdate", cardId, cardUser));
		}
	}

	/**
	 * An empty list is ignored; otherwise the assigned panel places the doors.
	 */
	protected void assignDoorRackElements(List<RackElementType> rackElementList)
	{
		if (!rackElementList.isEmpty())
			_assignedRackPanel.assignDoors(rackElementList);
	}

	/**
	 * Removes each given door from the selected card's map on its host, and removes it from the
	 * assigned tree. A map left empty is queued for deletion and taken out of the tables; any
	 * other map is queued for writing. Host elements and hosts without a map for the card are
	 * skipped, and the tree is reloaded once after the loop.
	 */
	protected void unassignRackElementFromCard(RackElementType[] rackElements)
	{
		StructType card_struct = getSelectedCard();
		if (card_struct != null)
		{
			String card_id = card_struct.getString("nbCardId");
			if (card_id != null)
			{
				for (int i = 0; i < rackElements.length; i++)
				{
					RackElementType rack_element = rackElements[i];
					if (rack_element.isHostElement())
						continue;

					String cardUser = card_struct.getString("nbUsername");
					Host element_host = rack_element.getHost();

					Hashtable<String, NbRackAccessCardMap> map_table = _masterCardMapHashtable.get(element_host);
					if (map_table == null) 
						continue;

					NbRackAccessCardMap map = map_table.get(card_id);
					if (map == null) 
						continue;

					map.removeMapping(rack_element.getSensorId());

					// Remove the transferred node from the old tree
					_assignedRackPanel.removeNode(rack_element);

					// If the card map mapping needs to be updated when it is saved.
					List<NbRackAccessCardMap> updated_map_list = _updatedCardMapHashtable.get(element_host);
					if (updated_map_list == null)
						updated_map_list = new ArrayList<NbRackAccessCardMap>();

					// If the card map mapping needs to be removed from the other appliances when it is saved.
					if (map.isEmptyCardMap())
					{
						List<NbRackAccessCardMap> removed_map_list = _removedCardMapHashtable.get(element_host);
						if (removed_map_list == null)
							removed_map_list = new ArrayList<NbRackAccessCardMap>();

						removed_map_list.add(map);
						
						map_table.remove(card_id);
						// The host's table is dropped when it becomes empty; removeHost and the
						// copy-permissions handler do the same.
						if (map_table.isEmpty())
							_masterCardMapHashtable.remove(element_host);
						else
							_masterCardMapHashtable.put(element_host, map_table);

						_removedCardMapHashtable.put(element_host, removed_map_list);
						
						// An empty map is about to be deleted, so it must not also be written.
						if (updated_map_list.contains(map))
						{
							updated_map_list.remove(map);
							_updatedCardMapHashtable.put(element_host, updated_map_list);
						}

						updateChangesMade(element_host, card_id, DOOR_UPDATE_ACTION, NLS.getString("config.rackaccess.elog.doorupdate", card_id, cardUser));
					}
					else
					{
						updated_map_list.add(map);
						_updatedCardMapHashtable.put(element_host, updated_map_list);

						updateChangesMade(element_host, card_id, DOOR_UPDATE_ACTION, NLS.getString("config.rackaccess.elog.doorupdate", card_id, cardUser));
					}
				}

				_assignedRackPanel.reloadTree();
			}
		}
	}

	protected StructType getSelectedCard()
	{
		return _registeredCardTablePanel.getSelectedCard();
	}

	/**
	 * Returns the live group vector rather than a copy, so changes made by the caller change the
	 * group.
	 */
	protected List<Host> getHostGroupList()
	{
		return _rackHostGroupVector;
	}

	protected Host getHost()
	{
		return _host;
	}

	/**
	 * Returns the mask for the current card format, or an empty string until options and settings
	 * have loaded.
	 */
	protected String getCardMask()
	{
		String mask = "";
		if (_rackAccessOptions != null && _rackAccessSettings != null)
			mask = _rackAccessOptions.getCardMaskById(_rackAccessSettings.getCardFormat());

		return mask;
	}

	protected NbRackAccessCards getRackAccessCards()
	{
		return _registeredCardTablePanel.getRackAccessCards();
	}

	/**
	 * Records the selected tab. On the unregistered tab it also stops dragging doors;
	 * displayAssignedDoors then leaves the assigned tree empty, because it fills the tree only on
	 * the registered tab.
	 */
	private void _tabbedPane_stateChanged(ChangeEvent ev)
	{
		String tab_name = _tabbedPane.getSelectedComponent().getName();

		if (tab_name.equals(REGISTERED))
		{
			_selectedTabPanel = REGISTERED;
		}
		else if (tab_name.equals(UNREGISTERED))
		{
			_selectedTabPanel = UNREGISTERED;

			// Disable drag and drop on the available doors
			_availableRackPanel.enableDragDrop(false);
		}

		displayAssignedDoors();
	}

	/**
	 * Adds imported cards until the list reaches its maximum, then reports how many were added. An
	 * empty import changes nothing; otherwise the change flag is set even when addCard accepted
	 * none.
	 */
	private void _importCardsButton_actionPerformed(ActionEvent ev)
	{
		NbRackAccessCards cards = RackAccessCardImporter.importCards();
		NbRackAccessCards cachedCards = getRackAccessCards();

		int new_card_count = 0;
		if (cards.getCardCount() > 0)
		{
			StructListType newCardList = (StructListType) cards.getValue();

			for (int i = 0; i < newCardList.size(); i++)
			{
				if (cachedCards.getCardCount() >= cachedCards.getMaxCards()) 
				{
					AlertDialog.info(this, NLS.getString("config.rackaccess.alert.importlimit", new_card_count, cachedCards.getMaxCards()));
					break;
				}

				StructType cardEntry = newCardList.get(i);
				if (cachedCards.addCard(cardEntry))
					++new_card_count;
			}

			handleCardLoad(cachedCards);

			// Update button enable state and mark changed
			_importCardsButton.setEnabled(getRackAccessCards().getCardCount() < getRackAccessCards().getMaxCards());
			updateChangesMade(null, null, null, null);
		}
	}

	/**
	 * The runnable runs when the copy panel is confirmed. After a second confirmation, on each
	 * host that has card maps every target card other than the source loses its own map, which is
	 * queued for deletion. When the source has a map on that host, a fresh map with the source's
	 * doors and schedules is built for the target and queued for writing.
	 */
	private void _copyPermissionsButton_actionPerformed(ActionEvent ev)
	{
		final RackAccessCopyPermissionsPanel panel = new RackAccessCopyPermissionsPanel(null, getRackAccessCards());
		Runnable okRunnner = new Runnable()
		{
			public void run()
			{
				StructType source_card = panel.getSourceCardEntry();
				if (source_card == null) return;

				int rc = AlertDialog.ask(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.permissions"));
				if (rc == AlertDialog.YES_OPTION)
				{
					String source_id = source_card.getString("nbCardId");
					String source_user = source_card.getString("nbUsername");
					List<StructType> target_card_list = panel.getTargetCardIds();

					Enumeration<Host> hosts_enum = _masterCardMapHashtable.keys();
					while (hosts_enum.hasMoreElements())
					{
						Host current_host = hosts_enum.nextElement();
						Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(current_host);
						List<NbRackAccessCardMap> removed_cardmap_list = _removedCardMapHashtable.get(current_host);
						List<NbRackAccessCardMap> updated_cardmap_list = _updatedCardMapHashtable.get(current_host);

						// Hosts without maps are skipped, so they get no bulk-update log line
						// either.
						if (maptable.isEmpty()) continue;

						for (int i = 0; i < target_card_list.size(); i++)
						{
							StructType target_card = target_card_list.get(i);
							String target_id = target_card.getString("nbCardId");
							String target_user = target_card.getString("nbUsername");

							if (target_id.equals(source_id)) continue;

							NbRackAccessCardMap target_map = maptable.get(target_id);
							// Deleting the old target map and writing a new one with the same card
							// id works because the save thread sends each host's deletes before
							// its map writes. For example, source S with doors D1 and D2 and
							// target T with door D3 leave T with D1 and D2.
							if (target_map != null)
							{
								maptable.remove(target_id);
								if (removed_cardmap_list == null)
									removed_cardmap_list = new ArrayList<NbRackAccessCardMap>();

								if (!removed_cardmap_list.contains(target_map))
									removed_cardmap_list.add(target_map);
							}

							NbRackAccessCardMap source_map = maptable.get(source_id);
							if (source_map != null)
							{
								target_map = new NbRackAccessCardMap(target_id);

								StructListType source_structlist = source_map.getMapList();
								for (int j = 0; j < source_structlist.size(); j++)
								{
									StructType source_entry = source_structlist.get(j);
									target_map.addCardMapping(source_entry.getString("nbSensorId"), source_entry.getString("nbSchedule"));
								}

								maptable.put(target_id, target_map);

								if (updated_cardmap_list == null)
									updated_cardmap_list = new ArrayList<NbRackAccessCardMap>();

								updated_cardmap_list.add(target_map);
							}

							// Logged once per target card on each host, even when neither card had
							// a map there.
							updateChangesMade(current_host, null, DOOR_BULKUPDATE_ACTION, 
											NLS.getString("config.rackaccess.elog.doorbulkupdate", source_id, source_user, target_id, target_user));
						}

						if (maptable.isEmpty())
							_masterCardMapHashtable.remove(current_host);
						else
							_masterCardMapHashtable.put(current_host, maptable);

						if (updated_cardmap_list != null)
							_updatedCardMapHashtable.put(current_host, updated_cardmap_list);

						if (removed_cardmap_list != null)
							_removedCardMapHashtable.put(current_host, removed_cardmap_list);
					}

					// With admin swipe included, every target entry found in the cached list takes
					// the source's access privilege value.
					if (panel.includeAdminSwipe())
					{
						long access_level = source_card.getUInt32("nbAccessPrivilege");
						StructListType cachedCardsList = (StructListType) getRackAccessCards().getValue();
						for (int i = 0; i < cachedCardsList.size(); i++)
						{
							StructType card_entry = cachedCardsList.get(i);
							if (target_card_list.contains(card_entry))
							{
								card_entry.setUInt32("nbAccessPrivilege", access_level);
							}
						}

						// update the table model for the newly set privileges.
						_registeredCardTablePanel.reloadCardInfo();
					}

					displayAssignedDoors();
				}
			}
		};

		panel.showDialog(getContentPane(), okRunnner);
	}

	/**
	 * Refreshes button states and the assigned tree. Copy permissions needs at least two cards,
	 * and import needs room below the maximum. The tree is filled and dragging enabled only on the
	 * registered tab with a card selected.
	 */
	protected void displayAssignedDoors()
	{
		NbRackAccessCards cards = getRackAccessCards();
		if (cards != null)
		{
			_copyPermissionsButton.setEnabled(cards.getCardCount() > 1);
			_importCardsButton.setEnabled(cards.getCardCount() < cards.getMaxCards());

			_assignedRackPanel.enableDragDrop(false);
			_assignedRackPanel.clearTree();

			if (_selectedTabPanel.equals(REGISTERED))
			{
    			StructType card = getSelectedCard();
    			if (card != null)
    			{
    				_assignedRackPanel.enableDragDrop(true);
    				_availableRackPanel.enableDragDrop(true);
    
    				loadAssignedDoors();
    			}
    			else
    			{
    				_assignedRackPanel.enableDragDrop(false);
        			_availableRackPanel.enableDragDrop(false);
    			}
			}
		}
	}

	/**
	 * Lets the user change a host's login and connection details. The port and SSL setting are
	 * read before the dialog, which gets the host object itself, so a change to either can be
	 * detected; that change counts as a pending change to save.
	 */
	protected void editHost(Host host)
	{
		int port = host.getPort();
		boolean ssl = host.isSSL();

		String user = "";
		String pass = "";

		PasswordAuthentication passAuth = Http.loadAuthentication(host.getHostString());
		if (passAuth != null)
		{
			user = passAuth.getUserName();
			pass = new String(passAuth.getPassword());
		}

		RackAccessLoginDialog login_dialog = new RackAccessLoginDialog(host, null, false);
		login_dialog.setVisible(true);

		if (login_dialog.isOk())
		{
			passAuth = login_dialog.getAuthentication();
			if (passAuth != null)
			{
				Http.removeAuthentication(host.getHostString(), port);
				Http.saveAuthentication(host.getHostString(), passAuth.getUserName(), passAuth.getPassword(), true);
			}

			if (port != host.getPort() || ssl != host.isSSL())
				updateChangesMade(null, null, null, null);
		}
	}

	/**
	 * Adds a host, or every host of that host's existing group, to the group. Polling is stopped
	 * while the dialogs are open and restarted on every path out.
	 */
	protected void addNewHost()
	{
		if (_unregisteredTimer != null)
			_unregisteredTimer.cancel();
		
		// This is the group vector itself, so in single-host mode the primary host is added to the
		// group here, before the dialog is even answered.
		List<Host> existing_host_list = _rackHostGroupVector;
		if (existing_host_list.isEmpty())
			existing_host_list.add(_host);

		RackAccessLoginDialog login_dialog = new RackAccessLoginDialog(null, existing_host_list, true);
		login_dialog.setVisible(true);

		if (login_dialog.isOk())
		{
			Host newHost = login_dialog.getNewHost();
			NbRackAccessGroup mergeGroup = login_dialog.getAddedGroup();

			PasswordAuthentication passAuth = login_dialog.getAuthentication();
			if (passAuth != null && newHost != null)
			{
				Http.removeAuthentication(newHost.getHostString(), newHost.getPort());
				Http.saveAuthentication(newHost.getHostString(), passAuth.getUserName(), passAuth.getPassword(), true);
			}

			// Check for card format 
			if (_rackAccessSettings != null && newHost != null)
			{
				boolean success = true;
				int currentCardFormat = _rackAccessSettings.getCardFormat();
				String currentCardFormat_str = _rackAccessOptions.getCardFormatById(currentCardFormat);
				if (currentCardFormat_str.isEmpty())
				{
					currentCardFormat_str = NLS.getString("generic.none");
				}

				NbRackAccessSettings newSettings = login_dialog.getSettings();
				int newCardFormat = newSettings.getCardFormat();
				// A new host with card format 0 can take the primary's format: if the user agrees,
				// the settings are written to it synchronously, retrying for as long as the user
				// asks. A different non-zero format is refused outright.
				if (newCardFormat == 0)
				{
					int rc = AlertDialog.ask(this, NLS.getString("config.rackaccess.alert.newcardformat", currentCardFormat_str));
					if (rc == AlertDialog.YES_OPTION)
					{
						VariableWriteRequester writer = new VariableWriteRequester(newHost);
						newSettings.setCardFormat(currentCardFormat);
						writer.getVariableWrite().add(newSettings);
						while (!writer.isSuccess())
						{
							runDirectRequest(writer);
							if (writer.isSuccess()) 
								continue;

							int tryagain = AlertDialog.ask(this, NLS.getString("config.rackaccess.alert.error.writingcardformat"));
							if (tryagain != AlertDialog.YES_OPTION) 
								break;
						}

						if (!writer.isSuccess())
							success = false;
					}
					else
						success = false;
				}
				else if (currentCardFormat != newCardFormat)
				{
					AlertDialog.error(ConfigRackAccessDialog.this,
									NLS.getString("config.rackaccess.alert.error.cardformat.title", newHost.getHostString(), currentCardFormat_str),
									NLS.getString("config.rackaccess.alert.error.cardformat.info"));
					success = false;
				}

				// Any failure of the format check leaves the group unchanged and only restarts
				// polling.
				if (!success)
				{
					startUnregisteredTimer();
					return;
				}
			}

			if (mergeGroup != null)
			{
				if (_rackHostGroupVector.isEmpty())
				{
					_rackHostGroupVector.add(_host);
					updateChangesMade(null, null, null, null);
				}

				// Each host of the merged group is read synchronously and handled as a new host,
				// including hosts that were already members; only hosts not yet in the group are
				// added and counted as changes.
				List<Host> merge_host_list = mergeGroup.getHostList();
				for (int i = 0; i < merge_host_list.size(); i++)
				{
					Host current_host = merge_host_list.get(i);
					if (!_rackHostGroupVector.contains(current_host))
					{
						_rackHostGroupVector.add(current_host);
						updateChangesMade(null, null, null, null);
					}
					
					RackAccessRequester req = new RackAccessRequester(current_host);
					runDirectRequest(req);
					handleRackAccessRequest(req, true);
					loadAssignedDoors();
				}
			}
			else if (newHost != null)
			{
				if (_rackHostGroupVector.isEmpty())
					_rackHostGroupVector.add(_host);

				_rackHostGroupVector.add(newHost);
				updateChangesMade(null, null, null, null);

				// Empty tables are created up front so the host is in the tables before its reply
				// is handled.
				_masterCardMapHashtable.put(newHost, new Hashtable<String, NbRackAccessCardMap>());
				_masterEnclosureHashtable.put(newHost, new Hashtable<String, NbEnclosure>());
				_masterSensorHashtable.put(newHost, new Hashtable<String, NbSensor>());

				RackAccessRequester req = new RackAccessRequester(newHost);
				runDirectRequest(req);
				handleRackAccessRequest(req, true);
				loadAssignedDoors();
			}
		}

		_availableRackPanel.enableAddHostButton(_rackHostGroupVector.size() < _rackAccessOptions.getGroupMax());

		startUnregisteredTimer();
	}

	/**
	 * Removes a host from the group and drops its loaded data. A host that was in the initial
	 * group is queued for group deletion on save. Both trees are rebuilt and the add-host button
	 * is re-evaluated.
	 */
	protected void removeHost(Host host)
	{
		if (_initialGroup != null && _initialGroup.containsHost(host))
			_removedHostsList.add(host);

		_rackHostGroupVector.remove(host);
		updateChangesMade(null, null, null, null);

		// Removing the primary host, matched by IP address, keeps only the entries keyed by the
		// removed host object and drops every other host's data.
		if (_host.getIpAddress().toString().equals(host.getIpAddress().toString()))
		{
			Enumeration<Host> hosts_enum = _masterEnclosureHashtable.keys();
			while (hosts_enum.hasMoreElements())
			{
				Host current_host = hosts_enum.nextElement();
				if (current_host == host) continue;

				_masterEnclosureHashtable.remove(current_host);
				_masterSensorHashtable.remove(current_host);
				_masterLockSensorHashtable.remove(current_host);
				_masterCardMapHashtable.remove(current_host);
			}
		}
		else
		{
			_masterEnclosureHashtable.remove(host);
			_masterSensorHashtable.remove(host);
			_masterLockSensorHashtable.remove(host);
			_masterCardMapHashtable.remove(host);
		}

		// If one host is left the group collapses, as in requestFinished.
		if (_rackHostGroupVector.size() == 1)
		{
			Host last_host = _rackHostGroupVector.get(0);
			if (_initialGroup != null && _initialGroup.containsHost(last_host))
			{
				_removedHostsList.add(last_host);
			}

			_rackHostGroupVector.clear();
		}

		loadAvailableDoors(false);
		loadAssignedDoors();

		_availableRackPanel.enableAddHostButton(_rackHostGroupVector.size() < _rackAccessOptions.getGroupMax());
	}

	/**
	 * Derives a lock sensor id from a reader id and looks it up in the host's lock table; an id
	 * with fewer than two underscores gives null. The lock id is the text up to and including the
	 * character after the second underscore, with a suffix chosen by the next two characters. For
	 * example "a_b_63" gives "a_b_67_LOCK", and "a_b_41" gives "a_b_48_LOCK".
	 */
	private NbSensor findLockSensor(String id, Host host)
	{
		NbSensor sensor = null;

		String lock_id = null;
		int index = id.indexOf("_");
		if (index != -1)
		{
			index = id.indexOf("_", index + 1);
			if (index != -1)
			{
				lock_id = id.substring(0, index + 2);
				if (id.substring(index + 1, index + 3).equals("63"))
					lock_id += "7_LOCK";
				else
					lock_id += "8_LOCK";

				Hashtable<String, NbSensor> lock_table = _masterLockSensorHashtable.get(host);
				sensor = lock_table.get(lock_id);
			}
		}
		return sensor;
	}

	/**
	 * Looks up the sensor's nbEncID in each host's enclosure table and returns the first match, or
	 * null when no host has it; the host order follows the table's enumeration.
	 */
	public NbEnclosure findEnclosureFromSensor(NbSensor sensor)
	{
		NbEnclosure enclosure = null;

		Enumeration<Host> hosts = _masterEnclosureHashtable.keys();
		while (hosts.hasMoreElements())
		{
			Host current_host = hosts.nextElement();
			Hashtable<String, NbEnclosure> enclosure_table = _masterEnclosureHashtable.get(current_host);

			String id = sensor.getString("nbEncID");
			if (id == null) continue;

			enclosure = enclosure_table.get(id);
			if (enclosure != null) break;
		}

		return enclosure;
	}

	/**
	 * Returns the first lock sensor showing that the card is in use, or null. For each host's map
	 * of the card, each mapped reader is turned into its lock with findLockSensor. A lock counts
	 * when its nbCardNumber equals the card id and its nbDuration is above zero. The break ends
	 * the inner loop and card_in_use ends the outer one.
	 */
	protected NbSensor checkCardInUse(String cardId)
	{
		boolean card_in_use = false;
		NbSensor sensor = null;

		if (_masterCardMapHashtable != null)
		{
			Enumeration<Host> hosts = _masterCardMapHashtable.keys();
			while (hosts.hasMoreElements() && !card_in_use)
			{
				Host current_host = hosts.nextElement();
				Hashtable<String, NbRackAccessCardMap> map_table = _masterCardMapHashtable.get(current_host);
				NbRackAccessCardMap map = map_table.get(cardId);

				if (map != null)
				{
					StructListType slt = map.getMapList();
					for (int i = 0; i < slt.size(); i++)
					{
						StructType struct_entry = slt.get(i);
                        if (struct_entry != null)
                        {
                            String reader_id = struct_entry.get("nbSensorId").toString();
                            NbSensor lock = findLockSensor(reader_id, current_host);
                            if (lock != null)
                            {
                                String card_number = lock.getString("nbCardNumber");
                                if (card_number != null)
                                {
                                    if (card_number.equals(cardId))
                                    {
                                        if (lock.getInt("nbDuration") > 0)
                                        {
                                            card_in_use = true;
                                            sensor = lock;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
					}
				}
			}
		}

		return sensor;
	}

	/**
	 * Takes the card's map off every host, queues it for deletion and removes every copy of it
	 * from that host's write list. The change flag is set only for hosts that had a map for the
	 * card.
	 */
	protected void removeCard(String cardId)
	{
		Enumeration<Host> hosts = _masterCardMapHashtable.keys();
		while (hosts.hasMoreElements())
		{
			Host current_host = hosts.nextElement();
			Hashtable<String, NbRackAccessCardMap> map_table = _masterCardMapHashtable.get(current_host);
			NbRackAccessCardMap map = map_table.get(cardId);
			if (map != null)
			{
				map_table.remove(cardId);
				_masterCardMapHashtable.put(current_host, map_table);

				List<NbRackAccessCardMap> map_list = _removedCardMapHashtable.get(current_host);
				if (map_list == null)
					map_list = new ArrayList<NbRackAccessCardMap>();

				map_list.add(map);
				_removedCardMapHashtable.put(current_host, map_list);

				List<NbRackAccessCardMap> updated_list = _updatedCardMapHashtable.get(current_host);
				if (updated_list != null)
					updated_list.removeAll(Collections.singletonList(map));

				updateChangesMade(null, null, null, null);
			}
		}
	}

	/**
	 * Each request installs a fresh rack access credentials provider and pauses the frame's
	 * updater. Turning it off is skipped while any asynchronous request is pending, so a finishing
	 * request does not take the credentials away from one that is still running.
	 */
	private void useRackAccessCredentials(boolean val)
	{
		AVAppFrame avAppFrame = ((AVApp) NBApp.getInstance()).getAppFrame();
		if (val)
		{
			avAppFrame.pauseBotzUpdater(true);
			Http.setCredentialsProvider(new RackAccessCredentialsProvider(null, null));
		}
		else if (!val && !_requestManager.hasPendingRequests())
		{
			Http.setCredentialsProvider(_appCredentialsProvider);
			avAppFrame.pauseBotzUpdater(false);
		}
	}

	/**
	 * Queues a request on the manager with no delay; its result arrives later through
	 * requestFinished, which clears the status message set here.
	 */
	private void runRequest(Requester req)
	{
		Host host = req.getHost();
		String message = NLS.getString("config.rackaccess.reading", host.getHostString());
		updateStatus(host, message, true);

		useRackAccessCredentials(true);

		RequesterWorker worker = new RequesterWorker(req, this);
		worker.setDelay(0);
		_requestManager.runRequest(worker);
	}

	/**
	 * Runs a request on the calling thread and returns only when it is done, so callers can check
	 * its result at once. VariableSetRequester reads show a reading status, while writes and
	 * deletes show a writing status; the busy cursor, credentials and status are all restored
	 * afterwards.
	 */
	private void runDirectRequest(Requester req)
	{
		Host host = req.getHost();
		if (req instanceof VariableSetRequester)
			updateStatus(host, NLS.getString("config.rackaccess.reading", host.getHostString()), true);
		else
			updateStatus(host, NLS.getString("config.rackaccess.writing", host.getHostString()), true);

		GuiUtils.setBusy(this, true);
		useRackAccessCredentials(true);

		req.setRunDirect(true);
		req.run();
        
		useRackAccessCredentials(false);
		GuiUtils.setBusy(this, false);
		updateStatus(host, null, false);
	}

	/**
	 * One pending log line; the outer class reads the card id and action for merging, and the
	 * description is what gets written on save.
	 */
	class EventLogEntry
	{
		private String _cardId;
		private String _action;
		private String _description;

		public EventLogEntry(String cardid, String action, String description)
		{
			_cardId = cardid;
			_action = action;
			_description = description;
		}

		public String toString()
		{
			return _description;
		}
	}

	/**
	 * Polls on the Timer's thread: each group host, plus the primary when it is not a member, is
	 * asked for unregistered cards one after another. Only successful replies reach the panels.
	 */
	class UnregisteredTimerTask extends TimerTask
	{
		public void run()
		{
			Vector<Host> host_list = new Vector<Host>();
			if (_rackHostGroupVector != null)
				host_list.addAll(_rackHostGroupVector);

			if (!host_list.contains(_host))
				host_list.add(_host);

			useRackAccessCredentials(true);

			for (int i = 0; i < host_list.size(); i++)
			{
				Host current_host = host_list.get(i);
				RackAccessUnregisteredRequester req = new RackAccessUnregisteredRequester(current_host);
				req.setRunDirect(true);
				req.run();
				
				if (req.isSuccess())
					handleUnregisteredCardRequest(req);
			}

			useRackAccessCredentials(false);
		}
	}

	/**
	 * Saves all pending changes; _okPressed decides whether the dialog closes afterwards or keeps
	 * polling. OK, Apply and Cancel are disabled for the run and restored at every exit.
	 */
	class OkRunnerThread extends Thread
	{
		boolean _okPressed = false;
		
		public OkRunnerThread()
		{
			_okPressed = false;
		}

		public OkRunnerThread(boolean ok)
		{
			_okPressed = ok;
		}

		public void run()
		{
			if (_unregisteredTimer != null)
				_unregisteredTimer.cancel();
			
			boolean success = true;

			setOkEnabled(false);
			setApplyEnabled(false);
			setCancelEnabled(false);

			// One timestamp is shared by the card set and every group variable written in this
			// run.
			long timestamp = System.currentTimeMillis();

			NbRackAccessCards rackCards = getRackAccessCards();
			rackCards.setUpdateTimestamp(timestamp);

			// Group deletions on removed hosts only raise an alert on failure; the save continues.
			if (_removedHostsList.size() > 0)
			{
				// Delete the group on any removed hosts
				for (int host_index = 0; host_index < _removedHostsList.size(); host_index++)
				{
					Host current_host = _removedHostsList.get(host_index);

					DeleteRequester deleteReq = new DeleteRequester(current_host);
					deleteReq.add("nbRackAccessGroup");
					runDirectRequest(deleteReq);

					if (!deleteReq.isSuccess() && !deleteReq.isHttpOk())
					{
						AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.group.write"));
					}
				}
			}

			if (!_rackHostGroupVector.isEmpty())
			{
				for (int host_index = 0; host_index < _rackHostGroupVector.size(); host_index++)
				{
					// Each host gets a new group variable that lists the current members, built
					// anew on every pass so that a host dropped after a failure is no longer
					// listed.
					NbRackAccessGroup host_group = new NbRackAccessGroup();
					host_group.setHostList(_rackHostGroupVector);
					host_group.setUpdateTimestamp(timestamp);

					Host current_host = _rackHostGroupVector.get(host_index);
					VariableWriteRequester groupWriteRequester = new VariableWriteRequester(current_host);

					// Delete removed card maps and unregistered cards before writing
					DeleteRequester deleteReq = new DeleteRequester(current_host);

					// Remove old maps
					List<NbRackAccessCardMap> maplist = _removedCardMapHashtable.get(current_host);
					if (maplist != null)
					{
						for (int map_index = 0; map_index < maplist.size(); map_index++)
						{
							deleteReq.add(maplist.get(map_index));
						}
					}

					List<String> removed_unregistered_list = _unregisteredCardTablePanel.getRemovedCardsList();
					for (int i = 0; i < removed_unregistered_list.size(); i++)
					{
						deleteReq.add(removed_unregistered_list.get(i));
					}

					// A step counts as failed only when the request both was not successful and
					// did not get an OK HTTP status.
					runDirectRequest(deleteReq);
					if (!deleteReq.isSuccess() && !deleteReq.isHttpOk())
					{
						AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.write", current_host.getHostString()));
						_rackHostGroupVector.remove(current_host);
						// After the failed host is removed, -1 together with continue restarts the
						// loop at index 0, so the remaining hosts are written again with the
						// shorter host list. For example, with hosts A, B and C, a failure on B
						// leaves A and C, and A is written again.
						host_index = -1;
						success = false;
						continue;
					}
					else
					{
						// Write Cards
						groupWriteRequester.getVariableWrite().add(rackCards);
						runDirectRequest(groupWriteRequester);
						if (!groupWriteRequester.isSuccess() && !groupWriteRequester.isHttpOk())
						{
							AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.write", current_host.getHostString()));
							_rackHostGroupVector.remove(current_host);
							host_index = -1;
							success = false;
							continue;
						}
						// The write requester is reused for the next step, so variables already
						// sent are cleared before new ones are added.
						groupWriteRequester.getVariableWrite().clearAddVariables();

						// Write Card Mappings
						List<NbRackAccessCardMap> updated_cardmap_list = _updatedCardMapHashtable.get(current_host);
						if (updated_cardmap_list != null)
						{
							for (int map_index = 0; map_index < updated_cardmap_list.size(); map_index++)
							{
								NbRackAccessCardMap current_map = updated_cardmap_list.get(map_index);
								StructListType struct_list = (StructListType) current_map.getValue();
								if (struct_list != null)
									groupWriteRequester.getVariableWrite().add(current_map);
							}

							runDirectRequest(groupWriteRequester);
							if (!groupWriteRequester.isSuccess() && !groupWriteRequester.isHttpOk())
							{
								AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.write", current_host.getHostString()));
								_rackHostGroupVector.remove(current_host);
								host_index = -1;
								success = false;
								continue;
							}

							groupWriteRequester.getVariableWrite().clearAddVariables();
						}

						// Write group
						groupWriteRequester.getVariableWrite().add(host_group);

						// Write log entries
						List<EventLogEntry> event_log_list = _eventLogHashtable.get(current_host);
						if (event_log_list != null)
						{
							for (int i = 0; i < event_log_list.size(); i++)
							{
								EventLogEntry entry = event_log_list.get(i);
								NbEventLogExternalWrite elog_var = new NbEventLogExternalWrite("RackAccess", "Info", entry._description);
								groupWriteRequester.getVariableWrite().add(elog_var);
							}
						}

						runDirectRequest(groupWriteRequester);
						if (!groupWriteRequester.isSuccess() && !groupWriteRequester.isHttpOk())
						{
							AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.group.write", current_host.getHostString()));
							_rackHostGroupVector.remove(current_host);
							host_index = -1;
							success = false;
							continue;
						}
						else
						{
							// A successful group write becomes the new initial group, which later
							// removals are checked against.
							_initialGroup = host_group;
						}
					}
				}

				// Group-mode failures only add a final alert; the pending state is still cleared
				// below.
				if (!success)
					AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.group.write.error"));
			}
			else
			{
				VariableWriteRequester singleWriteRequester = new VariableWriteRequester(_host);
				singleWriteRequester.getVariableWrite().add(rackCards);

				runDirectRequest(singleWriteRequester);
				if (!singleWriteRequester.isSuccess() && !singleWriteRequester.isHttpOk())
				{
					success = false;
				}
				singleWriteRequester.getVariableWrite().clearAddVariables();

				DeleteRequester deleteReq = new DeleteRequester(_host);
				List<NbRackAccessCardMap> maplist = _removedCardMapHashtable.get(_host);
				if (maplist != null)
				{
					for (int map_index = 0; map_index < maplist.size(); map_index++)
					{
						deleteReq.add(maplist.get(map_index));
					}
				}

				List<String> removed_unregistered_list = _unregisteredCardTablePanel.getRemovedCardsList();
				for (int i = 0; i < removed_unregistered_list.size(); i++)
				{
					deleteReq.add(removed_unregistered_list.get(i));
				}

				runDirectRequest(deleteReq);
				if (!deleteReq.isSuccess() && !deleteReq.isHttpOk())
				{
					success = false;
				}

				if (!success)
				{
					AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.write"));
					// On a failed single-host save this returns early. The pending-change state is
					// kept and the buttons and polling are restored, so the changes are not lost
					// and the save can be retried.
					setOkEnabled(true);
					setApplyEnabled(true);
					setCancelEnabled(true);
					startUnregisteredTimer();
					return;
				}
				else
				{
					// In single-host mode there is no group any more. Every map of the primary
					// host is written together with the log entries, not only the updated ones.
					_initialGroup = null;
					Hashtable<String, NbRackAccessCardMap> maptable = _masterCardMapHashtable.get(_host);
					if (maptable != null)
					{
						List<NbRackAccessCardMap> nbvarlist = new ArrayList<NbRackAccessCardMap>(maptable.values());
						for (int map_index = 0; map_index < nbvarlist.size(); map_index++)
						{
							singleWriteRequester.getVariableWrite().add(nbvarlist.get(map_index));
						}

						setOkEnabled(true);
					}

					List<EventLogEntry> event_log_list = _eventLogHashtable.get(_host);
					if (event_log_list != null)
					{
						for (int i = 0; i < event_log_list.size(); i++)
						{
							EventLogEntry entry = event_log_list.get(i);
							NbEventLogExternalWrite elog_var = new NbEventLogExternalWrite("RackAccess", "Info", entry._description);
							singleWriteRequester.getVariableWrite().add(elog_var);
						}
					}

					runDirectRequest(singleWriteRequester);
					if (!singleWriteRequester.isSuccess() && !singleWriteRequester.isHttpOk())
					{
						success = false;
						AlertDialog.error(ConfigRackAccessDialog.this, NLS.getString("config.rackaccess.alert.error.write"));
						setOkEnabled(true);
						setApplyEnabled(true);
						setCancelEnabled(true);
						startUnregisteredTimer();
						return;
					}
				}
			}

			// Reached after a group save, even a partly failed one, or a fully successful
			// single-host save; the pending edits, deletions and log entries are forgotten here.
			_hasChangesFlag = false;
			_eventLogHashtable.clear();
			_removedHostsList.clear();
			_removedCardMapHashtable.clear();
			_updatedCardMapHashtable.clear();
			_unregisteredCardTablePanel.resetRemovedCards();

			setOkEnabled(true);
			setApplyEnabled(false);
			setCancelEnabled(true);
			
			// Calls ConfigDialog's ok directly, since this class's own ok would start another
			// save.
			if (_okPressed)
				ConfigRackAccessDialog.super.ok();
			else
				startUnregisteredTimer();
		}

		/**
		 * Besides interrupting, gives back the Cancel button that run disabled.
		 */
		public void interrupt()
		{
			super.interrupt();
			setCancelEnabled(true);
		}
	}
}
