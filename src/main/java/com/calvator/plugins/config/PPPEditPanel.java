/*
 * Loads a host's modem settings, PPP interface configuration and PPP status through one
 * PPPRequester, and shows them as a three-tab form: basic, advanced and status. handleSetRequest
 * builds the widgets on the first successful load, and every load then refreshes their values.
 * getWriteRequester copies the widgets back into the loaded NbPPPInterface before a write. The
 * dial-out-now button first writes the settings with _closeOnWrite cleared, so the finished write
 * leads to a PPPDialOutRequester and a ReloadWorker that polls the status. In mass config mode the
 * same sequence runs as MassConfigRequester jobs, and feedbackReceived chains the dial-out after
 * each successful PPP write.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.apc.isxc.util.IPAddress;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModemSettings;
import com.calvator.parser.variable.NbPPPInterface;
import com.calvator.parser.variable.NbPPPInterfaceStatus;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PPPDialOutRequester;
import com.calvator.request.PPPRequester;
import com.calvator.request.PPPWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.NBValidate;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.EmailAddressListPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.SwingWorker;
import com.calvator.widgets.TimeScheduleButton;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This thing handles three variable types: NbModemSettings, NbPPPInterface, and
 * NbPPPInterfaceStatus.
 */
public class PPPEditPanel extends VariableEditPanel implements MassConfigPanel, RequesterWorker.Listener2,
        FeedbackListener {
    /**
     * Shared by the constructor, which uses it as the panel heading, and by getDialogTitle.
     */
    private static final String title = NLS.getString("config.ppp.title");
    /**
     * Returned for every tab by getColumnNamesForTab, whatever tab index is asked for.
     */
    private static final String[] columnNames = { NLS.getString("config.ppp.status") };
    /**
     * Six FormLayout columns: an 8dlu indent, a right-aligned label at least 100dlu wide, a gap, a
     * left-aligned component, a gap, and a growing column. Both builders skip the indent with
     * setLeadingColumnOffset(1) and nextColumn.
     */
    protected static final String COLUMN_SPEC = "8dlu, r:max(100dlu;p), " + "4dlu, l:p, 4dlu, p:g";
    /**
     * A span of 3 lets a component cover the component column, the gap after it and the growing
     * column, so text fields stretch with the panel.
     */
    private static final int COLUMN_SPAN = 3;

    /**
     * The widgets from here to the status panel are created only on the first successful load in
     * handleSetRequest. They stay null before that and again after clearData.
     */
    private NBTextField _hostname;
    private NBTextField _user;
    private NBPasswordField _password;
    private NBPasswordField _passwordConfirm;
    private NBTextField _phone;
    /**
     * Stays null when the modem reports no supported countries, so every use checks for null
     * first.
     */
    private JComboBox _country;
    private JCheckBox _dialOut;
    private TimeScheduleButton _dialOutSched;
    private JCheckBox _dialIn;
    private TimeScheduleButton _dialInSched;
    private JComboBox _alertDialOut;
    /**
     * Shown in minutes; the device value is in seconds, and the conversion happens in
     * getWriteRequester and fillInGui.
     */
    private NBSpinner _alertHoldTime;
    /**
     * Created together with _pinConfirm only when the modem settings report a SIM, and null
     * otherwise.
     */
    private NBPasswordField _pin;
    private NBPasswordField _pinConfirm;

    // Advanced tab...
    private JCheckBox _useDefault;
    private NBTextField _initString;
    private JLabel _initStringLabel;
    private NBTextField _extraString;
    private JLabel _extraStringLabel;
    private JCheckBox _lcpEcho;
    private JCheckBox _exclusiveRoute;
    private JCheckBox _debug;
    private EmailAddressListPanel _ipNotify;

    /**
     * Third tab; it also hosts _dialOutButton, which is passed into its constructor.
     */
    private PPPStatusPanel _statusPanel;
    private NBButton _dialOutButton;
    /**
     * Shows schedule warnings in red under the tabs. It holds a single space rather than empty
     * text when there is no warning.
     */
    private JLabel _errorLabel;

    /**
     * These three hold the last load result. They are null before the first load, and _ppp and
     * _settings are null when the device is unplugged.
     */
    private NbModemSettings _settings;
    private NbPPPInterface _ppp;
    private NbPPPInterfaceStatus _status;
    /**
     * True normally. It is false from the moment a dial-out-now is confirmed until the settings
     * write finishes, so handleWriteRequest sends the dial-out instead of closing. It is reset
     * there, in handleError, or in requestFinished for the mass job.
     */
    private boolean _closeOnWrite = true;
    /**
     * Suppresses the unplugged warning and sends dial-out actions through mass config jobs instead
     * of this panel's own requests.
     */
    private boolean _isMassConfig = false;
    private MassConfigDialog _massConfigDialog;
    /**
     * Kept so requestFinished can recognise the mass settings write that a dial-out-now started
     * and reset _closeOnWrite when it ends.
     */
    private MassConfigRequester _massDialJob;

    /**
     * Targets the default local host. The chained constructor first turns the reset button on, and
     * this constructor then turns it off.
     */
    public PPPEditPanel(Frame parent) {
        this(HostUtils.resolve(IPAddress.getDefaultLocalHost(), false));
        setShowResetButton(false);
    }

    public PPPEditPanel(Host h) {
        this(h, null);
    }

    public PPPEditPanel(Host h, NBVersion vers) {
        super(new BorderLayout(0, 8), h, title, NLS.getString("config.ppp.desc"), "/com/calvator/plugins/config/images/ppp.png");
        setShowResetButton(true);
    }

    /**
     * One request fetches the settings, the interface and the status together. Its result arrives
     * in handleSetRequest, or in handleError if it fails.
     */
    public VariableSetRequester getLoadRequester() {
        return new PPPRequester(getHost());
    }

    /**
     * Requires a prior successful load, because it writes into the loaded _ppp and reads widgets
     * that exist only after that load. Fields are copied in place, and the same object is handed
     * to the new PPPWriteRequester.
     */
    public VariableWriteRequester getWriteRequester() {
        _ppp.setHostName(_hostname.getText());
        _ppp.setPhoneNumber(_phone.getText());
        _ppp.setUserID(_user.getText());
        _ppp.setDialOutEnabled(_dialOut.isSelected());
        _ppp.setDialOutSchedule(_dialOutSched.getSchedule());
        _ppp.setDialInEnabled(_dialIn.isSelected());
        _ppp.setDialInSchedule(_dialInSched.getSchedule());
        _ppp.setAlertDialOutResponse(_alertDialOut.getSelectedIndex());
        // The spinner is in minutes and the device stores seconds, so a spinner value of 5 is
        // written as 300.
        _ppp.setAlertHoldTime(_alertHoldTime.getIntValue() * 60);
        // The None entry has an empty id, so choosing it writes an empty country string.
        if (_country != null) {
            CountryItem item = (CountryItem) _country.getSelectedItem();
            _ppp.setCountry(item.getId());
        }
        // Only an edited password is sent, so the placeholder value set in fillInGui is never
        // written back as a real password.
        if (_password.hasValueChanged()) {
            _ppp.setPassword(_password.getPassword());
        }
        _ppp.setLcpEcho(_lcpEcho.isSelected());
        _ppp.setExclusiveRoute(_exclusiveRoute.isSelected());
        _ppp.setDebug(_debug.isSelected());
        _ppp.setUseModemDefaults(_useDefault.isSelected());
        _ppp.setInitString(_initString.getText());
        _ppp.setExtraString(_extraString.getText());
        _ppp.setEmailAddresses(_ipNotify.getCommaSeparatedString());
        // Same rule as the password: the PIN is sent only when the fields exist and the user
        // changed the value.
        if ((_pin != null) && _pin.hasValueChanged()) {
            _ppp.setPin(_pin.getPassword());
        }
        return new PPPWriteRequester(getHost(), _ppp);
    }

    /**
     * An empty hostname is accepted without checking, and any nonzero code from checkHostname is
     * turned into an error message. Both passwords and both PINs must match. If a dial-in or
     * dial-out connection is up, the user is asked first. A reply of 3 keeps the panel open
     * without writing, and a reply of 2 closes it without saving.
     */
    public boolean verify() {
        String hostname = _hostname.getText();
        if (hostname.length() > 0) {
            int rc = NBValidate.checkHostname(_hostname.getText());
            if (rc != 0) {
                showErrorDialog(NBValidate.getHostnameError(rc), null);
                return false;
            }
        }
        if (!_password.isPasswordEqual(_passwordConfirm)) {
            showErrorDialog(NLS.getString("config.ppp.badPassword"), null);
            return false;
        }
        if ((_pin != null) && !_pin.isPasswordEqual(_pinConfirm)) {
            showErrorDialog(NLS.getString("config.ppp.badPin"), null);
            return false;
        }
        // Relies on _status from the last load being non-null.
        if (_status.isDialInConnected() || _status.isDialOutConnected()) {
            int rc = AlertDialog.ask(this, NLS.getString("config.ppp.connected.msg"), NLS.getString("config.ppp.connected.info"),
                    NLS.getString("nbDialog.cancel"), 1);
            if (rc == 3) {
                return false;
            } else if (rc == 2) {
                fireCloseEvent(false);
                return false;
            }
        }
        return true;
    }

    /**
     * When the interface or the settings are missing, the method only warns (and stays silent in
     * mass config mode); it neither builds the GUI nor fires the load event.
     */
    protected void handleSetRequest(VariableSetRequester req) {
        PPPRequester pppReq = (PPPRequester) req;
        // This must be worked out before _ppp is overwritten below; afterwards the old null would
        // be gone and the widgets would never be built.
        boolean firstTime = (_ppp == null);

        _settings = pppReq.getSettings();
        _ppp = pppReq.getPPP();
        _status = pppReq.getPPPStatus();
        if ((_ppp == null) || (_settings == null)) {
            if (!_isMassConfig) {
                AlertDialog.warn(this, NLS.getString("config.ppp.unplugged.msg"));
            }
        } else {
            // presume this stuff does not need to be done twice...
            if (firstTime) {
                _hostname = new NBTextField();
                _user = new NBTextField();
                _password = new NBPasswordField();
                _passwordConfirm = new NBPasswordField();
                _phone = new NBTextField();
                _dialOut = new JCheckBox(NLS.getString("config.ppp.enable"), true);
                _dialIn = new JCheckBox(NLS.getString("config.ppp.enable"), true);
                _dialInSched = new TimeScheduleButton(NLS.getString("config.ppp.schedule"), NLS.getString("config.ppp.dialIn.title"));
                _dialOutSched = new TimeScheduleButton(NLS.getString("config.ppp.schedule"), NLS.getString("config.ppp.dialOut.title"));
                _alertDialOut = new JComboBox(_ppp.getAlertDialOutChoices());
                _alertHoldTime = new NBSpinner(1, 1, 300, 1); // minutes

                // When there are supported countries, a None item with an empty id is added in
                // front of them. The sort keeps None first and orders the rest by display name, so
                // codes ["US","DE"] become None, Germany, United States in an English locale.
                String[] countries = _settings.getSupportedCountries();
                if (countries.length > 0) {
                    CountryItem[] items = new CountryItem[countries.length + 1];
                    items[0] = new CountryItem(null);
                    for (int i = 0; i < countries.length; i++) {
                        items[i + 1] = new CountryItem(countries[i]);
                    }
                    Arrays.sort(items);
                    _country = new JComboBox(items);
                }
                // PIN fields exist only for a modem with a SIM. buildAdvancedPanel, fillInGui and
                // verify all check for null because of this.
                if (_settings.hasSIM()) {
                    _pin = new NBPasswordField();
                    _pinConfirm = new NBPasswordField();
                }
                _useDefault = new JCheckBox(NLS.getString("config.ppp.useDefault"));
                _initString = new NBTextField();
                _initStringLabel = new JLabel(NLS.getString("config.ppp.initString"));
                _extraString = new NBTextField();
                _lcpEcho = new JCheckBox(NLS.getString("config.ppp.lcpEcho.cb"));
                _exclusiveRoute = new JCheckBox(NLS.getString("config.ppp.exclusiveRoute.cb"));
                _debug = new JCheckBox(NLS.getString("config.ppp.debug.cb"));
                _ipNotify = new EmailAddressListPanel();
                _dialOutButton = new NBButton(NLS.getString("config.ppp.dialOut.now"));
                _statusPanel = new PPPStatusPanel(_dialOutButton);
                _errorLabel = GuiUtils.createBoldLabel(" ");
                _errorLabel.setForeground(Color.RED);

                JTabbedPane tabs = new JTabbedPane();
                tabs.addTab(NLS.getString("config.ppp.basic"), buildBasicPanel());
                tabs.addTab(NLS.getString("config.ppp.advanced"), buildAdvancedPanel());
                tabs.addTab(NLS.getString("config.ppp.status"), _statusPanel);
                add(tabs, BorderLayout.CENTER);
                add(_errorLabel, BorderLayout.SOUTH);
                // The private _field_event handlers below are not called anywhere in this class;
                // this call hooks them up. It therefore has to come after the widgets exist, and
                // it runs only once, so listeners are never added twice.
                EventInitializer.addEventListeners(this);
            }
            // Runs on every successful load, including reloads, so the status tab, button text and
            // field values reflect the latest device state.
            _statusPanel.setStatus(_status);
            updateDialOutButton();
            fillInGui();
            fireLoadEvent(true);
        }
    }

    /**
     * A completed dial-out request only triggers a status poll, and the panel stays open. A normal
     * write closes the panel through the superclass. A write made for dial-out-now sends the
     * dial-out request instead of closing.
     */
    protected void handleWriteRequest(VariableWriteRequester req) {
        if (req instanceof PPPDialOutRequester) {
            new ReloadWorker(this).start();
        } else if (_closeOnWrite) {
            super.handleWriteRequest(req);
        } else { // Dial out now execution occurs after hitting apply
            // The flag is reset before the dial-out is sent, so a later normal write closes the
            // panel again.
            _closeOnWrite = true; // set it back. if this runs in mass config it won't come through.
            runRequest(new PPPDialOutRequester(getHost(), true));
        }
    }

    /**
     * When the failing PPP load came from an unplugged interface, the user may delete the PPP
     * object. The method then returns early, skipping the default error handling and the flag
     * reset. Any other failure resets _closeOnWrite, so a failed settings write cannot turn the
     * next write into a dial-out.
     */
    protected void handleError(Requester req, Throwable e) {
        if (req instanceof PPPRequester) {
            PPPRequester ppp = (PPPRequester) req;

            if (ppp.isUnplugged()) {
                int removeIt = AlertDialog.remove(this, NLS.getString("config.ppp.unplugged.msg"),
                        NLS.getString("config.ppp.unplugged.info"));
                if (removeIt == AlertDialog.YES_OPTION) {
                    runRequest(new DeleteRequester(getHost(), ppp.getPPP()));
                }
                return;
            }
        }
        super.handleError(req, e);
        _closeOnWrite = true;
    }

    /**
     * Receives per-host results from a mass config job. After a successful PPP settings write made
     * for dial-out-now, the same container is reused with a dial-out requester and run as a
     * one-host mass config job.
     */
    public void feedbackReceived(NBCRequester source, Object info) {
        if (info instanceof MassConfigDataContainer) {
            MassConfigDataContainer data = (MassConfigDataContainer) info;
            MassConfigWriteRequester writer = data.getWriteRequester();
            data.getReadRequester();

            if ((writer instanceof PPPWriteRequester) && writer.isSuccess() && (_closeOnWrite == false)) {
                ArrayList allRequests = new ArrayList(1);
                data.setWriteRequester(new PPPDialOutRequester(data.getHost(), true));
                allRequests.add(data);
                new RequesterWorker(new MassConfigRequester(null, new MassConfigPayload(allRequests), "doMassConfig", this), this)
                        .start();
            }
        }
    }

    /**
     * Only the mass settings write job started by the dial-out button resets the flag. The
     * follow-up dial-out jobs are different requester objects and do not. Errors go to
     * RequesterErrorHandler, and interrupted jobs are ignored.
     */
    public void requestFinished(RequesterWorker.Event ev) {
        // The cast makes this a plain reference comparison between the finished requester and the
        // saved job.
        if ((Object) ev.getRequester() == _massDialJob) {
            _closeOnWrite = true; // the mass config write job is done, so set it back.
        }
        if (ev.isInterrupted() || RequesterErrorHandler.error(ev)) {
            return;
        }
        ev.getRequester();
    }

    // ------------------------------------------------------------------------
    // Private stuff from here down

    private void fillInGui() {
        _hostname.setText(_ppp.getHostName());
        _phone.setText(_ppp.getPhoneNumber());

        String user = _ppp.getUserID();
        _user.setText(user);
        // The password fields are marked as having a value whenever a user ID is set, so an empty
        // password field shows that there is no login.
        _password.setHasValue(user.length() > 0);
        _passwordConfirm.setHasValue(user.length() > 0);

        _dialOut.setSelected(_ppp.isDialOutEnabled());
        _dialOutSched.setSchedule(_ppp.getDialOutSchedule());
        _dialIn.setSelected(_ppp.isDialInEnabled());
        _dialInSched.setSchedule(_ppp.getDialInSchedule());
        _alertDialOut.setSelectedIndex(_ppp.getAlertDialOutResponse());
        // Whole-minute division: a stored 90 seconds shows as 1 minute, and writing back unchanged
        // then sends 60.
        _alertHoldTime.setIntValue(_ppp.getAlertHoldTime() / 60);

        if (_country != null) {
            String country = _ppp.getCountry();
            for (int i = 0; i < _country.getItemCount(); i++) {
                CountryItem item = (CountryItem) _country.getItemAt(i);
                // Item ids are never null, so a null country from the device matches nothing and
                // the current selection is left as it is.
                if (item.getId().equals(country)) {
                    _country.setSelectedIndex(i);
                    break;
                }
            }
        }
        if (_pin != null) {
            // PIN fields are always marked as filled, so only an edit makes getWriteRequester send
            // a new PIN.
            _pin.setHasValue(true); // value "****" always indicates the pin has a value.
            _pinConfirm.setHasValue(true);
        }
        _lcpEcho.setSelected(_ppp.isLcpEcho());
        _exclusiveRoute.setSelected(_ppp.isExclusiveRoute());
        _debug.setSelected(_ppp.isDebug());
        _useDefault.setSelected(_ppp.isUseModemDefaults());
        _initString.setText(_ppp.getInitString());
        _extraString.setText(_ppp.getExtraString());
        _ipNotify.setCommaSeparatedString(_ppp.getEmailAddresses());
        // Done last so the warning reflects the checkbox and schedule values just set.
        updateErrorLabel();
    }

    private JPanel buildBasicPanel() {
        FormLayout layout = new FormLayout(COLUMN_SPEC, "");
        // The bundle resolves the label keys passed to the appendI15d calls in this method.
        ResourceBundle bundle = ResourceBundle.getBundle("com.calvator.plugins.common.common", Locale
                .getDefault(Locale.Category.FORMAT), getClass().getClassLoader());
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, bundle);
        builder.setDefaultDialogBorder();
        builder.setLeadingColumnOffset(1);

        // Moves past the label column, so the first appendI15d starts in the label column after
        // the indent.
        builder.nextColumn();

        builder.appendI15d("config.ppp.hostname", _hostname, COLUMN_SPAN);
        builder.appendI15d("config.ppp.phone", _phone, COLUMN_SPAN);
        builder.appendI15d("config.ppp.user", _user, COLUMN_SPAN);
        builder.appendI15d("config.ppp.password", _password, COLUMN_SPAN);
        builder.appendI15d("config.ppp.passwordConfirm", _passwordConfirm, COLUMN_SPAN);
        if (_country != null) {
            // Appended without a span, the combo fills only the component column, so nextLine is
            // needed to start the next labelled row.
            builder.appendI15d("config.ppp.country", _country);
            builder.nextLine();
        }
        builder.appendI15dSeparator("config.ppp.dialInOut");
        builder.appendI15d("config.ppp.dialOut", ComponentBarFactory.buildLeftAlignedBar(_dialOut, _dialOutSched), COLUMN_SPAN);
        builder.appendI15d("config.ppp.dialIn", ComponentBarFactory.buildLeftAlignedBar(_dialIn, _dialInSched), COLUMN_SPAN);

        builder.appendI15dSeparator("config.ppp.alert");
        builder.appendI15d("config.ppp.alertDialOut", _alertDialOut);
        builder.nextLine();
        builder.appendI15d("config.ppp.alertHoldTime", ComponentBarFactory.buildLeftAlignedBar(_alertHoldTime, new JLabel(NLS
                .getString("unit.minutes"))), COLUMN_SPAN);
        return builder.getPanel();
    }

    private JPanel buildAdvancedPanel() {
        FormLayout layout = new FormLayout(COLUMN_SPEC, "");
        ResourceBundle bundle = ResourceBundle.getBundle("com.calvator.plugins.common.common", Locale
                .getDefault(Locale.Category.FORMAT), getClass().getClassLoader());
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, bundle);
        builder.setDefaultDialogBorder();
        builder.setLeadingColumnOffset(1);

        builder.nextColumn(); // Basically skip to the column we want.

        builder.appendI15d("config.ppp.lcpEcho", _lcpEcho, COLUMN_SPAN);
        builder.appendI15d("config.ppp.exclusiveRoute", _exclusiveRoute, COLUMN_SPAN);
        builder.appendI15d("config.ppp.debug", _debug, COLUMN_SPAN);
        // PIN rows are added only when the SIM fields were created.
        if (_pin != null) {
            builder.appendI15d("config.ppp.pin", _pin, COLUMN_SPAN);
            builder.appendI15d("config.ppp.pinConfirm", _pinConfirm, COLUMN_SPAN);
        }
        builder.appendI15d("config.ppp.extraString", _extraString, COLUMN_SPAN);

        builder.appendSeparator();
        // The empty label keeps the checkbox in the component column.
        builder.append("", _useDefault, COLUMN_SPAN);
        // The label is a separate component so that _useDefault_itemStateChanged can enable and
        // disable it together with the field.
        builder.append(_initStringLabel);
        builder.append(_initString, COLUMN_SPAN);

        builder.appendI15dSeparator("config.ppp.ipNotify");
        // With six columns the span is 5, covering every column after the indent, so the address
        // list stretches across the whole form.
        builder.append(_ipNotify, builder.getColumnCount() - 1);
        return builder.getPanel();
    }

    /**
     * Warns when a direction is enabled but has no schedule. Dial-out is checked first, so only
     * its warning shows when both apply.
     */
    private void updateErrorLabel() {
        if (_dialOut.isSelected() && !_dialOutSched.isScheduled()) {
            _errorLabel.setText(NLS.getString("config.ppp.dialOut.notScheduled"));
        } else if (_dialIn.isSelected() && !_dialInSched.isScheduled()) {
            _errorLabel.setText(NLS.getString("config.ppp.dialIn.notScheduled"));
        } else {
            _errorLabel.setText(" ");
        }
    }

    /**
     * The button text toggles between dial and terminate, according to whether an immediate
     * dial-out is active in the last known status.
     */
    private void updateDialOutButton() {
        if (_status.isDialOutImmediateActive()) {
            _dialOutButton.setText(NLS.getString("config.ppp.dialOut.terminate"));
        } else {
            _dialOutButton.setText(NLS.getString("config.ppp.dialOut.now"));
        }
    }

    /**
     * Other property changes from the schedule button are ignored.
     */
    private void _dialInSched_propertyChange(PropertyChangeEvent ev) {
        if (ev.getPropertyName().equals("schedule")) {
            updateErrorLabel();
        }
    }

    private void _dialOutSched_propertyChange(PropertyChangeEvent ev) {
        if (ev.getPropertyName().equals("schedule")) {
            updateErrorLabel();
        }
    }

    /**
     * The schedule button can be used only while its direction is enabled, and the warning is
     * recomputed at the same time.
     */
    private void _dialOut_itemStateChanged(ItemEvent ev) {
        _dialOutSched.setEnabled(_dialOut.isSelected());
        updateErrorLabel();
    }

    private void _dialIn_itemStateChanged(ItemEvent ev) {
        _dialInSched.setEnabled(_dialIn.isSelected());
        updateErrorLabel();
    }

    /**
     * Each toggle reloads the init string from the modem settings, discarding typed text. The
     * field is disabled while modem defaults are in use.
     */
    private void _useDefault_itemStateChanged(ItemEvent ev) {
        boolean enable = !_useDefault.isSelected();
        _initString.setEnabled(enable);
        _initString.setText(_settings.getPPPInitString());
        _initStringLabel.setEnabled(enable);
    }

    /**
     * The action is chosen from the last loaded status: dial when no immediate dial-out is active,
     * terminate otherwise. Dialling writes the current settings first and sends the dial-out after
     * the write. Terminating sends the dial-out request with false at once, without writing.
     */
    private void _dialOutButton_actionPerformed(ActionEvent ev) {
        boolean dial = !_status.isDialOutImmediateActive();
        int rc = 0;
        if (dial) {
            String info = _status.isDialInConnected() ? NLS.getString("config.ppp.immed.info.dialIn") : NLS
                    .getString("config.ppp.immed.info");
            rc = AlertDialog.ask(this, NLS.getString("config.ppp.immed.msg"), info);
        } else {
            rc = AlertDialog.ask(this, NLS.getString("config.ppp.immed.terminate.msg"));
        }
        if (rc == AlertDialog.YES_OPTION) {
            if (dial) {
                // Don't want PPP to attempt to dial out until the settings have been
                // written; the dial-out request is sent once the write has finished.
                _closeOnWrite = false;
                if (!_isMassConfig) {
                    write(); // doing this instead of doing the PPPDialOutRequester.
                } else {
                    ArrayList allRequests = new ArrayList();
                    // Needs setMassConfigDialog to have been called; each active container gets a
                    // PPP settings write built from this panel's widgets for its own host.
                    ArrayList sourceData = _massConfigDialog.getActiveRaptors();
                    for (int cnt = 0; cnt < sourceData.size(); cnt++) {
                        MassConfigDataContainer data = (MassConfigDataContainer) sourceData.get(cnt);
                        MassConfigWriteRequester req = getWriteRequester(0, data);
                        data.setWriteRequester(req);
                        allRequests.add(data);
                    }
                    MassConfigPayload payload = new MassConfigPayload(allRequests);
                    MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
                    // Saved so that requestFinished can reset _closeOnWrite when this job ends.
                    // feedbackReceived adds the dial-out for each host whose write succeeds.
                    _massDialJob = job;
                    RequesterWorker helper = new RequesterWorker(job, this);
                    helper.start();
                }
            } else {
                if (!_isMassConfig) {
                    runRequest(new PPPDialOutRequester(getHost(), false));
                } else {
                    ArrayList allRequests = new ArrayList();
                    ArrayList sourceData = _massConfigDialog.getActiveRaptors();
                    for (int cnt = 0; cnt < sourceData.size(); cnt++) {
                        MassConfigDataContainer data = (MassConfigDataContainer) sourceData.get(cnt);

                        // Terminating needs no settings write, so each host gets the dial-out
                        // request with false directly.
                        MassConfigWriteRequester req = new PPPDialOutRequester(data.getHost(), false);
                        data.setWriteRequester(req);
                        allRequests.add(data);
                    }
                    new RequesterWorker(new MassConfigRequester(null, new MassConfigPayload(allRequests), "doMassConfig", this), this)
                            .start();
                }
            }
        }
    }

    /**
     * Polls the device up to five times, 1.5 seconds apart, and stops as soon as the new status
     * differs in the expected way from _status as it was before the action. The worst case is 7.5
     * seconds, after which the last status read is returned.
     */
    private class ReloadWorker extends SwingWorker {
        public ReloadWorker(PPPEditPanel p) {
            super(p);
        }

        protected Object construct() throws Exception {
            PPPRequester req = null;
            NbPPPInterfaceStatus newStatus = null;

            // When dialing out, the hardware it updated in stages. To avoid having
            // the user try to figure out what's going on during these pauses, we
            // can look at the starting conditions and endng conditions and will
            // move through the intermediate states and not actually show them
            // in the GUI. Worse case scenario, it takes 7.5 seconds to get an update,
            // which really isn't all that bad.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(1500);
                req = new PPPRequester(getHost());
                req.run();
                newStatus = req.getPPPStatus();
                // _status is not updated inside the loop, so every poll is compared with the
                // starting status. From inactive or dial-in connected, the loop stops once the
                // status is neither. From dial-out connected, it stops once that connection is
                // gone. Otherwise it stops when the immediate dial-out flag flips.
                if (_status.isInactive() || _status.isDialInConnected()) {
                    if (!newStatus.isInactive() && !newStatus.isDialInConnected()) {
                        break;
                    }
                } else if (_status.isDialOutConnected()) {
                    if (!newStatus.isDialOutConnected()) {
                        break;
                    }
                } else if ((newStatus.isDialOutImmediateActive()) != _status.isDialOutImmediateActive()) {
                    break;
                }
            }
            return newStatus;
        }

        protected void finished() {
            try {
                // Returns what construct produced. It is null only when the poll yielded no
                // status, and then the old status is kept.
                NbPPPInterfaceStatus newStatus = (NbPPPInterfaceStatus) get();
                if (newStatus != null) {
                    _status = newStatus;
                    _statusPanel.setStatus(newStatus);
                }
                // Runs even when no new status arrived, so the button text always matches _status.
                updateDialOutButton();
            } catch (InvocationTargetException e) {
                // should never get here really. Hence, who cares...
            } catch (InterruptedException e2) {
                // see above comment...
            }
        }
    }

    /**
     * Pairs a country code with its display name. A null code becomes the None item with an empty
     * id. The codes listed get fixed English names, and any other code gets its Locale display
     * name.
     */
    private static class CountryItem implements Comparable {
        private String _name;
        private String _id;

        public CountryItem(String id) {
            if (id == null) {
                _id = "";
                _name = NLS.getString("generic.none");
            } else if ("AG".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Antigua and Barbuda";
            } else if ("AQ".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Antarctica";
            } else if ("AS".equalsIgnoreCase(id)) {
                _id = id;
                _name = "American Samoa";
            } else if ("CD".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Congo, The Democratic Republic Of The";
            } else if ("CK".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Cook Islands";
            } else if ("FO".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Foroe Islands";
            } else if ("GD".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Grenada";
            } else if ("GG".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Guernsey, C.I.";
            } else if ("GI".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Gibraltar";
            } else if ("GL".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Greenland";
            } else if ("GU".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Guam";
            } else if ("IM".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Isle of Man";
            } else if ("JE".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Jersey, C.I.";
            } else if ("KN".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Saint Kitts and Nevis";
            } else if ("KY".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Cayman Islands";
            } else if ("LC".equalsIgnoreCase(id)) {
                _id = id;
                _name = "SaintLucia";
            } else if ("MO".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Macau";
            } else if ("MV".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Maldives";
            } else if ("MW".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Malawi";
            } else if ("NR".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Nauru";
            } else if ("PS".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Palestine";
            } else if ("SB".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Solomon Islands";
            } else if ("TC".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Turks and Caicos Islands";
            } else if ("VC".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Saint Vincent and The Grenadines";
            } else if ("WS".equalsIgnoreCase(id)) {
                _id = id;
                _name = "Samoa";
            } else {
                _id = id;
                // Uses the default locale's country name, so "DE" shows as "Germany" under an
                // English default locale.
                _name = (new Locale("", id)).getDisplayName();
            }
        }

        public String getId() {
            return _id;
        }

        public String toString() {
            return _name;
        }

        /**
         * The None item, with its empty id, sorts before everything; other items compare by
         * display name, case-sensitively. handleSetRequest creates only one None item, so two
         * empty ids are never compared.
         */
        public int compareTo(Object o) {
            if (this == o) // shouldn't happen.
            {
                return 0;
            }
            CountryItem item = (CountryItem) o;
            if (_id.length() == 0) {
                return -1; // force None to be first in the list...
            }
            if (item._id.length() == 0) {
                return 1;
            }
            return _name.compareTo(item._name);
        }
    }

    // ---------------------------------------------------------------------
    // These are from the MassConfig plugin interface. Mostly PPP's not mass
    // config capable...
    // ---------------------------------------------------------------------

    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
        // Nop. Not supporting mass config.
        return null;
    }

    /**
     * This and the other capability queries below report no support for adding, testing, server
     * assignment or deletion.
     */
    public boolean canAdd() {
        return false;
    }

    public boolean canTest() {
        return false;
    }

    public boolean canBeSetToServer(int tab) {
        return false;
    }

    public boolean canDelete() {
        return false;
    }

    /**
     * Removes all components and nulls the widgets and data. The next handleSetRequest then sees
     * _ppp as null and rebuilds the whole form; _status and the status widgets are simply replaced
     * at that point.
     */
    public void clearData() {
        removeAll();

        _alertDialOut = null;
        _alertHoldTime = null;
        _country = null;
        _debug = null;
        _dialIn = null;
        _dialInSched = null;
        _dialOut = null;
        _dialOutSched = null;
        _exclusiveRoute = null;
        _extraString = null;
        _extraStringLabel = null;
        _hostname = null;
        _initString = null;
        _initStringLabel = null;
        _ipNotify = null;
        _lcpEcho = null;
        _password = null;
        _passwordConfirm = null;
        _phone = null;
        _pin = null;
        _pinConfirm = null;
        _ppp = null;
        _settings = null;
        _statusPanel = null;
        _useDefault = null;
        _user = null;
    }

    public boolean deleteAction(int tab, Object target) {
        return false;
    }

    public void testAction(int tab, Object target) {
    }

    public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }

    public String getDialogTitle() {
        return title;
    }

    /**
     * Points the panel at the given host, so the returned load requester, and later writes, target
     * it. The cast relies on PPPRequester being a MassConfigSetRequester.
     */
    public MassConfigSetRequester getGetRequester(Host h, Object o, int tab) {
        setHost(h);
        return (MassConfigSetRequester) getLoadRequester();
    }

    public int getNumPanels() {
        return 1;
    }

    public JPanel getPanelForTab(int tab) {
        return this;
    }

    public Class getSetRequester(int tab) {
        return PPPWriteRequester.class;
    }

    public ArrayList getTabTitles() {
        return null;
    }

    /**
     * Sets the host first, so the PPPWriteRequester built from the current widgets targets the
     * container's host.
     */
    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
        setHost(data.getHost());
        return (MassConfigWriteRequester) getWriteRequester();
    }

    /**
     * Delegates to verify, so the same dialogs and the connected-host prompt appear in mass config
     * mode.
     */
    public boolean isPanelOk() {
        return verify();
    }

    public void pack() {
    }

    /**
     * Ignores the throwable and the render flag, and treats the requester as a PPP load result.
     */
    public void requestFinished(Requester req, Throwable t, boolean render) {
        handleSetRequest((VariableSetRequester) req);
    }

    public void setIsMassConfig() {
        _isMassConfig = true;
    }

    /**
     * The dialog supplies the active containers that the dial-out button uses in mass config mode.
     */
    public void setMassConfigDialog(MassConfigDialog dialog) {
        _massConfigDialog = dialog;
    }

    public void setNumTargets(int count) {
    }

    public void setPanelEnabled(boolean enabled) {
    }

    public void setSampleHost(Host h) {
        setHost(h);
    }

    public void setToServer(Host[] servers, int httpPort, int httpsPort) {
        /* Not implemented */
    }

    /**
     * Takes the device selection from the dialog and reports setup as complete right away.
     */
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog dialog) {
        dialog.panelSetupComplete(dialog.getSelectedDevices(this, selectedDevices, true, false), true);
    }

    public boolean supportsMassConfig() {
        return false;
    }

    public boolean tabSupportsMassConfig(int tab) {
        return false;
    }

    public boolean supportsServerBot() {
        return false;
    }

    public void setPostOnlyMode(boolean postOnlyMode) {
    }

    /**
     * Fixed key that identifies this panel.
     */
    public String getPanelKey() {
        return "nbc.config.ppp";
    }
}
