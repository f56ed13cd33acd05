/*
 * Shows and edits a device's locale, time zone and clock mode, manages its installed language
 * packs, and serves as a one-panel mass-configuration source. start stores the host and runs a
 * LocaleRequester on a RequesterWorker, and requestFinished sends the reply to handleLoad. ok
 * sends the LocaleWriteRequester from getWriteRequester, and its reply goes to handleSave. The
 * loaded NbLocaleSettings are the baseline that itemsHaveChanged compares the widgets against.
 * That comparison sets hasChanged, which decides whether ok writes and whether closing prompts.
 * Removing a language sends a direct HTTP request and then reloads, retrying while the device
 * still reports the old count.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbLanguageSettings;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.LocaleRequester;
import com.calvator.request.LocaleWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentChangeService;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class ConfigRegionDialog extends ConfigDialog implements RequesterWorker.Listener, MassConfigPanel, ChangeListener, PropertyChangeListener
{
	private static final String title = NLS.getString("config.region.title");
	/**
	 * Column headings returned for every tab by getColumnNamesForTab: one for the clock mode and
	 * one for the time zone.
	 */
	private static final String[] columnNames = {
	    NLS.getString("massconfig.locale.is24hour"),
	    NLS.getString("massconfig.locale.timezone")
	    };
	private ComponentChangeService compChgSrv;

	private FormPanel _pane1;
	/**
	 * The widget listeners only ever set this to true, while the language buttons reassign it from
	 * itemsHaveChanged. While it is true, ok writes to the device and closing asks for
	 * confirmation.
	 */
	private boolean hasChanged;
	private Host _host;
	/**
	 * Settings from the last accepted load. They are the baseline for itemsHaveChanged and the
	 * fallback values in getWriteRequester. This stays null until a load finds an NbLocaleSettings
	 * variable, and while it is null no write requester is built.
	 */
	private NbLocaleSettings _settings;
	private NbLanguageSettings _languageSettings;
	private NBComboBox _activeLanguageList;

	private NBComboBox _locales;

	private NBComboBox _timeZones;

	private JRadioButton _12hour;

	private JRadioButton _24hour;

	private NBButton _languageUpdate;
	private NBButton _languageRemove;

	/**
	 * Host that language packs are fetched from, handed to LanguageUpdateWizard. It comes from the
	 * soft-upgrade data or, without that, from a fixed URL.
	 */
	private Host _updateHost;
	
	/**
	 * Set by itemsHaveChanged when the locale or time zone differs. After a successful save it
	 * causes a BotzRebootMonitor to be started for the device.
	 */
	private boolean _needReboot;

	/**
	 * Reloads still allowed after a language removal. _languageRemove_actionPerformed sets it to 4
	 * and handleLoad counts it down.
	 */
	private int _retry = 0;

	public ConfigRegionDialog(Frame owner)
	{
		super(owner, title, 14);
		_12hour = new JRadioButton(NLS.getString("config.region.12hour"));
		_24hour = new JRadioButton(NLS.getString("config.region.24hour"));
		_locales = new NBComboBox();
		_timeZones = new NBComboBox();
		_languageUpdate = new NBButton(NLS.getString("config.region.updatelanguage"));
		_languageRemove = new NBButton(NLS.getString("config.region.removelanguage"));
		_activeLanguageList = new NBComboBox();

		ButtonGroup bg = new ButtonGroup();
		bg.add(_12hour);
		bg.add(_24hour);
		Box mode = Box.createVerticalBox();
		mode.add(_12hour);
		mode.add(_24hour);

		FormPanel pane = new FormPanel();
		pane.addRow(createHelpLabel(NLS.getString("config.region.help"),
				"region"), true);
		pane.addRow(NLS.getString("config.region.locales"), _locales);
		pane.addRow(NLS.getString("config.region.timezones"), _timeZones);
		pane.addRow(mode, true);
		
		_pane1 = new FormPanel();
		_pane1.addRow(new JLabel(NLS.getString("config.region.languages")), _activeLanguageList, _languageUpdate,
				_languageRemove);
		pane.addRow("", _pane1);
		
		
		// The setting widgets report edits here so that stateChanged and propertyChange can
		// recompute the change flags. The language list is not listened to, because language packs
		// change only through direct requests.
		_12hour.addChangeListener(this);
		_24hour.addChangeListener(this);
		_locales.addPropertyChangeListener(this);
		_timeZones.addPropertyChangeListener(this);		
		hasChanged = false;
		_needReboot = false;

		setContentPane(pane);
		EventInitializer.addEventListeners(this);
	}

	/**
	 * The host must be stored before the request, since restart, the language buttons and saving
	 * all reuse _host.
	 */
	public void start(AVBotz botz)
	{
		_host = botz.getHost();

		Requester req = new LocaleRequester(_host);
		new RequesterWorker(this, req, this).start();
	}

	public void restart()
	{
		// Request the locale settings again without leaving the dialog.
		Requester req = new LocaleRequester(_host);
		new RequesterWorker(this, req, this).start();
	}

	public void ok()
	{
		// getWriteRequester returns null only before settings are loaded. With no change the
		// dialog closes without contacting the device. After a write is sent, the dialog closes
		// only when handleSave sees success.
		LocaleWriteRequester req = (LocaleWriteRequester)getWriteRequester(0, null);

		if (req != null && hasChanged)
		{
			new RequesterWorker(this, req, this).start();
		}
		else
		{
			super.ok();
		}
	}

	public void requestFinished(Requester req, Throwable exception)
	{
		requestFinished(req, exception, true);
	}

	/**
	 * The reply is accepted when the request succeeded or when it still returned more than one
	 * variable. For example, a failed request with two variables is shown, while a failed one with
	 * a single variable reports an error and disposes the dialog.
	 */
	private void handleLoad(LocaleRequester req, Throwable exception, boolean setVisible)
	{
		boolean good_enough = false;
		if (req.isSuccess())
			good_enough = true;
		VariableSet variableSet = req.getVariableSet();
		if (variableSet != null && variableSet.getVariableSize() > 1 ) 
			good_enough = true;
		if (good_enough)
		{
			// While the user has unsaved edits, a reload leaves the locale and time zone widgets
			// untouched. This way the reload after a language removal does not discard those
			// selections.
			if (!hasChanged)
			{
				((DefaultComboBoxModel)_locales.getModel()).removeAllElements();
				((DefaultComboBoxModel)_timeZones.getModel()).removeAllElements();

				for (int i = 0; i < variableSet.getVariableSize(); i++)
				{
					Variable variable = variableSet.getVariable(i);
					if (variable instanceof NbLocaleSettings)
					{
						_settings = (NbLocaleSettings) variable;
					}
				}
				if (_settings != null) {
				_12hour.setSelected(_settings.is12HourMode());
				_24hour.setSelected(!_settings.is12HourMode());

				int index;
				index = -1;

				// items need to be sorted...otherwise I could remove the use
				// of ArrayList and just use List
				ArrayList list = new ArrayList();
				List locales = _settings.getLanguageSelections();
				for (int i = 0; i < locales.size(); i++)
				{
					String id = locales.get(i).toString();
					// Ids containing '@' are left out. For example, "fr" and "en_US" are listed
					// under their display names.
					if (id.indexOf('@') == -1)
						list.add(new LocaleItem(id));
				}
				// The list is sorted before the device's language is searched for, so the index
				// refers to the sorted order. If the device's language is absent, the index stays
				// -1 and nothing is selected.
				Collections.sort(list);
				for (int i = 0; i < list.size(); i++)
				{
					LocaleItem item = (LocaleItem)list.get(i);
					_locales.addItem(item);
					if (item.getId().equals(_settings.getLanguage()))
					{
						index = i;
					}
				}
				_locales.setSelectedIndex(index);

				// now do the same thing for time zones:
				list.clear();
				index = -1;
				List timeZones = _settings.getTimeZoneSelections();
				for (int i = 0; i < timeZones.size(); i++)
				{
					list.add(new TimeZoneItem(timeZones.get(i).toString()));
				}
				// Time zones sort by current UTC offset, then by name, with ids that Joda cannot
				// resolve placed last (see TimeZoneItem.compareTo).
				Collections.sort(list);
				for (int i = 0; i < list.size(); i++)
				{
					TimeZoneItem item = (TimeZoneItem)list.get(i);
					_timeZones.addItem(item);
					if (item.getId().equals(_settings.getTimeZone()))
					{
						index = i;
					}
				}
				_timeZones.setSelectedIndex(index);
				}
			}
			
			boolean v2family = false;
			NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();
			
			if (softUpgrade != null)
			{
				// Only the soft-upgrade family decides v2family. Without soft-upgrade data, the
				// language pane stays visible.
				v2family = softUpgrade.getAVFamily().equalsIgnoreCase("CalvatorV2");
				_updateHost = softUpgrade.getUpdateRootHost(false);				
			}
			else
			{
				try
				{
					// If the fixed URL cannot be parsed, _updateHost keeps whatever value it held
					// before.
					_updateHost = HostUtils.createFromURL("updates.example", false);	
				}
				catch (MalformedURLException mue)
				{
				}
			}
			
			_languageSettings = req.getLanguageSettings();
			
			if (_languageSettings != null)
			{
				List languages = _languageSettings.getLanguages();
				
				// After a removal, re-request until the device reports fewer languages
				if ((_activeLanguageList.getItemCount() != 0) && (_retry > 0))
				{
					if (languages.size() > _activeLanguageList.getItemCount())
					{
						_retry--;
						restart();
						return;
					}
				}
				
				if (languages != null)
				{
					for (int i = 0; i < languages.size(); ++i)
					{
						Object object = languages.get(i);
						if (object instanceof StringType)
						{
							StringType language = (StringType)object;
							LocaleItem li = new LocaleItem(language.getStringValue());
							// Entries are only ever added here, matched by display label. A
							// language the device no longer reports therefore stays listed until
							// the Remove button takes it out.
							if (!containsItem(_activeLanguageList, li.toString()))
								_activeLanguageList.addItem(li);
						}
					}					
				}
			}
			// An empty list is hidden and Remove is disabled, since there is nothing to remove.
			if (_activeLanguageList.getItemCount() == 0)
			{
				_activeLanguageList.setVisible(false);
				_languageRemove.setEnabled(false);
			}
			else
			{
				_activeLanguageList.setVisible(true);
				_languageRemove.setEnabled(true);
			}
			
			if (v2family)
			{
					// v2 family does not support language pack updates
				_pane1.setVisible(false);
			}
			
			// This runs after every accepted load, reloads included, so the dialog is re-laid out,
			// re-centred and shown again.
			pack();
			centerInFrame();
			setVisible(setVisible);
		}
		else
		{
			error(NLS.getString("config.region.error.load"), exception);
			dispose();
		}
	}

	private void handleSave(LocaleWriteRequester req, Throwable exception)
	{
		if (req.isSuccess())
		{
			super.ok();
			
			// The reboot monitor starts only after a successful save and only when the locale or
			// time zone changed. A change to the clock mode alone does not start it.
			if (_needReboot)
			{
				BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentFrame(this), _host);
				monitor.start();
			}
		}
		else
		{
			error(NLS.getString("config.region.error.save"), exception);
		}
	}

	private void _languageUpdate_actionPerformed(ActionEvent ev)
	{
		// The selected language is read as soon as setVisible returns. It is added unless an entry
		// with the same label is already shown.
		LanguageUpdateWizard wizard = new LanguageUpdateWizard(this, _host, _updateHost, 0, true, _languageSettings);
		wizard.setVisible(true);
		
		if ((_activeLanguageList != null) && (_languageSettings != null))
		{
			String language = wizard.getSelectedLanguage();
			if (language != null)
			{
				LocaleItem li = new LocaleItem(language);
				if (!containsItem(_activeLanguageList, li.toString()))
					_activeLanguageList.addItem(li);
			}
			// The list is enabled only while it holds at least one entry and fewer than the
			// device's maximum; it is never disabled here.
			if ((_activeLanguageList.getItemCount() > 0) && (_activeLanguageList.getItemCount() < _languageSettings.getMaximum()))
				_activeLanguageList.setEnabled(true);	
		}
		// Sets a flag that is checked in ok().
		hasChanged = itemsHaveChanged();
	}
	
	private void _languageRemove_actionPerformed(ActionEvent ev)
	{
		int rc;
		// hasChanged is recomputed before the prompt, whatever the user answers.
		hasChanged = itemsHaveChanged();
		rc = AlertDialog.ask(GuiUtils.findParentFrame(getContentPane()), NLS
				.getString("config.region.language.wizard.remove.warning"));
		if (rc == AlertDialog.YES_OPTION)
		{
			try
			{
				HttpResult result = null;		

				LocaleItem item = (LocaleItem)_activeLanguageList.getSelectedItem();

				// The device is asked to remove the selected language through a GET to the
				// wizard's CGI, e.g. "?action=remove&language=de". If the URL cannot be built, or
				// the request fails, the dialog stays as it was.
				URL url = _host.createURL(LanguageUpdateWizard.getCGIName() + "?action=remove&language=" + item.getId());

				HttpHints hints = null;
				hints = new HttpHints(url);	

				hints.setTimeout(Http.getDefaultTimeout());
				result = Http.execute(hints);
				result.close();
				if (result.isSuccess())
				{					
					int index = _activeLanguageList.getSelectedIndex();					
					try
					{
						// Runtime exceptions from removing the entry are ignored, so the reload
						// below still runs.
						_activeLanguageList.removeItemAt(index);
						_activeLanguageList.invalidate();

					}
					catch (RuntimeException re)
					{
					}
					// Allows up to four more reloads while the device still reports more languages
					// than the list shows.
					_retry = 4;
					restart();
				}
			}
			catch (MalformedURLException me)
			{
			}
		}
	}

	private static class TimeZoneItem implements Comparable
	{
		private DateTimeZone _zone;

		private String _label;
		private String _sortLabel;
		private String _id;

		/**
		 * Builds a label of the form "(UTC+01:00) " followed by the zone name and the id in
		 * parentheses. The offset uses a colon with two-digit hours and minutes. The formatter
		 * reads _id, so _id must be set before this runs, as the constructor does. As side effects
		 * it sets _zone and _sortLabel. For an id Joda rejects, the label is empty and the sort
		 * label is the raw id.
		 */
		public String getTzInfo(String zoneStr)
	    {
	        String zoneLabel = "";
	        
	        DateTimeFormatter tzFmtr = new DateTimeFormatterBuilder()
	            .appendLiteral("(UTC") 
	            .appendTimeZoneOffset(null, true, 2, 2)
	            .appendLiteral(") ") 
	            .appendTimeZoneName()
	            .appendLiteral("(" + _id + ")")
	            .toFormatter();

	        // create DateTimeZone object
	        try
	        {
	            _zone = DateTimeZone.forID(zoneStr);
	        }
	        catch (IllegalArgumentException iae)
	        {
	            _zone = null;
	        }
	        
	        // format the information
	        if (_zone != null)
	        {
	            DateTime now = DateTime.now(_zone);
	            zoneLabel = tzFmtr.print(now);
	            _sortLabel = _zone.getName(System.currentTimeMillis());
	        }
	        else
	        {
	            _sortLabel = zoneStr;
	        }
	        
	        return zoneLabel;
	    }
		
		public TimeZoneItem(String id)
		{
			_id = id;
			_label = getTzInfo(id);
		}

		public String getId()
		{
			return _id;
		}

		@Override
		public String toString()
		{
			return _label;
		}

		/**
		 * Zones with a known offset come first, ordered by their offset right now (e.g. -05:00
		 * before +01:00), with ties broken by name ignoring case. Unresolved zones come last,
		 * ordered by raw id. Because offsets are taken at the current time, the order can shift
		 * with daylight saving.
		 */
		public int compareTo(Object o)
		{
			TimeZoneItem item = (TimeZoneItem)o;
			if (_zone == null || item._zone == null)
			{
				if (_zone == null && item._zone == null)
					return _sortLabel.compareToIgnoreCase(item._sortLabel);
				return (_zone == null) ? 1 : -1;
			}
			if (_zone.getOffset(System.currentTimeMillis()) < item._zone.getOffset(System.currentTimeMillis()))
				return -1;
			else if (_zone.getOffset(System.currentTimeMillis()) > item._zone.getOffset(System.currentTimeMillis()))
				return 1;
			else
				return _sortLabel.compareToIgnoreCase(item._sortLabel);
		}
	}

	private static class LocaleItem implements Comparable
	{
		private String _id;
		private Locale _locale;
		private String _label;

		/**
		 * Splits at the first underscore: "en_US" gives language "en" and country "US", while "de"
		 * gives a language only. The label is the display name in the JVM's default locale.
		 */
		public LocaleItem(String id)
		{
			int underscore = id.indexOf('_');
			if (underscore == -1)
				_locale = new Locale(id);
			else
				_locale = new Locale(id.substring(0, underscore), id.substring(underscore + 1));
			_id = id;
			_label = _locale.getDisplayName();
		}

		public String getId()
		{
			return _id;
		}

		@Override
		public String toString()
		{
			return _label;
		}

		public int compareTo(Object o)
		{
			LocaleItem item = (LocaleItem)o;
			// Case-sensitive comparison of display labels; the id plays no part in the order.
			return _label.compareTo(item._label);
		}
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	public void clearData()
	{
	}

	public String getDialogTitle()
	{
		return title;
	}

	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		// Simply return a LocaleRequester for the host passed in.
		return new LocaleRequester(host);
	}

	public Class getSetRequester(int tab)
	{
		return LocaleWriteRequester.class;
	}

	/**
	 * This also has side effects. It sets hasChanged when a difference is found and clears
	 * _needReboot when none is, so reverting the selections cancels a pending reboot. In mass
	 * configuration, the host from the data container replaces _host.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		// Without loaded settings there is nothing to write.
		if (_settings == null)
			return null;
		if (itemsHaveChanged())
			hasChanged = true;
		else
			_needReboot = false;
		// With no locale or time zone selected, the loaded one is written back.
		String locale = _locales.getSelectedItem() == null
			? _settings.getLanguage()
			: ((LocaleItem)_locales.getSelectedItem()).getId();
		String timeZone = _timeZones.getSelectedItem() == null
			? _settings.getTimeZone()
			: ((TimeZoneItem)_timeZones.getSelectedItem()).getId();
		LocaleWriteRequester req = null;
		// A new settings object is built rather than editing _settings, so the baseline stays the
		// same until the next load.
		NbLocaleSettings settings = new NbLocaleSettings(locale, timeZone);
		settings.set12HourMode(_12hour.isSelected());
		Host host = _host;
		if (data != null)
		{
			host = data.getHost();
		}
		req = new LocaleWriteRequester(host, settings);
		return req;
	}

	public void requestFinished(Requester req, Throwable exception, boolean setVisible)
	{
		// Replies from any other requester type are ignored.
		if (req instanceof LocaleRequester)
			handleLoad((LocaleRequester)req, exception, setVisible);
		else if (req instanceof LocaleWriteRequester)
			handleSave((LocaleWriteRequester)req, exception);
	}

	public void setPanelEnabled(boolean enabled)
	{
		GuiUtils.setEnabled(getContentPane(), enabled);
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort)
	{
	}

	@Override
	public boolean willBecomeInvisible()
	{
		// Returns false when there are unsaved changes and the user does not answer yes to the
		// prompt.
		if (hasChanged)
		{
			int rc = AlertDialog.ask(GuiUtils.findParentFrame(getContentPane()), NLS
					.getString("config.region.unsavedChanges"));
			if (rc != AlertDialog.YES_OPTION)
				return false;
		}
		return true;
	}

	/**
	 * Compares the current selections with the settings last loaded from the device. A locale or
	 * time zone difference also marks that a reboot is needed. The check returns false until
	 * settings have been loaded and the locale combo box has a selection. With no time zone
	 * selected, the loaded time zone counts as unchanged.
	 */
	private boolean itemsHaveChanged()
	{
		boolean changed = false;
		if (_settings != null)
		{
			Object localeSelection = _locales.getSelectedItem();
			Object zoneSelection = _timeZones.getSelectedItem();
			if (localeSelection != null)
			{
				String locale = ((LocaleItem)localeSelection).getId();
				String timeZone = zoneSelection == null ? _settings.getTimeZone() : ((TimeZoneItem)zoneSelection).getId();
				if (!locale.equals(_settings.getLanguage()) || !timeZone.equals(_settings.getTimeZone()))
				{
					changed = true;
					// _needReboot is only ever set here. It is cleared in getWriteRequester when
					// no difference remains.
					_needReboot = true;
				}
				if (_settings.is12HourMode() != _12hour.isSelected())
				{
					changed = true;
				}
			}
		}
		return changed;
	}

	public void stateChanged(ChangeEvent arg0)
	{
		// Fired by both clock-mode radio buttons. It can only set hasChanged, never clear it.
		if (itemsHaveChanged())
			hasChanged = true;
	}

	public void propertyChange(PropertyChangeEvent arg0)
	{
		if (itemsHaveChanged())
			hasChanged = true;
	}

	public boolean supportsMassConfig()
	{
		// Simply return true
		return true;
	}

	public void setIsMassConfig()
	{
		// Simply return
	}

	public void setSampleHost(Host bot)
	{
		// Simply return
	}

	public void setNumTargets(int count)
	{
		// Simply return
	}

	public boolean tabSupportsMassConfig(int tab)
	{
		return supportsMassConfig();
	}

	public int getNumPanels()
	{
		// There's only one panel, the present dialog.
		return 1;
	}

	public JPanel getPanelForTab(int tab)
	{
		// Return the present dialog.
		return (JPanel)this.getContentPane();
	}

	public void setupPanels(Collection<Device> objects, MassConfigDialog handler)
	{
		// Automatically return ok, answers yes, and no errors to print.
		handler.panelSetupComplete(handler.getSelectedDevices(this, objects, true, false), true);
		return;
	}

	public ArrayList getTabTitles()
	{
		// We have to handcraft this one, since we don't have a JTabbedPane.
		// Just return an empty list
		return new ArrayList(1);
	}

	public boolean canAdd()
	{
		// There's no Add button.
		return false;
	}

	public boolean canTest()
	{
		// There's no Test button.
		return false;
	}

	public boolean canDelete()
	{
		// There's no Delete button.
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{
		// Nothing to add
		return null;
	}

	public boolean deleteAction(int tab, Object target)
	{
		// We don't really have a delete action for this dialog strictly
		// speaking.
		return false;
	}

	public void testAction(int tab, Object target)
	{
		// The only thing we can test for is that the locale chosen is in fact
		// valid on the server. Then again, everything in the localization
		// list will be valid on the server. From the looks of it, time zone
		// strings are valid as well.
		//
		// Implementation for this function omitted.
	}

	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}

	public boolean isPanelOk()
	{
		// Don't care similarly..
		return true;
	}

	public void setMassConfigDialog(MassConfigDialog dlg)
	{
	}
	
	public boolean supportsServerBot()
	{
		return false;
	}

	public void setPostOnlyMode(boolean postOnly)
	{
		
	}
    
    public String getPanelKey()
	{
	    return "nbc.config.region";
	}
	
	/**
	 * Matches by display text rather than id, so two ids with equal labels count as one entry.
	 * Returns false for a null combo box.
	 */
	private boolean containsItem(NBComboBox list, String item)
	{
		boolean found = false;
		if (list != null)
		{
			for (int i = 0; i < list.getItemCount(); ++i)
			{
				if (list.getItemAt(i).toString().equals(item))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
}
