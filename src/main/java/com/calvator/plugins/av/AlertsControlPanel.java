package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.TimeValue;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.EnclosureListRenderer;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbErrorCondSettings;
import com.calvator.util.Disposable;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBMenuItem;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class represents the control panel for the AlertPanel.
 *
 */
class AlertsControlPanel extends JPanel implements Disposable, EventChannelListener
{
	////////////////////////////////////////////////////////////////////////
	//                         INNER CLASSES
	//
	private static final String PREF_INTERVAL = "alerts.interval";
	private static final String PREF_INCLUDE_RESOLVED = "alerts.includeResolved";
	private static final String PREF_ENCLOSURE = "alerts.pod";


	/**
	 * Inner class used to encapsulate the max age of resolved alerts values.
	 * CalvaTor servers return the max age in seconds, this class is used to
	 * convert them to human readable values.
	 *
	 */
	private static class ResolvedAge
	{
		/**
		 * Candidate ages in seconds, in ascending order from one hour to two years; getValues
		 * depends on that order.
		 */
		private static final int[] TIMES = new int[] { 3600, 21600, 43200, 86400, 172800,
			259200, 345600, 604800, 1209600, 2592000, 5184000, 7776000, 10368000,
			15552000, 23328000, 31536000, 47088000, 63072000};
		private int _secs;


		/**
		 * Returns every age up to the largest entry not above maxHistory, e.g. 100000 gives the 1
		 * hour to 1 day entries. If maxHistory is below one hour, index stays 0, so the one hour
		 * entry is still offered.
		 */
		public static ResolvedAge[] getValues(int maxHistory)
		{
			int index=0;
			for (int i=TIMES.length-1; i>=0; i--)
			{
				if (TIMES[i] <= maxHistory)
				{
					index = i;
					break;
				}
			}

			ResolvedAge[] rc = new ResolvedAge[index+1];
			for (int i=0; i<=index; i++)
				rc[i] = new ResolvedAge(TIMES[i]);

			return rc;
		}


		public ResolvedAge(int secs)
		{
			_secs = secs;
		}


		public int getSeconds()
		{
			return _secs;
		}


		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			int temp = _secs;

			// Breaks the total into years, 30-day months, days, hours and minutes, each multiplied
			// back to seconds so toString(int) picks the unit; for example 47088000 gives "1 year
			// 6 months".
			if (temp >= 60*60*24*365)
			{
				// More than a year
				int years = (temp / (60 * 60 * 24 * 365)) * 60 * 60 * 24 * 365;
				sb.append(toString(years));
				temp -= years;
			}
			if (temp >= 60*60*24*30)
			{
				// More than a month
				int months = (temp / (60 * 60 * 24 * 30)) * 60 * 60 * 24 * 30;
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(toString(months));
				temp -= months;
			}
			if (temp >= 60*60*24)
			{
				// More than a day
				int days = (temp / (60 * 60 * 24)) * 60 * 60 * 24;
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(toString(days));
				temp -= days;
			}
			if (temp >= 60*60)
			{
				// More than an hour
				int hours = (temp / (60 * 60)) * 60 * 60;
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(toString(hours));
				temp -= hours;
			}
			if (temp >= 60)
			{
				int minutes = (temp / 60) * 60;
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(toString(minutes));
				temp -= minutes;
			}
			// Only reached for values under a minute, or zero; any leftover seconds after a larger
			// unit are dropped.
			if (temp >= 0 && sb.length() == 0)
			{
				if (sb.length() > 0)
					sb.append(" ");
				sb.append(toString(temp));
			}

			return NLS.getString("plugin.alerts.last", sb.toString());
		}


