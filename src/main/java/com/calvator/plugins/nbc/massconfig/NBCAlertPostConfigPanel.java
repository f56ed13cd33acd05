/*
 * Swing form for a mass-configuration alert action that posts alerts to one or more remote servers
 * over HTTP or HTTPS. The constructors build the rows and may place a server through setToServer,
 * and setupPanel fills them from an existing action or, without one, from the first stored server.
 * getAction reads the form back into a new NbAlertAction, carries over the class parameters,
 * rebuilds the url_N, url_uid_N and url_passwd_N entries for every server and wraps the result in
 * an AlertAction. The value -2 in _httpPort and _httpsPort means no explicit ports were given,
 * which changes how setToServer and the SSL toggle pick the shown port.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.IPAddress;
import com.calvator.parser.Severity;
import com.calvator.model.devices.BotPostType;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.plugins.config.alert.AlertElement;
import com.calvator.plugins.config.alert.AlertElementFactory;
import com.calvator.util.NBUtils;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class NBCAlertPostConfigPanel
    extends MassConfigActionConfigPanel
{
    /**
     * Tell how many target devices support an optional feature; the audio and picture-signature
     * rows are added only for ALL or SOME, and SOME switches to the "if supported" label.
     */
    public static final int SUPPORTED_BY_NONE = 0;
    public static final int SUPPORTED_BY_ALL = 1;
    public static final int SUPPORTED_BY_SOME = 2;

    private NbAlertActionClass _actionClass;
    private NBTextField _actionLabel;
    private NBSpinner _maxPics;
    private NBHostIPField _serverField;
    private PortTextField _portField;
    private JCheckBox _includeAudio;
    private JCheckBox _includePicSigs;
    private JCheckBox _includeMaps;
    private JLabel _includeAudioLabel;
    private JLabel _includePicSigsLabel;
    private JLabel _includeMapsLabel;
    private JCheckBox _useSSL;
    private JLabel _useSSLLabel;
    /**
     * Servers the action posts to; set by setToServer or rebuilt from the original action's url_N
     * parameters in getAction, which also overwrites element 0 from the form when servers are
     * already known.
     */
    private Host[] _servers;
    /**
     * Explicit ports stored by setToServer; while both are -2 the SSL toggle leaves the port field
     * alone.
     */
    private int _httpPort;
    private int _httpsPort;
    /**
     * Action the panel was filled from; null when the panel was set up through createContents,
     * which gives default values.
     */
    private NbAlertAction _origAction;
    /**
     * Created once in setupPanel from the class parameter named secopt and added to the form;
     * getAction reuses this same element, so the choice made on the form is carried into every
     * built action.
     */
    private AlertElement _secOptions;
    private List _alertParms;
    private FormPanel _form;
    private JLabel _raptorSSLInstruct;
    private int _incAudio;
    private int _incPicSigs;


    /**
     * Builds the panel without a server and then fills it from the given action, so host and port
     * come from the action's url parameters.
     */
    public NBCAlertPostConfigPanel(NbAlertActionClass actionClass, List parms, NbAlertAction action, int incAudio, int incPicSigs) {
        this(null, incAudio, incPicSigs);
        setupPanel(actionClass, parms, action);
    }

    public NBCAlertPostConfigPanel(Host[] serverHost, int incAudio, int incPicSigs) {
        super(new BorderLayout(5, 5));
        _incAudio = incAudio;
        _incPicSigs = incPicSigs;
        _form = new FormPanel();
        _maxPics = new NBSpinner(10, 0, Integer.MAX_VALUE, 1);
        _actionLabel = new NBTextField(20);
        _serverField = new NBHostIPField();
        _portField = new PortTextField();
        _useSSLLabel = new JLabel(NLS.getString("nbc.server.ssl"));
        _useSSL = new JCheckBox();
        // Stays disabled until setToServer finds that SSL is available.
        _useSSL.setEnabled(false);
        _raptorSSLInstruct = new JLabel(
            "<html>" +
            GuiUtils.breakIntoHtmlLines(NLS.getString("plugin.massconfig.raptorSSLInstruct"), 80) +
            "</html>");

        // Audio defaults to on and picture signatures to off; setupPanel overwrites both when an
        // action is given.
        _includeAudio = new JCheckBox("", true);
        if (_incAudio == SUPPORTED_BY_SOME) {
            _includeAudioLabel = new JLabel(NLS.getString("config.action.sound.ifsupported"));
        } else {
            _includeAudioLabel = new JLabel(NLS.getString("config.action.sound"));
        }

        _includePicSigs = new JCheckBox("", false);
        if (_incPicSigs == SUPPORTED_BY_SOME) {
            _includePicSigsLabel = new JLabel(NLS.getString("config.action.picsigs.ifsupported"));
        } else {
            _includePicSigsLabel = new JLabel(NLS.getString("config.action.picsigs"));
        }

        _includeMaps = new JCheckBox("", false);
        _includeMapsLabel = new JLabel(NLS.getString("config.action.maps.ifsupported"));

        _form.addRow(NLS.getString("config.action.name"), _actionLabel);
        _form.addRow(new JLabel("<html>" + NLS.getString("plugin.massconfig.nbcPostMaxPics") + "</html>"), _maxPics, false);
        if (_incAudio == SUPPORTED_BY_ALL || _incAudio == SUPPORTED_BY_SOME) {
            _form.addRow(_includeAudio, _includeAudioLabel, true);
        }
        if (_incPicSigs == SUPPORTED_BY_ALL || _incPicSigs == SUPPORTED_BY_SOME) {
            _form.addRow(_includePicSigs, _includePicSigsLabel, true);
        }
        _form.addRow(_includeMaps, _includeMapsLabel, true);
        _form.addSeparator(NLS.getString("plugin.massconfig.nbcPostComm"));
        _form.addRow(NLS.getString("plugin.massconfig.nbcPostHost"), _serverField);
        _form.addRow(NLS.getString("generic.port"), _portField);
        _form.addRow(_useSSL, _useSSLLabel, true);

        add(_form, BorderLayout.CENTER);
        // Starting both ports at -2 makes the setToServer call below take its SSL-from-host branch
        // and show the host's own port.
        _httpPort = -2;
        _httpsPort = -2;
        if (serverHost != null) {
            setToServer(serverHost, _httpPort, _httpsPort);
        }
        EventInitializer.addEventListeners(this);
    }


    /**
     * Swaps the port shown when SSL is toggled; this only gives real ports after setToServer has
     * stored explicit ones, otherwise the shown port is kept.
     */
    private void _useSSL_actionPerformed(ActionEvent e) {
        int port = _useSSL.isSelected()? _httpsPort : _httpPort;
        if (port != -2) {
            _portField.setPort(port);
        }
    }


    /**
     * Shows the first server's host name, or its IP address when the name is null or empty, and
     * takes SSL from that host, or from httpsPort > 0 when no server is given.
     */
    public void setToServer(Host[] server, int httpPort, int httpsPort) {
        boolean hasSSL = false;
        if (server != null) {
            _servers = server;
            if (_servers[0].getHostName() != null && _servers[0].getHostName().length() > 0) {
                _serverField.setHostAddress(_servers[0].getHostName());
            } else {
                _serverField.setHostAddress(_servers[0].getIpAddress().toString());
            }
            hasSSL = _servers[0].isSSL();
        } else {
            hasSSL = httpsPort > 0;
        }
        // With both ports at -2 the checkbox is enabled only when SSL is on, so SSL can be
        // switched off but not on; the port is read from _servers[0], which must already be set.
        if (httpPort == -2 && httpsPort == -2) {    // use ssl oriented checkbox
            _useSSL.setSelected(hasSSL);
            _useSSL.setEnabled(hasSSL);
            if (_secOptions != null)
                _secOptions.setEnabled(hasSSL);
            _portField.setPort(_servers[0].getPort());
        } else {
            _httpPort = httpPort;
            _httpsPort = httpsPort;
            // The toggle is usable only when both protocols have a positive port, while the
            // security options follow HTTPS availability alone.
            _useSSL.setEnabled(httpPort > 0 && httpsPort > 0);
            if (_secOptions != null)
                _secOptions.setEnabled(httpsPort > 0);
            if (server != null) {
                // Example: a non-SSL host with httpPort 0 and httpsPort 443 selects SSL and, since
                // httpPort is not positive, shows 443; the same host with 80 and 443 leaves SSL
                // off and shows 80.
                _useSSL.setSelected(hasSSL && httpsPort > 0 || (httpPort == 0 && httpsPort > 0));
                _portField.setPort(hasSSL? _httpsPort : _httpPort > 0? _httpPort : _httpsPort);
            }
        }
    }


    /**
     * Checks the built action first, then the host, a non-blank port and its validity; building
     * the action also updates _servers, so calling verify changes panel state.
     */
    public boolean verify() {
        boolean verified = getAction().verify();
        if (verified) {
            verified = _serverField.isValidHostAddress() &&
                       _portField.getText().trim().length() > 0 &&
                       _portField.isValidPort();
        }
        return verified;
    }

    /**
     * Refills every field from the original action and parameters, discarding edits; does nothing
     * unless class, parameters and action are all non-null.
     */
    public void reset() {
        if (_actionClass != null && _origAction != null && _alertParms != null) {
            setupPanel(_actionClass, _alertParms, _origAction);
        }
    }

    public AlertAction getAction() {
        // Starts from the class and the original action; label, schedule and the settings below
        // are then written over it.
        NbAlertAction action = new NbAlertAction(_actionClass, _origAction);
        action.setLabel(_actionLabel.getText());

        action.setSchedule("0 0 0 0 0 0 0");
        NbAlertActionClass.Parameter classParm = null;
        NbAlertAction.Parameter actionParm = null;
        AlertElement element;
        // One element per class parameter: secopt takes the shared form element, and every other
        // parameter gets a new element seeded with the original action's value when there is one.
        AlertElement[] _elements = new AlertElement[_actionClass.getParameterSize()];
        for (int i=0; i<_actionClass.getParameterSize(); i++) {
            classParm = _actionClass.getParameter(i);
            if (!classParm.getId().equals("secopt")) {
                _elements[i] = AlertElementFactory.create(classParm, _alertParms);
                if (_origAction != null) {
                    actionParm = _origAction.getParameter(classParm.getId());
                    _elements[i].setInitialValue(actionParm);
                }
            } else {
                _elements[i] = _secOptions;
            }
        }

        for (int i=0; i<_elements.length; i++) {
            element = _elements[i];
            DataType data = element.getValue();
            // url_ parameters are skipped because the server loop below writes them again for the
            // current servers; elements with no value are left out.
            if (data != null && !element.getClassParameter().getId().startsWith("url_")) {
                action.addParameter(_actionClass.getParameterSize(),
                                    element.getParameterFieldId(),
                                    element.getClassParameter().getId(),
                                    data);
            }
        }

        // One random user id and password are generated per call and shared by every server's
        // url_uid_N and url_passwd_N entries.
        StringType userid = new StringType(NBUtils.generateRandomUserid());
        PasswordType password = new PasswordType(NBUtils.generateRandomPassword());
        // Without servers, rebuild them from url_0, url_1 and so on in the original action,
        // stopping at the first missing or null url or once the count reaches the original
        // action's parameter size.
        if (_servers == null) {
            // set previous server url's
            int cnt = 0;
            boolean foundEmpty = false;
            ArrayList serversFound = new ArrayList();
            while (true) {
                NbAlertAction.Parameter parm = _origAction.getParameter("url_" + cnt);
                if (parm == null) {
                    foundEmpty = true;
                } else {
                    StringType url = (StringType)parm.getSetting();
                    if (url == null) {
                        foundEmpty = true;
                    } else {
                        String urlString = url.getStringValue();
                        try {
                            URL tempUrl = new URL(urlString);
                            boolean doSSL = tempUrl.getProtocol().equalsIgnoreCase("https");
                            String serverName = tempUrl.getHost();
                            // Each rebuilt host takes its name, port and SSL flag from its own url.
                            Host newHost = new HostImpl(IPAddress.getDefaultLocalHost(), serverName, tempUrl.getPort(), doSSL, true);
                            serversFound.add(newHost);
                        } catch (java.net.MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // Counted even when parsing failed, so a malformed url_1 does not stop
                        // url_2 from being read.
                        cnt++;
                        if (cnt < _origAction.getParameterSize() && !foundEmpty) {
                            continue;
                        }
                    }
                }
                // Servers are replaced only if at least one url parsed; otherwise _servers stays
                // null.
                if (serversFound.size() > 0) {
                    _servers = new Host[serversFound.size()];
                    _servers = (Host[])serversFound.toArray(_servers);
                }
                break;
            }
        } else {
            // With known servers only the first is replaced, using the form's host text, port and
            // SSL choice; any others keep their stored values.
            _servers[0] = new HostImpl(IPAddress.getDefaultLocalHost(), _serverField.getText().trim(), _portField.getPort(), _useSSL.isSelected(), true);
        }

        action.setRemoteServers(_servers);

        // Each url is built with the checkbox's SSL setting and the host's flag is then restored,
        // so stored hosts keep their own SSL state while every url uses the chosen scheme; each
        // server must be a HostImpl for these casts.
        for (int cnt=0; cnt<_servers.length; cnt++) {
            Host thisServer = _servers[cnt];
            boolean doSSL = _useSSL.isSelected();
            boolean oldSSL = thisServer.isSSL();
            ((HostImpl)thisServer).setSSL(doSSL);
            StringType url = new StringType(thisServer.createURLAsString(BotPostType.ALERT.getUrlFile()));
            ((HostImpl)thisServer).setSSL(oldSSL);
            action.addParameter(0, null, "url_" + cnt, url);
            action.addParameter(0, null, "url_uid_" + cnt, userid);
            action.addParameter(0, null, "url_passwd_" + cnt, password);
        }

        action.setMaximumPictureCount(_maxPics.getIntValue());
        action.setIncludeGraph(false);
        // Sound is set only when some devices support it; otherwise the action keeps the value it
        // started with.
        if (_incAudio == SUPPORTED_BY_ALL || _incAudio == SUPPORTED_BY_SOME) {
            action.setIncludeSound(_includeAudio.isSelected());
        }

        if (_incPicSigs == SUPPORTED_BY_ALL || _incPicSigs == SUPPORTED_BY_SOME) {
            // Updates an existing incpicsig parameter in place or adds one, so the setting is
            // never added twice.
            NbAlertAction.Parameter parm = action.getParameter("incpicsig");
            if (parm == null) {
                action.addParameter(0, null, "incpicsig", BoolType.valueOf(_includePicSigs.isSelected()));
            } else {
                parm.setSetting(BoolType.valueOf(_includePicSigs.isSelected()));
            }
        }

        action.setIncludeMaps(_includeMaps.isSelected());

        // Fixed settings for posted alerts: kept out of the default schedule, sent for all
        // severities and persistent.
        action.putInDefaultSchedule(false);
        action.setSeverityList(Severity.ALL_SEVERITIES);
        action.setPersistent(true);

        AlertAction retval = new AlertAction(_actionClass, _alertParms, action);
        // Called for its effect; the returned component is not used here.
        retval.getComponent();

        return retval;
    }


    /**
     * Stores the class, parameters and action that getAction and reset depend on, then fills every
     * field; it runs from construction or createContents and again on each reset.
     */
    private void setupPanel(NbAlertActionClass actionClass, List parms, NbAlertAction action) {
        _actionClass = actionClass;
        _origAction = action;
        _alertParms = parms;
        NbAlertActionClass.Parameter classParm = null;
        for (int i = 0; i < actionClass.getParameterSize(); i++) {
            classParm = actionClass.getParameter(i);
            if (classParm.getId().equals("secopt")) {
                String curLabel = classParm.getLabel();
                int firstParen = curLabel.indexOf('(');
                // Cuts the secopt label at its first parenthesis, so "Name (note)" becomes "Name
                // "; a parenthesis at index 0 or none leaves it as is. The change is made on the
                // class parameter itself, so later calls see the trimmed label.
                if (firstParen > 0) {
                    classParm.setLabel(curLabel.substring(0, firstParen));
                }
                break;
            }
        }        
        NbAlertActionClass.Parameter actionParm = null;
        for (int cnt = 0; cnt < actionClass.getParameterSize(); cnt++) {
            actionParm = actionClass.getParameter(cnt);
            if (actionParm.getId().equals("secopt")) {
                break;
            }
        }
        // Both loops end on the last parameter when there is no "secopt", so this check still
        // passes on the first call whenever the class has any parameter.
        if (_secOptions == null && classParm != null && actionParm != null) {
            // Built and added to the form only while _secOptions is null, so reset does not add a
            // second copy.
            _secOptions = AlertElementFactory.create(classParm, parms);
            _secOptions.addToPanel(_form);
        }     
        if (_incAudio == SUPPORTED_BY_ALL || _incAudio == SUPPORTED_BY_SOME) {
            // A new action defaults to sound on, an existing one shows its own flag; rows hidden
            // in the else branch stay hidden on later calls.
            boolean includeAudio = (action == null) ? true : action.isIncludeSound();
            _includeAudio.setSelected(includeAudio);
        } else {
            _includeAudio.setVisible(false);
            _includeAudioLabel.setVisible(false);
        }
        // Hidden only for SUPPORTED_BY_NONE, when the row was never added; the hidden state also
        // stops the incpicsig value below from ticking the box.
        if (_incPicSigs == SUPPORTED_BY_NONE) {
            _includePicSigs.setVisible(false);
            _includePicSigsLabel.setVisible(false);
        }
        boolean includeMap = (action == null) ? false : action.isIncludeMaps();
        _includeMaps.setSelected(includeMap);
        // Cleared first so that an action without an incpicsig parameter shows it off.
        _includePicSigs.setSelected(false);
        if (action != null) {
            _maxPics.setIntValue(action.getMaximumPictureCount());

            NbAlertAction.Parameter actualParm = null;
            for (int cnt = 0; cnt < action.getParameterSize(); cnt++) {
                actualParm = action.getParameter(cnt);
                if (actualParm.getId().equals("secopt")) {
                    _secOptions.setInitialValue(actualParm);
                } else if (actualParm.getId().equals("incpicsig")) {
                    BoolType bool = (BoolType)actualParm.getSetting();
                    // Applied only while the box is visible, that is unless support is
                    // SUPPORTED_BY_NONE.
                    if (_includePicSigs.isVisible()) {
                        _includePicSigs.setSelected(bool.getValue());
                    }
                }
            }            
            _actionLabel.setText(action.getLabel());

            // fall back to the second url when the first one is empty
            String curUrl = getAlertActionParameter(action, "url_0");
            if (curUrl == null || curUrl.length() == 0) {
                curUrl = getAlertActionParameter(action, "url_1");
            }
            if (curUrl != null && curUrl.length() > 0) {
                try {
                    URL url = new URL(curUrl);
                    String host = url.getHost();
                    _serverField.setHostAddress(host);
                    // URL.getPort gives -1 when the url names no port, and that value is passed on
                    // unchanged.
                    _portField.setPort(url.getPort());
                    // Any scheme other than http, such as https, turns SSL on and enables the
                    // security options.
                    if (url.getProtocol().equalsIgnoreCase("http")){
                        if (_secOptions != null)
                            _secOptions.setEnabled(false);
                        _useSSL.setSelected(false);
                    } else {
                        _useSSL.setSelected(true);
                        if (_secOptions != null)
                            _secOptions.setEnabled(true);
                    }
                } catch (MalformedURLException e) {
                    //url is broken for some reason
                }
            } // else just do default from setToServer()
        } else if (_servers != null && _servers.length > 0) { // make up action to show based on location of the server
            // Without an action, SSL follows the first server and the label becomes the legacy
            // alert post name; the checkbox's enabled state stays as setToServer left it.
            Host aServer = _servers[0];
            if (aServer.isSSL()) {
                if (_secOptions != null)
                    _secOptions.setEnabled(true);
                _useSSL.setSelected(true);
            } else {
                if (_secOptions != null)
                    _secOptions.setEnabled(false);
                _useSSL.setSelected(false);
            }
            _actionLabel.setText(NLS.getString("massconfig.legacyAlertPostLabel"));
            _portField.setPort(aServer.getPort());
        }

        // Adds the spacer and SSL note only on the first call, so reset() does not repeat them.
        if (_raptorSSLInstruct.getParent() == null) {
            _form.addRow(10);
            _form.addRow(_raptorSSLInstruct, true);
        }
    }



    /**
     * Returns the parameter's value as a string, or null when the parameter or its setting is
     * missing.
     */
    private String getAlertActionParameter(NbAlertAction action, String name) {
        NbAlertAction.Parameter parm = action.getParameter(name);
        if (parm != null) {
            DataType data = parm.getSetting();
            if (data != null) {
                return data.getStringValue();
            }
        }
        return null;
    }


    /**
     * Fills the panel with no action, so defaults apply and host and port come only from servers
     * given earlier through setToServer.
     */
    @Override
    public void createContents(NbAlertActionClass alertClass, List alertParms) {
        setupPanel(alertClass, alertParms, null); 
    }


}
