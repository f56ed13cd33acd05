package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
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
import com.calvator.plugins.av.wizard.AVWizardSubPanel;
import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.request.LocaleRequester;
import com.calvator.request.LocaleWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.ToolTipListCellRenderer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 *************************************************************************
 *
 * Region settings subpanel of config panel.
 *
 * <p> Region settings include locale (date, time, currency and language),
 * time zone, and 24/12 hour mode.
 *
 *************************************************************************
 */
public class ConfigRegionPanel
   extends VariableEditPanel
   implements AVWizardSubPanel,
	      RequesterWorker.Listener,
	      ChangeListener, PropertyChangeListener {

   /** Defines the panel which contains the right-hand components. */
   private FormPanel _pane;

   private FormPanel _pane1;

   /** Defines the radio buttons to control 12/24 modes. */
   private JRadioButton _12hour =
      new JRadioButton(NLS.getString("config.region.12hour"));
   private JRadioButton _24hour =
      new JRadioButton(NLS.getString("config.region.24hour"));

   /** Defines locale list. */
   private NBComboBox _locales = new NBComboBox();

   /** Defines time zone list. */
   private NBComboBox _timeZones;

   /** Update host */
   private Host _updateHost;

   /** Language update button */
   private NBButton _languageUpdate;

   private NBButton _languageRemove;

   /** Languagesettings */
   private NbLanguageSettings _languageSettings;

   /** List of updated languages */
   private NBComboBox _activeLanguageList;

   /** Whether changes require a reboot */
   private boolean _needReboot;

   private boolean _localeChanged; 

   /** Handle to the wizard frame */
   private AVSetupWizardFrame _wizard;

   /** Locale settings. */
   private NbLocaleSettings _settings;

   /**
    ****************************************
    *
    * Default constructor.
    *
    * @param frame The parent frame.
    * 
    ****************************************
    */
   public ConfigRegionPanel(Frame frame) {
      this((Host)null, (NBVersion)null);
   }

   /**
    ****************************************
    *
    * Constructor.
    *
    * @param host The write-enabled host.
    * 
    ****************************************
    */
   public ConfigRegionPanel(Host host) {
      this(host, (NBVersion)null);
   }

   /**
    ****************************************
    *
    * Constructor.
    *
    * @param host The write-enabled host.
    * 
    * @param nbVers The device version.
    * 
    ****************************************
    */
   public ConfigRegionPanel(Host host, NBVersion nbVers) {
      super(host, NLS.getString("config.region.title"), 
      	       NLS.getString("config.region.desc"),
      	       "/com/calvator/plugins/config/images/region.png");

      _locales.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
      _locales.setRenderer(new ToolTipListCellRenderer());
      _timeZones = new NBComboBox();
      _timeZones.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
      _timeZones.setRenderer(new ToolTipListCellRenderer());
      _languageUpdate = new NBButton(NLS.getString("config.region.updatelanguage"));
      _languageRemove = new NBButton(NLS.getString("config.region.removelanguage"));
      _activeLanguageList = new NBComboBox();

      // Create a button group and add it to a box

      ButtonGroup bg = new ButtonGroup();
      bg.add(_12hour);
      bg.add(_24hour);

      Box mode = Box.createVerticalBox();
      mode.add(_12hour);
      mode.add(_24hour);

      // Create the panel which holds the items

      _pane = new FormPanel();
      _pane.addRow(NLS.getString("config.region.locales"), _locales);
      _pane.addRow(NLS.getString("config.region.timezones"), _timeZones);
      _pane.addRow("", new JLabel(NLS.getString("config.region.dstHelp")));
      _pane.addRow(mode, true);

      _pane1 = new FormPanel();
      _pane1.addRow(new JLabel(NLS.getString("config.region.languages")),_activeLanguageList,_languageUpdate,_languageRemove);
      _pane.addRow("", _pane1);
      add(_pane);

      // Add ourselves as the listener for the radio buttons.
      
      _12hour.addChangeListener(this);
      _24hour.addChangeListener(this);

      // Add ourselves as the listener for the comboboxes.

      _locales.addPropertyChangeListener(this);
      _timeZones.addPropertyChangeListener(this);

      // Enable the reset button once the panel is fully built.

      setShowResetButton(true);
      EventInitializer.addEventListeners(this);
      _localeChanged = false;
      }

   /**
    ****************************************
    *
    */
   public VariableSetRequester getLoadRequester() {
      return new LocaleRequester(getHost());
   }

   /**
    ****************************************
    *
    */
   public VariableWriteRequester getWriteRequester() {

      String locale = _locales.getSelectedItem() == null
	 ? _settings.getLanguage()
	 : ((LocaleItem) _locales.getSelectedItem()).getId();
      String timeZone = _timeZones.getSelectedItem() == null
	 ? _settings.getTimeZone()
	 : ((TimeZoneItem) _timeZones.getSelectedItem()).getId();
      NbLocaleSettings settings =
	 new NbLocaleSettings(locale, timeZone);
      settings.set12HourMode(_12hour.isSelected());
      return new LocaleWriteRequester(getHost(), settings);
   }

   /**
    ****************************************
    *
    */
   public boolean verify() {
      return true;
   }

   /**
    ****************************************
    *
    */
   public void stateChanged(ChangeEvent arg0) {
   }

   /**
    ****************************************
    *
    */
   public void propertyChange(PropertyChangeEvent arg0) {
   }

   /**
    ****************************************
    *
    * Handle the request's termination.
    *
    * @param req The request terminating.
    ****************************************
    */
   public void requestFinished(Requester req, Throwable exception) {
      if (req instanceof LocaleRequester)
	 handleLoad((LocaleRequester) req, exception);
      else if (req instanceof LocaleWriteRequester)
      handleSave((LocaleWriteRequester) req, exception);
   }

   /**
    ****************************************
    *
    * Handle the load done event.
    ****************************************
    */
   private void handleLoad(LocaleRequester req, Throwable exception) {

      // Accept the data if the server reports success or still
      // returned usable data.
      
      boolean good_enough = false;
      if (req.isSuccess())
	 good_enough = true;
      
      VariableSet set = req.getVariableSet();
      // A failed request is still accepted when the returned set holds more than one variable, so
      // partial data can fill the form.
      if (set != null && set.getVariableSize() > 1)
	 good_enough = true;
      
      if (good_enough) {

	 // Only fill the form if the user hasn't made any changes
	 // yet. If the form is dirty, we don't want the changes gone.
	 // So we skip.

	 if (!hasChanged()) {

	    // Reset the locales scrolling list and time zones
	    // combobox. This will also indirectly set the selection
	    // to null.

	    ((DefaultComboBoxModel) _locales.getModel())
	       .removeAllElements();
	    ((DefaultComboBoxModel) _timeZones.getModel())
	       .removeAllElements();
	    
	    // More than one locale record may be returned. Only the
	    // last locale setting that we find is kept.

	    // Because variables are autocasted, we can also intuit
	    // the variable type. Instead of looking for a specific
	    // name, like LocaleSettings, we can just count on casting
	    // to succeed.
	    
	    for (int i = 0; i < set.getVariableSize(); i++) {
	       Variable var = set.getVariable(i);
	       if (var instanceof NbLocaleSettings) {
		  // Every NbLocaleSettings in the set overwrites the previous one, so only the last one
		  // found is kept. If none is present, the lists are filled only from earlier settings.
		  _settings = (NbLocaleSettings) var;
	       }
	    }
	    
	    // First of all, set the 12hour/24hour radio button based
	    // on what the server sent us.
	    
	    if (_settings != null) {
	    _12hour.setSelected(_settings.is12HourMode());
	    _24hour.setSelected(!_settings.is12HourMode());

	    // Finally, fill the list with locale settings. It is
	    // necessary to unpack locale strings because otherwise
	    // they are not human readable.

	    int index = -1;
	    ArrayList list = new ArrayList();
	    List locales = _settings.getLanguageSelections();
	    for (int i = 0; i < locales.size(); i++) {
	       String id = locales.get(i).toString();
	       // Ids containing '@' are skipped, so only plain language or language_country ids are
	       // listed.
	       if (id.indexOf('@') == -1)
		  list.add(new LocaleItem(id));
	    }
	    Collections.sort(list);
	    for (int i = 0; i < list.size(); i++) {
	       LocaleItem item = (LocaleItem) list.get(i);
	       _locales.addItem(item);
	       if (item.getId().equals(_settings.getLanguage()))
		  index = i;
	    }
	    // When no entry matches the device language, index stays -1 and the combobox is left with
	    // no selection.
	    _locales.setSelectedIndex(index);

	    // Same thing with time zones.

	    list.clear();
	    index = -1;
	    List timeZones = _settings.getTimeZoneSelections();
	    for (int i = 0; i < timeZones.size(); i++)
	       list.add(new TimeZoneItem(timeZones.get(i).toString()));
	    Collections.sort(list);
	    for (int i = 0; i < list.size(); i++) {
	       TimeZoneItem item = (TimeZoneItem) list.get(i);
	       _timeZones.addItem(item);
	       if (item.getId().equals(_settings.getTimeZone()))
		  index = i;
	    }
	    _timeZones.setSelectedIndex(index);
	    }
	 }
     
     // Determine the update host
     boolean v2family;
     // The pane holding the language list and its buttons is hidden later only for the "CalvatorV2"
     // family.
     v2family = false;
     NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();
     if(softUpgrade!= null)
     {
     	v2family = softUpgrade.getAVFamily().equalsIgnoreCase("CalvatorV2");
     	_updateHost = softUpgrade.getUpdateRootHost(false);
     }
	else
    {
	   try
       {
	     // Without a soft-upgrade record the update host falls back to a fixed name. If URL
	     // creation fails, _updateHost keeps its previous value, which may be null.
	     _updateHost = HostUtils.createFromURL("updates.apc.com", false);
       }
	   catch(MalformedURLException e) {}
	 }

     _languageSettings = req.getLanguageSettings();
     if(_languageSettings != null)
     {
     	 java.util.List l = _languageSettings.getLanguages();
     	 if(l != null)
     	 {
     	 	for(int i = 0; i < l.size(); i++)
     	 	{
     	 		Object o = l.get(i);
     	 		if (o instanceof StringType) 
     	 		{
     	 			StringType language = (StringType)o;
	     	 		LocaleItem li = new LocaleItem(language.getStringValue());	
	        		// Entries are compared by display label, so two ids with the same label are
	        		// listed once.
	        		if(!containsItem(_activeLanguageList, li.toString()))			     		     					   
	            		_activeLanguageList.addItem(li);	     	 			
     	 		}
     	 	}
     	 }
     }
	 // Removing is possible only while at least one language is listed.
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
	 if(v2family) _pane1.setVisible(false);
     
    	}
      else {
	 // Only a load that is neither successful nor carries usable data is logged, and the panel is
	 // then disposed.
	 error(NLS.getString("config.region.error.load"), exception);
	 dispose();
      }
   }

   /**
    ****************************************
    *
    * Handle the save done event.
    ****************************************
    */
   private void handleSave(LocaleWriteRequester req, Throwable exception) {
      // A successful save without an attached wizard also falls through to the error branch and
      // logs a save error.
      if (req.isSuccess() && _wizard!= null) {
	   	 _wizard.getRegionPage().notifyWriteComplete(_needReboot);
      }
      	else error(NLS.getString("config.region.error.save"), exception);
   }


   /**
    ****************************************
    *
    * Update button action handler. This method opens a special
    * wizard which will walk you through the process of writing
    * a new language pack.
    *
    * @param ev The action event.
    ****************************************
    */
   private void _languageUpdate_actionPerformed(ActionEvent ev) {
	   // Create the wizard. We pass in our parent so that it can
      // become modal, which is convenient for us.

      LanguageUpdateWizard wizard =
	 new LanguageUpdateWizard
	 (GuiUtils.findParentDialog(this), getHost(), 
          _updateHost, 0,true, _languageSettings);
      // The wizard is modal, so this call returns only after the user closes it, and the selection
      // can be read right after.
      wizard.setVisible(true);
      if (_activeLanguageList != null && _languageSettings != null)
      {
      	// User selected a language.  Need to add to 
         // active language list if not already present.

      	
       	 String language = wizard.getSelectedLanguage();      	
       	 if (language != null)
      	 {
	     	LocaleItem li = new LocaleItem(language);  
	     	if(!containsItem(_activeLanguageList,li.toString()))
	     		_activeLanguageList.addItem(li);
	     	
      	 }
      	// The list is enabled only while its count is between one and the device maximum. It is
      	// never disabled here.
      	if(_activeLanguageList.getItemCount() > 0 &&
      		_activeLanguageList.getItemCount() < _languageSettings.getMaximum())
      		_activeLanguageList.setEnabled(true);
     	  // The data is reloaded so the panel shows the device state after the update.
     	  start();		

      }
   }         

   /**
    ****************************************
    *
    * Remove button action handler. Asks for confirmation and removes
    * the selected language from the device.
    *
    * @param ev The action event.
    ****************************************
    */
   private void _languageRemove_actionPerformed(ActionEvent ev) {
   	 int rc = AlertDialog
      	.ask(GuiUtils.findParentFrame(this),
	    NLS.getString("config.region.language.wizard.remove.warning"));
   	 // Only an answer of 1 from the dialog proceeds with removal.
   	 if (rc == 1)
   	 {
        try
      	{
	      	HttpResult result = null;
      		LocaleItem li = (LocaleItem)_activeLanguageList.getSelectedItem();
	  		// The removal is a plain request to the wizard's CGI that passes the selected language
	  		// id. It throws on null if nothing is selected.
	  		URL url = getHost().createURL
	 			(LanguageUpdateWizard.getCGIName()+"?action=remove&language="+li.getId());
      		HttpHints hints = null;
      	
	  		hints = new HttpHints(url);
	  		hints.setTimeout(Http.getDefaultTimeout());
	  		result = Http.execute(hints);
	  		// The result is closed before isSuccess is read, so the status must not depend on the
	  		// open body.
	  		result.close();
	  		if(result.isSuccess())
	  		{
	  		
		  		int index = _activeLanguageList.getSelectedIndex();
		  		try
		  		{
	       	 		_activeLanguageList.removeItemAt(index);
	       	 		_activeLanguageList.invalidate();
	         	}
	  			catch(RuntimeException e) { }
	  			start();
	  		}
      	}
      	catch(MalformedURLException e) {}
   	}
    }

   /**
    *******************************************************************
    *
    * Log the error.
    *
    * @param thrown The exception if any.
    *******************************************************************
    */
   protected void error(String msg, Throwable thrown) {
      Logger logger = Logger.getLogger(getClass());
      logger.error(msg, thrown);
   }

   /**
    ****************************************
    *
    * Start locale requester.
    ****************************************
    */
   public void start() {
      Requester req = new LocaleRequester(getHost());
      new RequesterWorker(this, req, this).start();
   }
  
   public int getDataState()
   {	
   		return(0);
   }
   
   public void setDataState(int newState)
   {
   }

   public boolean hasChanged() {

      // Guard against the user having clicked "apply" too much or
      // having clicked reset buttons before the data has been
      // loaded.

      boolean changed = false;
      // Before the first load _settings is null, so the method reports no change instead of
      // throwing.
      if (_locales != null
	  && _timeZones != null
	  && _settings != null
	  && _12hour != null) {

	 // Same as in the save button, get the setting from the two
	 // scrolling lists. This code produces an exception if the
	 // form is not properly initialized.

	 String locale = _locales.getSelectedItem() == null
	    ? _settings.getLanguage()
	    : ((LocaleItem) _locales.getSelectedItem()).getId();
	 String timeZone = _timeZones.getSelectedItem() == null
	    ? _settings.getTimeZone()
	    : ((TimeZoneItem) _timeZones.getSelectedItem()).getId();

	 // We reboot if the locale or time zone changes

	 if (!locale.equals(_settings.getLanguage())||
	     !timeZone.equals(_settings.getTimeZone())) {
	    // A locale or time zone change sets _needReboot, and this method never clears it. Only
	    // setNeedReboot resets it.
	    changed = true;
		_needReboot = true;
	 }	
	 // Check for 12-hour setting change

	 if (_settings.is12HourMode() != _12hour.isSelected())
	    changed = true;
      }
      return changed;
   }

   public void writeData()
   {
    boolean changed = hasChanged();
    if(changed)
	 	write();	   
   }
   
   public void setNeedReboot(boolean value) {
   		_needReboot = value;   		
   }
    
   public void setAVWizard(AVSetupWizardFrame wiz)
   {
   	_wizard = wiz;   	
   }
 
   public AVSetupWizardFrame getAVWizard()
   {
   	return(_wizard);
   }

   /** Notifies the wizard that the write has completed. */
   protected void handleWriteRequest(VariableWriteRequester req)
   {
   	if(_wizard != null)
   		_wizard.getRegionPage().notifyWriteComplete(_needReboot);
   }

   protected void handleError(Requester req, Throwable exception)
   {
   	super.handleError(req, exception);
   }
   
   /**
    *************************************************************************
    *
    * Container for time zone.
    *
    ************************************************************************
    */
   private static class TimeZoneItem implements Comparable {

      /** Defines the time zone. */
      private TimeZone _zone;

      /** Defines the combobox label. */
      private String _label;

      /** Defines the sorting label. */
      private String _sortLabel;

      /** Constructor. */
      public TimeZoneItem(String id) {
	 _zone = TimeZone.getTimeZone(id);

	 // Produce a nicely formatted string time

	 int offset = _zone.getRawOffset();
	 StringBuffer buf = new StringBuffer(64);
	 buf.append("(GMT");
	 if (offset < 0) {
	    buf.append('-');
	    // The raw offset is turned into whole minutes before being split. For example, -18000000
	    // ms becomes 300 minutes, shown as "-5:00".
	    offset = (-offset / (60 * 1000));
	 } else {
	    buf.append('+');
	    offset = (offset / (60 * 1000));
	 }
	 int hours = offset / 60;
	 int minutes = offset % 60;
	 buf.append(hours);
	 buf.append(':');
	 // Minutes are padded to two digits, so an offset of 330 minutes shows as "5:30".
	 if (minutes < 10)
	    buf.append('0');
	 buf.append(minutes);

	 // Add +DST to indicate it is observed

	 if (_zone.useDaylightTime()) {
	    buf.append('+');
	    buf.append(NLS.getString("config.region.dst"));
	 }

	 // Add finally the time zone name and id

	 buf.append(") ");
	 // The sort label pairs the long display name with the id, keeping zones with equal names
	 // distinct.
	 _sortLabel = _zone.getDisplayName(false, TimeZone.LONG)
	    + " (" + _zone.getID() + ')';
	 buf.append(_sortLabel);
	 _label = buf.toString();
      }

      /** Returns the time zone's ID. */
      public String getId() {
	 return _zone.getID();
      }

      /** Defines the toString method. */
      public String toString() {
	 return _label;
      }

      /** Defines the comparator method. */
      public int compareTo(Object o) {
	 TimeZoneItem item = (TimeZoneItem) o;

	 // In order to make sorting easier, we start by looking at
	 // the offset. That's in milliseconds. Negative offsets or
	 // positive offsets all line up nicely. We don't look any
	 // further once the offsets differ.

	 if (_zone.getRawOffset() < item._zone.getRawOffset())
	    return -1;
	 if (_zone.getRawOffset() > item._zone.getRawOffset())
	    return +1;

	 // Since the offsets are the same, we sort a time zone that
	 // uses DST as lesser than one that doesn't.

	 if (_zone.useDaylightTime() && !item._zone.useDaylightTime())
	    return -1;
	 if (!_zone.useDaylightTime() && item._zone.useDaylightTime())
	    return 1;

	 // Since the DST settings are equal we sort by name.

	 return _sortLabel.compareToIgnoreCase(item._sortLabel);
      }
   }

   /**
    *************************************************************************
    *
    * Container for locales.
    *
    ************************************************************************
    */
   private static class LocaleItem implements Comparable {

      /** Defines the locale ID. */
      private String _id;

      /** Defines the locale object. */
      private java.util.Locale _locale;

      /** Defines the label in the dropdown box. */
      private String _label;

      /** Constructor. */
      public LocaleItem(String id) {
	 int underscore = id.indexOf('_');
	 // An id such as "en_US" splits at the first underscore into language and country. Any further
	 // variant part stays in the country.
	 if (underscore == -1)
	    _locale = new java.util.Locale(id);
	 else
	    _locale = new java.util.Locale(id.substring(0, underscore),
				    id.substring(underscore + 1));
	 _id = id;
	 // The label uses the JVM default locale, so both the text and the sort order depend on the
	 // client's language.
	 _label = _locale.getDisplayName();
      }

      /** Returns the locale's ID. */
      public String getId() {
	 return _id;
      }

      /** Defines the toString method. */
      public String toString() {
	 return _label;
      }

      /** Defines the comparator method. */
      public int compareTo(Object o) {
	 LocaleItem item = (LocaleItem) o;

	 // Locales sort by display label, comparing case-sensitively.
	 return _label.compareTo(item._label);
      }
   }
    private boolean containsItem(NBComboBox list, String item)
    {
   	 boolean found = false;
     if ( list != null)
     {
       for (int i = 0; i < list.getItemCount(); i++)
       { 
     	  	// The comparison uses each entry's toString, which for these items is the display
     	  	// label rather than the id.
     	  	if (list.getItemAt(i).toString().equals(item))
      			{
         			found = true;
         		break;
        		}
       }
     }       
     return(found);
   }
   
}
