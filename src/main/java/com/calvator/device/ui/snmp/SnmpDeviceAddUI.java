/*
 * Swing form for adding or editing an SNMP device, or for configuring device discovery when the
 * scanner flag is set. Every constructor funnels into the one taking SnmpCapabilities, which
 * creates all widgets; the constructors that take a model then load it through setModel. The
 * capability flags decide which rows createComponent shows and which fields getModel and setModel
 * touch. The selected SNMP version picks between the v1 and v3 panels for display, validation and
 * model updates. User option checkboxes share one listener that enables or clears each option
 * according to its prerequisite.
 */
package com.calvator.device.ui.snmp;

import com.calvator.parser.Severity;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.snmp.SnmpCapabilities;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.device.model.snmp.SnmpDeviceAddModelValidator;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.widgets.AbstractModelUI;
import com.calvator.widgets.ComboBoxUtils;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.validation.Errors;

public class SnmpDeviceAddUI
    extends AbstractModelUI<SnmpDeviceAddModel> {
    /**
     * Four columns: a 12dlu indent, a right-aligned label column of at least 75dlu, a 4dlu gap,
     * and a left-aligned component column.
     */
    public static final String LAYOUT_SPEC =
        "12dlu, r:max(75dlu;p), 4dlu, l:d";

    /**
     * The same four columns plus a 7dlu gap and a second label/component pair, used by both
     * version panels.
     */
    public static final String VERSION_LAYOUT_SPEC =
            "12dlu, r:max(75dlu;p), 4dlu, l:d,7dlu, r:d, 4dlu, l:d";

    protected final ResourceBundle bundle = ConfigDeviceUtils.getBundle();
    
    private SnmpCapabilities _caps;
    private NbCrawledObject _crawler;
    private NBHostIPField _host;
    private PortTextField _port;
    private JComboBox<?> _version;
    private NBTextField _label;
    private NBComboBox _severity;
    /**
     * Stays null when neither the constructor argument nor the capabilities supply profiles, which
     * leaves _profiles null as well.
     */
    private List<NbAlertProfile> _alertProfile;
    /**
     * Null when there are no alert profiles; createComponent, getModel and setModel all test for
     * null to omit the alert profile and scan interval rows together.
     */
    private JComboBox<NbAlertProfile> _profiles;
    private NBComboBox _scanInterval;
    private NBSpinner _retries;
    private NBSpinner _timeout;
    private JCheckBox _launchHttps;
    private JCheckBox _scrubSensors;
    private NBTextField _ftpUser;
    private NBPasswordField _ftpPassword;
    private NBPasswordField _ftpPasswordVerify;
    private SnmpVersion1Panel _v1Panel;
    private SnmpVersion3Panel _v3Panel;
    /**
     * Switches the version panel between the cards named "v1" and "v3".
     */
    private CardLayout _versionCard;
    private JPanel _versionPanel;
    /**
     * When true, createComponent adds the FTP credentials section.
     */
    private boolean _isScanner;
    /**
     * Checkboxes for the capabilities' user options, in capability order, excluding "Priority
     * Scanning".
     */
    private List<UserOptionItem> _options;
 
    
    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param model
     *            The {@link SnmpDeviceAddModel} for this ui to configure
     */
    public SnmpDeviceAddUI(SnmpDeviceAddModel model) {
        // The model's capabilities build the widgets first, then the model's values are loaded
        // into them; the same two steps appear in each model-taking constructor.
        this(model.getCapabilities(), null, null, false);
        setModel(model);
    }
    
    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param caps
     *            The {@link SnmpCapabilities} for the appliance this UI is to
     *            access
     */
    public SnmpDeviceAddUI(SnmpCapabilities caps) {
        this(caps, null, null, false);
    }
    
    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param model
     *            The {@link SnmpDeviceAddModel} for this ui to configure
     * @param alertProfile
     *            The list of {@link NbAlertProfile} objects the ui will allow
     *            the user to select from
     */
    public SnmpDeviceAddUI(SnmpDeviceAddModel model,
                           List<NbAlertProfile> alertProfile) {

        this(model.getCapabilities(), alertProfile, null, false);
        setModel(model);
    }
    
    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param model
     *            The {@link SnmpDeviceAddModel} for this ui to configure
     * @param alertProfile
     *            The list of {@link NbAlertProfile} objects the ui will allow
     *            the user to select from
     * @param crawler
     *            The {@link NbCrawledObject} This ui is crawling For
     */
    public SnmpDeviceAddUI(SnmpDeviceAddModel model,
                           List<NbAlertProfile> alertProfile,
                           NbCrawledObject crawler) {

        this(model.getCapabilities(), alertProfile, crawler, false);
        setModel(model);
    }
    
    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param model
     *            The {@link SnmpDeviceAddModel} for this ui to configure
     * @param alertProfile
     *            The list of {@link NbAlertProfile} objects the ui will allow
     *            the user to select from
     * @param crawler
     *            The {@link NbCrawledObject} This ui is crawling For
     * @param isScanner
     *            Whether or not the UI is to Discover Devices or to Add a single device
     */
    public SnmpDeviceAddUI(SnmpDeviceAddModel model,
                           List<NbAlertProfile> alertProfile,
                           NbCrawledObject crawler,
                           boolean isScanner) {
        this(model.getCapabilities(), alertProfile, crawler, isScanner);
        setModel(model);
    }

    /**
     * Construct a new SnmpDeviceAddUI
     * 
     * @param caps
     *            The {@link SnmpCapabilities} for the appliance this ui is to
     *            configure
     * @param alertProfile
     *            The list of {@link NbAlertProfile} objects the ui will allow
     *            the user to select from, may be null
     * @param crawler
     *            The {@link NbCrawledObject} this ui is crawling for, may be
     *            null
     * @param isScanner
     *            Whether or not the UI is to Discover Devices or to Add a single device
     */
    public SnmpDeviceAddUI(SnmpCapabilities caps,
                           List<NbAlertProfile> alertProfile,
                           NbCrawledObject crawler,
                           boolean isScanner) {
       
        // caps must not be null, since its version, alert profile and user option data are read
        // here.
        super("snmp", ConfigDeviceUtils.getBundleBaseName(), new SnmpDeviceAddModelValidator());

        _caps = caps;
        _host = new NBHostIPField();
        _port = new PortTextField(SnmpDeviceAddModel.DEFAULT_PORT);
        _timeout = new NBSpinner(SnmpDeviceAddModel.DEFAULT_TIMEOUT_IN_SECONDS, 1, 60, 1);
        _retries = new NBSpinner(SnmpDeviceAddModel.DEFAULT_RETRIES, 1, 10, 1);
        _version = createVersionComboBox(caps);
        _scrubSensors = new JCheckBox(NLS.tr(bundle, "snmp.scrubsensors"), true);
        _launchHttps = new JCheckBox(NLS.tr(bundle, "snmp.launch.https"), true);
        _severity = createSeverityComboBox(bundle);
        _scanInterval = createScanIntervalComboBox();
        _label = new NBTextField(20);
        _ftpUser = new NBTextField(20);
        _ftpPassword = new NBPasswordField(20);
        _ftpPasswordVerify = new NBPasswordField(20);
        _v1Panel = new SnmpVersion1Panel(new FormLayout(VERSION_LAYOUT_SPEC),
                                         "snmp.community");
        _v3Panel = new SnmpVersion3Panel(new FormLayout(VERSION_LAYOUT_SPEC));
        _versionCard = new CardLayout();
        _versionPanel = new JPanel(_versionCard);
        _crawler = crawler;
        _isScanner = isScanner;
        
        // A supplied profile list is used even when empty; otherwise the capabilities' profiles
        // are used only if there is at least one.
        if (alertProfile != null) {
            _alertProfile = alertProfile;
        } else if (caps.getAlertProfiles() != null &&
                   caps.getAlertProfiles().size() > 0){
            _alertProfile = caps.getAlertProfiles();
        }
        _profiles = createAlertProfilesComboBox(_alertProfile);
        _options = new ArrayList<UserOptionItem>();

        // One listener shared by all option checkboxes, so any click re-evaluates every
        // prerequisite.
        ActionListener listener = new UserOptionActionListener();
        for (SnmpUserOption option: caps.getUserOptions())
        {
          // Options labelled "Priority Scanning", in any letter case, get no checkbox, so neither
          // getModel nor setModel handles them.
          if (!option.getLabel().equalsIgnoreCase("Priority Scanning"))
             _options.add(new UserOptionItem(option, listener));
        }
        
        EventInitializer.addEventListeners(this);
    }
    
    /**
     * Index 0 is "Use Default" and index i holds the Integer i for i from 1 to 60, so the index
     * equals the minute count; getModel relies on this by treating any index above 0 as an
     * Integer.
     */
    private NBComboBox createScanIntervalComboBox() {
        NBComboBox cb=null;
        cb = new NBComboBox();
        cb.addItem("Use Default");
        for (int i = 1; i <= 60; i++) {
            cb.addItem(i);
        }
        return cb;
    }
    
    /**
     * Puts the first profile marked default at the top, then every non-default profile in list
     * order; for example [A, B (default), C] becomes B, A, C. A second default profile is never
     * added. A null list returns null and an empty list gives an empty combo.
     */
    private JComboBox<NbAlertProfile> createAlertProfilesComboBox(List<NbAlertProfile> alertProfiles) {
        JComboBox<NbAlertProfile> cb = null;
        NbAlertProfile alertProfile;
        if(alertProfiles != null){
            cb = new JComboBox<NbAlertProfile>();
            for(int i=0 ; i<alertProfiles.size() ; i++){
                alertProfile = alertProfiles.get(i);
                if(alertProfile.isDefault()){
                    cb.addItem(alertProfile);
                    break;
                }
            }
            for(int i=0 ; i<alertProfiles.size() ; i++){
                alertProfile = alertProfiles.get(i);
                if(!alertProfile.isDefault()){
                    cb.addItem(alertProfile);
                }
            }
        }else{
            return cb;
        }
        return cb;
    }

    /**
     * With version 3 supported every SnmpVersion value is offered; otherwise the combo holds only
     * V1.
     */
    private JComboBox<?> createVersionComboBox(SnmpCapabilities caps) {
        JComboBox<?> cb = null;
        if(caps.isVersion3Supported()) {
            cb = ComboBoxUtils.createComboBox(SnmpVersion.class);
        }
        else {
            cb = new JComboBox<>(new Object[] { SnmpVersion.V1 });
        }
        return cb;
    }
    /**
     * Shows Severity.NONE with the localized "none" text and any other value through its toString.
     */
    private static class SeverityRenderer extends DefaultListCellRenderer
    {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
          super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

          if (Severity.NONE.equals(value)) {
              setText(NLS.tr("generic.none"));
          } else {
              setText(value.toString());
          }

          return this;
      }
    }
    
    /**
     * The first entry is the localized "none" string rather than Severity.NONE, followed by the
     * severities from INFO to FAIL; FAIL is selected initially.
     */
    private NBComboBox createSeverityComboBox(ResourceBundle bundle)
    {
        NBComboBox cb = new NBComboBox();
        cb.addItem(NLS.getString("generic.none"));
        cb.addItem(Severity.INFO);
        cb.addItem(Severity.WARN);
        cb.addItem(Severity.ERROR);
        cb.addItem(Severity.CRITICAL);
        cb.addItem(Severity.FAIL);
        cb.setSelectedItem(Severity.FAIL);
        return (cb);
        
    }

    @Override
    protected JComponent createComponent() {
        DefaultFormBuilder builder =
            new DefaultFormBuilder(new FormLayout(LAYOUT_SPEC));

        // Offset 1 starts each row in the label column and leaves the indent column empty;
        // nextColumn skips it for the first row.
        builder.setLeadingColumnOffset(1);
        builder.nextColumn();
        builder.append(NLS.tr(bundle, "host"), _host);

        if(_caps.isLabelSupported())
        {
            builder.append(NLS.tr(bundle, "label"), _label);
        }
        if(_caps.isOfflineAlertSeveritySupported())
        {
            builder.append(NLS.tr(bundle, "snmp.offline.severity"), _severity);
        }
        // The scan interval row is shown only together with the alert profile row.
        if (_profiles != null) {
            builder.append(NLS.tr(bundle, "snmp.alert.profile"), _profiles);
            builder.append(NLS.tr(bundle, "snmp.scan.interval"),
                           ComponentBarFactory.buildLeftAlignedBar(_scanInterval,
                                                                   new JLabel(NLS.tr(bundle, "snmp.scan.interval.minutes"))));
        }
        builder.append(NLS.tr(bundle, "port"), _port);
        builder.append(NLS.tr(bundle, "timeout"), _timeout);
        builder.append(NLS.tr(bundle, "retries"), _retries);
        builder.append("", _launchHttps);
        if(_caps.isScrubSensorsSupported()) {
            builder.append("", _scrubSensors);
        }
        
        // One unlabeled checkbox row per user option, in the order held in _options.
        for (UserOptionItem option: _options) {
            builder.append("", option.getComponent());
        }
        if(_isScanner) {
            builder.appendSeparator(NLS.tr(bundle, "snmp.ftpcredentials"));
            builder.append(NLS.tr(bundle, "user"), _ftpUser);
            builder.append(NLS.tr(bundle, "password"), _ftpPassword);
            builder.append(NLS.tr(bundle, "verifypass"), _ftpPasswordVerify);
        }
        builder.appendSeparator(NLS.tr(bundle, "snmp.version.settings"));
        builder.append(NLS.tr(bundle, "snmp.version"),
                           _version
                           );

        // Both panels go into the card panel and the card matching the current selection is shown;
        // _version_actionPerformed switches it later.
        if (_caps.isVersion3Supported()) {
            _versionPanel.add(_v1Panel, "v1");
            _versionPanel.add(_v3Panel, "v3");

            if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
                _versionCard.show(_versionPanel, "v3");
            }
            else {
                _versionCard.show(_versionPanel, "v1");
            }

            // Offset 0 with a span of 4 lets the version panel fill the whole width, indent column
            // included.
            builder.setLeadingColumnOffset(0);
            builder.append(_versionPanel, 4);
        }
        else {
            builder.setLeadingColumnOffset(0);
            builder.append(_v1Panel, 4);
        }
        // A blank final row is added beneath the version section.
        builder.nextLine();
        builder.append(" ");
        return builder.getPanel();
    }

    /**
     * The password mismatch error is raised only when the FTP user and password fields are valid
     * and the password was changed; then the panel for the selected version checks its own fields.
     */
    public void validateUI(Errors errors) {
        if(_ftpUser.isValid()) {
            if(_ftpPassword.isValid()) {
                if (_ftpPassword.hasValueChanged() &&
                    !_ftpPassword.isPasswordEqual(_ftpPasswordVerify)) {
                    errors.reject("mismatch.snmp.password");
                }
                
            }
        }
        SnmpVersion version = (SnmpVersion) _version.getSelectedItem();
        if (SnmpVersion.V3.equals(version)) {
            _v3Panel.validateUI(errors);
        }
        else {
            _v1Panel.validateUI(errors);
        }

    }

    /**
     * Builds a fresh model from the capabilities on every call, so values from the model given to
     * setModel that no field covers are not carried over.
     */
    @Override
    public SnmpDeviceAddModel getModel() {
        SnmpDeviceAddModel model = new SnmpDeviceAddModel(_caps);

        model.setHost(_host.getText().trim());
        model.setPort(_port.getPort());
        model.setLaunchHttps(_launchHttps.isSelected());
        model.setTimeoutInSeconds(_timeout.getIntValue());
        model.setRetries(_retries.getIntValue());
        model.setVersion((SnmpVersion)_version.getSelectedItem());
        if(_caps.isLabelSupported())
            model.setLabel(_label.getText().trim());
        // Severity objects are stored directly, while the "none" string entry is mapped to
        // Severity.NONE when it reads "none" ignoring case.
        if(_caps.isOfflineAlertSeveritySupported()) {
            Object o=_severity.getSelectedItem();
            if(o instanceof Severity) {
                model.setOfflineAlertSeverity((Severity)_severity.getSelectedItem());
            }
            else if(o instanceof String) {
                if(((String)o).equalsIgnoreCase("none")) {
                    model.setOfflineAlertSeverity(Severity.NONE);
                }
            }
        }
        if(_caps.isScrubSensorsSupported()) {
            model.setScrubSensors(_scrubSensors.isSelected());
        }
        if (_profiles != null) {
            // An empty profile list leaves the selection null, and then no alert profile is set.
            NbAlertProfile selectedProfile = (NbAlertProfile)_profiles.getSelectedItem();
            if (selectedProfile != null) {
                model.setAlertProfile(selectedProfile.getId());
            }
            // A chosen minute count wins; with "Use Default" and a crawler, its periodic update is
            // divided by 60 with integer division, so 300 gives 5 and 90 gives 1; with neither, no
            // scan interval is set.
            if (_scanInterval.getSelectedIndex() > 0) {
                model.setScanInterval((Integer)_scanInterval.getSelectedItem());
            }
            else if (_crawler != null) {
                model.setScanInterval(_crawler.getPeriodicUpdate() / 60);
            }
        }
        model.setFtpUser(_ftpUser.getText().trim());
        // The FTP password is written only when the field was changed, so an untouched field
        // leaves the new model without one.
        if(_ftpPassword.hasValueChanged()) {
            model.setFtpPassword(new String(_ftpPassword.getPassword()));
        }
        // Each option is written as a new SnmpUserOption carrying the checkbox state.
        for (UserOptionItem opt: _options) {
            model.setUserOption(opt.getUserOption());
        }
        // Only the panel for the selected version writes its credentials into the model.
        if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
            _v3Panel.setValuesOnModel(model);
        }
        else {
            _v1Panel.setValuesOnModel(model);
        }

        return model;
    }

    @Override
    public void setModel(SnmpDeviceAddModel model) {
        _host.setText(model.getHost());
        // The host field is editable only when the model has a blank host, so an existing device's
        // host cannot be changed here.
        _host.setEnabled(_host.getText().trim().length() == 0);
        _port.setPort(model.getPort());
        _launchHttps.setSelected(model.getLaunchHttps());
        _timeout.setIntValue(model.getTimeoutInSeconds());
        _retries.setIntValue(model.getRetries());
        _version.setSelectedItem(model.getVersion());
        if(_caps.isLabelSupported())
        {
            _label.setText(model.getLabel());
        }
        if(_caps.isOfflineAlertSeveritySupported())
        {
            // A NONE severity is shown by selecting the localized "none" string, because
            // Severity.NONE itself is not one of the combo items.
            if(model.getOfflineAlertSeverity().isNone())
                _severity.setSelectedItem(NLS.getString("generic.none"));
            else
                _severity.setSelectedItem(model.getOfflineAlertSeverity());
        }
        if(_caps.isScrubSensorsSupported()) {
            _scrubSensors.setSelected(model.isScrubSensors());
        }
        if (_profiles != null) {
            // Profiles are matched by id; with no match, or no profile id in the model, the
            // current selection is kept.
            if (model.getAlertProfile() != null) {
                for (int i=0 ; i<_profiles.getItemCount() ; i++) {
                    NbAlertProfile profile = _profiles.getItemAt(i);
                    if (profile.getId().equals(model.getAlertProfile())) {
                        _profiles.setSelectedIndex(i);
                        break;
                    }
                }
            }
            _scanInterval.setSelectedItem(model.getScanInterval());
        }
        if(_ftpPassword.hasValueChanged()) {
            model.setPassword(new String(_ftpPassword.getPassword()));
        }
        _ftpPassword.setHasValue(true);
        _ftpPasswordVerify.setHasValue(true);
        _ftpUser.setText(model.getFtpUser());
        // Model options are matched to checkboxes by id; options without a checkbox, such as the
        // filtered "Priority Scanning", are ignored.
        for(SnmpUserOption opt: model.getUserOptions()) {
            for(UserOptionItem item: _options) {
                if (item.getId().equals(opt.getId())) {
                    item.setSelected(opt.getValue());
                }
            }
        }

        // The model is loaded only into the panel matching its version.
        if (SnmpVersion.V3.equals(model.getVersion())) {
            _v3Panel.setModel(model);
        }
        else {
            _v1Panel.setModel(model);
        }
        // Runs after the option values are loaded so that options whose prerequisite is unchecked
        // end up disabled and cleared.
        updateUserOptionItemState();
    }

    /**
     * Keeps the visible card in step with the version combo; it has effect only when version 3 is
     * supported, because only then is the card panel built.
     */
    private void _version_actionPerformed(ActionEvent e) {
        if (_caps.isVersion3Supported()) {
            if (SnmpVersion.V3.equals(_version.getSelectedItem())) {
                _versionCard.show(_versionPanel, "v3");
            }
            else {
                _versionCard.show(_versionPanel, "v1");
            }
        }
    }

    private class UserOptionActionListener implements ActionListener
    {
      @Override
      public void actionPerformed(ActionEvent ev) 
      {
         updateUserOptionItemState();
      }
    }

   /**
    * update the enabled state of each user option UI item to be in sync 
    * with its prerequisite
    */
    private void updateUserOptionItemState()
    {
        // An option whose prerequisite is unchecked is disabled and unchecked, and one whose
        // prerequisite is checked is enabled again; options with no matching prerequisite are left
        // as they are.
        for (UserOptionItem item: _options) {
           UserOptionItem prereq = getUserOptionItem (item.getPrerequisiteId());
           if (prereq != null)
           {
              if (!prereq.isSelected())
              {
                 item.getComponent().setEnabled(false);
                 item.setSelected(false);
              }
              else
              {
                 item.getComponent().setEnabled(true);
              }
           }
        }
     }
    
    /**
     * Linear search returning the first option with the given id, or null when none matches,
     * including when id is null.
     */
    private UserOptionItem getUserOptionItem (String id)
    {
       for (UserOptionItem item: _options)
       {
          if (item.getId().equals(id))
             return item;
       }
       return null;
    }
    
    /**
     * Pairs a user option with its checkbox; the checkbox starts at the option's value and holds
     * the current choice, while the wrapped option is only read.
     */
    private static class UserOptionItem {

        private SnmpUserOption _opt;

        private JCheckBox _checkBox;

        public UserOptionItem(SnmpUserOption opt, ActionListener listener) {
            _opt = opt;
            _checkBox = new JCheckBox(opt.getLabel(), opt.getValue());
            _checkBox.addActionListener(listener);
        }

        public JComponent getComponent() {
            return _checkBox;
        }
        
        public String getId() {
            return _opt.getId();
        }
        
        public String getPrerequisiteId() {
           return _opt.getPrerequisiteId();
        }

        public SnmpUserOption getUserOption() {
            // Copies id, label and prerequisite from the wrapped option and takes the value from
            // the checkbox, leaving the wrapped option unchanged.
            return new SnmpUserOption(_opt.getId(), _opt.getLabel(), _checkBox.isSelected(), _opt.getPrerequisiteId());
        }

        public boolean isSelected() {
            return _checkBox.isSelected();
        }

        public void setSelected(boolean v) {
            _checkBox.setSelected(v);
        }
    }
}