		/**
		 * Chooses the largest unit the value reaches; the boundaries are inclusive except for
		 * years, so exactly 3600 reads as 60 minutes and 86400 as 24 hours.
		 */
		private String toString(int seconds)
		{
			if (seconds == 0)
				return NLS.getString("generic.none");
			else if (seconds <= 60)
				return NLS.getString("timeValue.seconds", new Integer(seconds));
			else if (seconds <= 3600)
				return format("timeValue.minutes", seconds / 60D);
			else if (seconds <= 24*3600)
				return format("timeValue.hours", seconds / 3600D);
			else if (seconds <= 30*24*3600)
				return format("timeValue.days", seconds / (24*3600D));
			else if (seconds < 365*24*3600)
				return format("timeValue.months", seconds / (30*24*3600D));
			else
				return format("timeValue.years", seconds / (365*24*3600D));
		}


		private String format(String key, double value)
		{
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);

			// Rounds to at most two decimals by formatting and reparsing, so NLS receives a Number
			// rather than the text; if parsing fails the value is passed unrounded.
			String result = nf.format(value);
			try
			{
				return NLS.getString(key, nf.parse(result));
			}
			catch (ParseException ex)
			{
				return NLS.getString(key, new Double(value));
			}
		}


		/**
		 * Equality is by seconds only, so a preference value can select the matching entry in the
		 * combo box.
		 */
		public boolean equals(Object obj)
		{
			if (obj == null || !obj.getClass().equals(getClass()))
				return false;
			ResolvedAge item = (ResolvedAge) obj;
			return item._secs == _secs;
		}
	}


	public static class Event extends EventObject
	{
		private boolean _intervalChanged;


		public Event(Object src, boolean intervalChanged)
		{
			super(src);
			_intervalChanged = intervalChanged;
		}


		public boolean isIntervalChanged()
		{
			return _intervalChanged;
		}
	}


	private class AlertSummaryPanel extends FormPanel
	{
		private JLabel _infoLabel;
		private JLabel _warnLabel;
		private JLabel _errLabel;
		private JLabel _critLabel;
		private JLabel _failLabel;


		public AlertSummaryPanel()
		{
			_failLabel = new JLabel();
			_failLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/status_err.png"));
			_critLabel = new JLabel();
			_critLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/status_err.png"));
			_errLabel = new JLabel();
			_errLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/status_err.png"));
			_warnLabel = new JLabel();
			_warnLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/status_warn.png"));
			_infoLabel = new JLabel();
			_infoLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/status_info.png"));

			addRow(_failLabel, false);
			addRow(_critLabel, false);
			addRow(_errLabel, false);
			addRow(_warnLabel, false);
			addRow(_infoLabel, false);

			_failLabel.setVisible(false);
			_critLabel.setVisible(false);
			_errLabel.setVisible(false);
			_warnLabel.setVisible(false);
			_infoLabel.setVisible(false);
		}


		public void setStats(int infoCount, int warnCount, int errCount, int critCount, int failCount)
		{
			_failLabel.setText(NLS.getString("plugin.alerts.summary.fail", Integer.valueOf(failCount)));
			_critLabel.setText(NLS.getString("plugin.alerts.summary.crit", Integer.valueOf(critCount)));
			_errLabel.setText(NLS.getString("plugin.alerts.summary.err", Integer.valueOf(errCount)));
			_warnLabel.setText(NLS.getString("plugin.alerts.summary.warn", Integer.valueOf(warnCount)));
			_infoLabel.setText(NLS.getString("plugin.alerts.summary.info", Integer.valueOf(infoCount)));

			_failLabel.setVisible(failCount > 0);
			_critLabel.setVisible(critCount > 0);
			_errLabel.setVisible(errCount > 0);
			_warnLabel.setVisible(warnCount > 0);
			_infoLabel.setVisible(infoCount > 0);
		}
	}


	////////////////////////////////////////////////////////////////////////
	//                         INTERFACES
	//
	public interface Listener extends EventListener
	{
		public void alertsControlPanelEvent(Event ev);
	}


	////////////////////////////////////////////////////////////////////////
	//                         MEMBERS
	//
    /** The bot that owns these alerts. **/
	private AVBotz _botz;
	/** The preferences for this bot. **/
	private PreferencesMap _botPrefs;
	/** Combo box to display the enclosures. **/
	private NBComboBox _pods;
	/** Check box for resolved alarms. **/
	private JCheckBox _resolvedCheckBox;
	/** Combo box for resolved alarms. **/
	private NBComboBox _resolvedComboBox;
	/** Button to refresh the alarms list. **/
	private NBButton _refresh;
	/** Button to view an alert. **/
	private NBButton _viewAlert;
	/** Combo box to set x_nbz alerts listener refresh interval. **/
	private NBComboBox _interval;
	/** The alerts table. **/
	private AlertsTable _alertsTable;
	/** The card panel that contains resolved age combo box and resolved
	    check box. **/
	private JPanel _cardPanel;
	/** The card layout for the card panel. **/
	private CardLayout _cardLayout;
	/** The alert summary panel. **/
	private AlertSummaryPanel _summaryPanel;
	/** If true indicates to ignore events. **/
	private boolean _ignoreEvents;
	/** The error settings. **/
	private NbErrorCondSettings _errorSettings;


	////////////////////////////////////////////////////////////////////////
	//                          CONSTRUCTOR
	//
	/**
	 * Constructor.
	 */
	public AlertsControlPanel()
	{
		super(null);

		setBorder(BorderFactory.createEmptyBorder(0,3,0,3));

		_pods = new NBComboBox();
		_cardLayout = new CardLayout();
		_cardPanel = new JPanel(_cardLayout);
		_interval = new NBComboBox();
		_summaryPanel = new AlertSummaryPanel();
		_refresh = new NBButton(NLS.getString("plugin.alerts.refresh"));
		_resolvedCheckBox = new JCheckBox(NLS.getString("plugin.alerts.includeResolved"));
		_resolvedComboBox = new NBComboBox();
		_viewAlert = new NBButton(NLS.getString("plugin.alerts.viewAlert"));

		_pods.setRenderer(new EnclosureListRenderer());
		_interval.addItem(new TimeValue(15));
		_interval.addItem(new TimeValue(30));
		_interval.addItem(new TimeValue(45));
		_interval.addItem(new TimeValue(60));
		_interval.addItem(new TimeValue(120));
		_interval.addItem(new TimeValue(180));
		_interval.addItem(new TimeValue(240));
		_interval.addItem(new TimeValue(300));
		// Falls back to the second entry, 30 seconds, if nothing matches. The saved preference is
		// in seconds (see dispose), but the default 15000 matches no entry.
		int index = 1;
		int seconds = Preferences.getInstance().getInt(PREF_INTERVAL, 15000);
		for (int i=0; i<_interval.getItemCount(); i++)
		{
			TimeValue value = (TimeValue) _interval.getItemAt(i);
			if (value.getSeconds() == seconds)
			{
				index = i;
				break;
			}
		}
		_interval.setSelectedIndex(index);
		_cardPanel.add(_resolvedCheckBox, "resolvedCheckBox");
		_cardPanel.add(_resolvedComboBox, "resolvedComboBox");

		buildPanel();

		EventInitializer.addEventListeners(this);
		EventChannel.getInstance().subscribe(this, true);
	}


	////////////////////////////////////////////////////////////////////////
	//                          PUBLIC METHODS
	//
	/**
	 * @see Listener
	 */
	public void addAlertsControlPanelListener(Listener l)
	{
		listenerList.add(Listener.class, l);
	}


	/**
	 * @see Listener
	 */
	public void removeAlertsControlPanelListener(Listener l)
	{
		listenerList.remove(Listener.class, l);
	}


	/**
	 * Returns the selected enclosure.
	 *
	 * @return the selected enclosure or null for all
	 */
	public NbEnclosure getEnclosure()
	{
		// Index 0 holds the "all" string rather than an enclosure.
		int index = _pods.getSelectedIndex();
		if (index == 0)
			return null;
		return (NbEnclosure) _pods.getItemAt(index);
	}


	/**
	 * Returns the time to include resolved alerts.
	 *
	 * @return the time to include resolved alerts, 0 if not including
	 *         resolved alerts
	 */
	public int getResolveTime()
	{
		int time = 0;

		// Above 24 hours the combo box is shown, and its index 0 means no resolved alerts;
		// otherwise only the check box decides, fixed at 24 hours.
		if (_errorSettings != null && _errorSettings.getMaxResolvedAge() > 24*3600)
		{
			int index = _resolvedComboBox.getSelectedIndex();
			if (index > 0)
			{
				ResolvedAge age = (ResolvedAge) _resolvedComboBox.getItemAt(index);
				time = age.getSeconds();
			}
		}
		else
		{
			// Max age of 24 hours
			if (_resolvedCheckBox.isSelected())
			{
				time = 24*3600; // 24 hours
			}
		}

		return time;
	}


	/**
	 * Returns the selected interval time in milliseconds.
	 */
	public int getInterval()
	{
		TimeValue value = (TimeValue) _interval.getSelectedItem();
		// The combo box stores seconds; callers receive milliseconds.
		return value.getSeconds() * 1000;
	}


	public void setAlertTable(AlertsTable table)
	{
		_alertsTable = table;
	}


	/**
	 * Mimics the view alerts button being pressed.
	 *
	 * @param ev the menu item event
	 */
	public void viewAlert(ActionEvent ev)
	{
		_viewAlert_actionPerformed(ev);
	}


	/**
	 * Enables/disabled the view alert button.
	 */
	public void setViewAlertEnabled(boolean val)
	{
		_viewAlert.setEnabled(val);
	}


	public void setAlertSummary(int info, int warn, int err, int crit, int fail)
	{
		_summaryPanel.setStats(info, warn, err, crit, fail);
	}


	/**
	 * Loads the alerts control panel with the given enclosures and error
	 * settings.
	 */
	public void load(AVBotz botz, NbEnclosure[] encs, PreferencesMap botPrefs, NbErrorCondSettings errorSettings)
	{
		_botz = botz;
		_errorSettings = errorSettings;
		_botPrefs = botPrefs;

		if (_errorSettings != null)
		{
			String encId = botPrefs.get(PREF_ENCLOSURE, null);

			// Populate the enclosure combo box
			_ignoreEvents = true;
			_pods.removeAllItems();
			_pods.addItem(NLS.getString("plugin.alerts.all"));
			// Arrays.asList wraps the caller's array, so sorting here also reorders encs.
			List<NbEnclosure> enc_list = Arrays.asList(encs);
			Collections.sort(enc_list);
			for (int i=0; i<enc_list.size(); i++)
			{
				_pods.addItem(enc_list.get(i));
				if (enc_list.get(i).getId().equals(encId))
					_pods.setSelectedIndex(i+1);
			}

			// Populate the resolved alarms max history
			if (errorSettings.getMaxResolvedAge() > 24*3600)
			{
				ResolvedAge[] ages = ResolvedAge.getValues(errorSettings.getMaxResolvedAge());
				_resolvedComboBox.removeAllItems();
				_resolvedComboBox.addItem(NLS.getString("plugin.alerts.noResolved"));
				for (int i=0; i<ages.length; i++)
					_resolvedComboBox.addItem(ages[i]);
				_cardLayout.show(_cardPanel, "resolvedComboBox");
			}
			else
			{
				// Max age of 24 hours
				_cardLayout.show(_cardPanel, "resolvedCheckBox");
			}

			// Set the max history combo box to a previously saved value
			long time = botPrefs.getLong(PREF_INCLUDE_RESOLVED, 0);
			if (time > 0)
			{
				// Check the include resolved box
				_resolvedCheckBox.setSelected(true);

				// Set the value in the combo box to match
				if (_resolvedComboBox.getItemCount() > 0)
				{
					// Starts at 1 to skip the "none" string, which is not a ResolvedAge. If the
					// saved time matches no entry, the current selection stays.
					for (int i=1; i<_resolvedComboBox.getItemCount(); i++)
					{
						ResolvedAge age = (ResolvedAge) _resolvedComboBox.getItemAt(i);
						if (age.getSeconds() == time)
						{
							_resolvedComboBox.setSelectedIndex(i);
							break;
						}
					}
				}
			}
			else
			{
				_resolvedCheckBox.setSelected(false);
				if (_resolvedComboBox.getItemCount() > 0)
					_resolvedComboBox.setSelectedIndex(0);
			}
			_ignoreEvents = false;

			notifyListeners(false);
		}
	}


	/**
	 * Reloads the alerts control panel when new enclosures are scanned in.
	 *
	 * @param encs the new enclosures
	 * @param botPrefs the bot prefs for the bot
	 * @param original_encs the original enclosures prior to the event
	 */
	public void load(NbEnclosure[] encs, PreferencesMap botPrefs, NbEnclosure[] original_encs)
	{
		boolean update = false;
		if (original_encs != null && encs != null && encs.length != original_encs.length)
		{
			// Rebuilds only when the enclosure count changed and the combo box, minus "all",
			// disagrees with the new count.
			if (_pods.getItemCount()-1 != encs.length)
			{
				update(encs, botPrefs);
				return;
			}
		}
	}


	/**
	 * Updates the enclosure combo box without retrieving the error settings.
	 *
	 * @param encs the new enclosures
	 * @param botPrefs the bot prefs for the bot
	 */
	public void update(NbEnclosure[] encs, PreferencesMap botPrefs)
	{
		String encId = botPrefs.get(PREF_ENCLOSURE, null);

		// Populate the enclosure combo box
		_ignoreEvents = true;
		_pods.removeAllItems();
		_pods.addItem(NLS.getString("plugin.alerts.all"));
		List<NbEnclosure> enc_list = Arrays.asList(encs);
		Collections.sort(enc_list);
		for (int i=0; i<enc_list.size(); i++)
		{
			_pods.addItem(enc_list.get(i));
			if (enc_list.get(i).getId().equals(encId))
				_pods.setSelectedIndex(i+1);
		}
		_ignoreEvents = false;

		notifyListeners(false);
	}


	////////////////////////////////////////////////////////////////////////
	//                      From Disposable
	//
	public void dispose()
	{
		Preferences prefs = Preferences.getInstance();

		// Save the alert history preference
		NbEnclosure enc = getEnclosure();
		// Exceptions from saving per-bot preferences are swallowed, for example when load never
		// set _botPrefs, so the global interval is still saved.
		try
		{
			if (enc == null)
				_botPrefs.remove(PREF_ENCLOSURE);
			else
				_botPrefs.put(PREF_ENCLOSURE, enc.getId());
			_botPrefs.putLong(PREF_INCLUDE_RESOLVED, getResolveTime());
		}
		catch (Exception ex)
		{
		}

		// Saved in seconds, which is the unit the constructor compares against.
		prefs.putInt(PREF_INTERVAL, getInterval()/1000);

		_pods = null;
		_resolvedCheckBox = null;
		_resolvedComboBox = null;
		_refresh = null;
		_summaryPanel = null;
		_viewAlert = null;
		_interval = null;
		_cardPanel = null;
		_cardLayout = null;
		_errorSettings = null;

		// Unsubscribes so the channel stops delivering enclosure events to a panel whose fields
		// are now null.
		EventChannel.getInstance().unsubscribe(this);
	}


	/**
	 * Notifies listeners of an event.
	 *
	 * @param intervalChanged if true indicates that the preference changed
	 */
	private void notifyListeners(boolean intervalChanged)
	{
		Event ev = new Event(this, intervalChanged);

		Object[] listeners = listenerList.getListenerList();
		// Listener list holds class and listener pairs; walking backwards notifies the newest
		// listener first.
		for (int i=listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == Listener.class)
				((Listener) listeners[i+1]).alertsControlPanelEvent(ev);
		}
	}


	/**
	 * Builds the panel.
	 */
	private void buildPanel()
	{
		FormPanel west = new FormPanel(false, false);

		west.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.av.pods")), _pods, true, false);
		west.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.alerts.refreshInterval")), _interval, true, false);
		west.addRow(new JLabel(), _cardPanel, true, true);

		_viewAlert.setEnabled(false);
		FormPanel east = new FormPanel();
		east.setBorder(BorderFactory.createEmptyBorder(45, 0, 0, 0));
		east.addRow(_refresh, true);
		east.addRow(_viewAlert, true);

		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createEtchedBorder());

		JPanel insetPanel = new JPanel(new BorderLayout());
		insetPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		insetPanel.add(west, BorderLayout.BEFORE_LINE_BEGINS);
		insetPanel.add(_summaryPanel, BorderLayout.CENTER);
		insetPanel.add(east, BorderLayout.AFTER_LINE_ENDS);
		add(insetPanel, BorderLayout.CENTER);
	}


	private void handleEventChannel(EnclosureEvent ev)
	{
		// Type 0 means removed, 1 changed and 2 added, going by the branch comments below.
		if (!(ev.getSource() instanceof NbEnclosure))
			return;

		int type = ev.getType();
		NbEnclosure enc = (NbEnclosure) ev.getSource();
		if (type == EnclosureEvent.TYPE_DELETE)
		{
			// Enclosure removed
			_pods.removeItem(enc);
		}
		else if (type == EnclosureEvent.TYPE_ADD)
		{
			// Enclosure added
			boolean added = false;
			// We are assuming that the list is already sorted alphabetically
			for (int i=1; i<_pods.getItemCount(); i++)
			{
				NbEnclosure tmp = (NbEnclosure) _pods.getItemAt(i);
				if (enc.compareTo(tmp) < 0)
				{
					_pods.insertItemAt(enc, i);
					added = true;
					break;
				}
			}
			if (!added)
				_pods.addItem(enc);
		}
		else if (type == EnclosureEvent.TYPE_UPDATE)
		{
			// Need to remove the node and the add it back
			int selection = _pods.getSelectedIndex();
			for (int i=1; i<_pods.getItemCount(); i++)
			{
				if (enc.equals(_pods.getItemAt(i)))
				{
					// Removing and reinserting at the same index refreshes the rendered item; the
					// earlier selection index is then restored because removing can change it.
					_pods.removeItem(enc);
					_pods.insertItemAt(enc, i);
					_pods.setSelectedIndex(selection);
					break;
				}
			}
		}
	}


	/**
	 * Called when an item in the enclosure combo box is selected.
	 */
	private void _pods_itemStateChanged(ItemEvent ev)
	{
		if (!_ignoreEvents)
			notifyListeners(false);
	}


	/**
	 * Called when the resolved check box is checked or unchecked.
	 */
	private void _resolvedCheckBox_actionPerformed(ActionEvent ev)
	{
		if (!_ignoreEvents)
			notifyListeners(false);
	}


	/**
	 * Called when the time selected from the resolved alerts combo box
	 * changes.
	 */
	private void _resolvedComboBox_actionPerformed(ActionEvent ev)
	{
		if (!_ignoreEvents)
			notifyListeners(false);
	}


	/**
	 * Called when the time selected from the x_nbz interval combo box
	 * changes.
	 */
	private void _interval_actionPerformed(ActionEvent ev)
	{
		if (!_ignoreEvents)
			notifyListeners(true);
	}


	/**
	 * Called to refresh the alerts table.
	 */
	private void _refresh_actionPerformed(ActionEvent ev)
	{
		notifyListeners(false);
	}


	/**
	 * Called to view an alert.
	 */
	private void _viewAlert_actionPerformed(ActionEvent ev)
	{
		int row = _alertsTable.getSelectedRow();
		// When this is triggered from a popup menu item, the popup's row replaces the table
		// selection. The dialog still opens with the selected error id.
		if (ev != null && ev.getSource() instanceof NBMenuItem)
			row = _alertsTable.getPopupRow();
		if (row != -1)
		{
			AlertDetailsDialog dialog = new AlertDetailsDialog(
				GuiUtils.findParentFrame(this), _botz,
				_alertsTable.getSelectedErrorId());
			dialog.setVisible(true);
		}
	}


}
