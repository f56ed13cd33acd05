/*
 * Edits a table of notification targets that is saved as one comma-separated string. The
 * constructor chooses the table panel from the parameter subtype and, for the notifytable subtype
 * only, adds a button that opens the email server configuration dialog. setInitialValue splits and
 * trims the stored string, reset loads the entries into the table, and postReset hands the panel
 * the owning alert action. getValue joins the table contents with commas. verify checks the SMTP
 * settings of the selected botz when email entries are present, and warns if they are not
 * configured.
 */
package com.calvator.plugins.config.alert;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.plugins.config.ConfigEmailDialog;
import com.calvator.request.SMTPRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.EmailAddressTablePanel;
import com.calvator.widgets.EmailLocaleTablePanel;
import com.calvator.widgets.EmailVariableTablePanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.PlainTextEmailAddressTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** Table for editing email "to" addresses
 */
class NotifyTableAlertElement extends AlertElement implements ActionListener
{

    // Member Data
    private String[] _initialValue;
    /**
     * Set in every constructor branch, so later methods use it without a null check, except
     * setEnabled.
     */
    private EmailVariableTablePanel _tablePanel;
    /**
     * Non-null only for the notifytable subtype; verify takes that as the sign that the entries
     * are email addresses needing an SMTP server.
     */
    private NBButton _emailServerButton;
    /**
     * Cleared only for the localelist subtype, whose row is still added to the form but hidden.
     */
    private boolean isVisible = true;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public NotifyTableAlertElement( NbAlertActionClass.Parameter actionClassParm )
    {
        // Both shorter constructors delegate to the full one, passing null for the missing list
        // and action.
        this(actionClassParm, null, null);
    }

    public NotifyTableAlertElement( NbAlertActionClass.Parameter actionClassParm, List list )
    {
        this(actionClassParm, list, null);
    }

    public NotifyTableAlertElement( NbAlertActionClass.Parameter actionClassParm, List list, AlertAction action )
    {
        super( actionClassParm, list, action );

        // Left null when the frame is not an AVAppFrame, and the table panel then gets no host.
        Host host = null;
        AVApp app = (AVApp) AVApp.getInstance();
        NBAppFrame frame = app.getAppFrame();
        if (frame instanceof AVAppFrame) {
            AVBotz botz = ((AVAppFrame) frame).getSelectedBotz();
            host = botz.getHost();
        }

        boolean this_needs_server = false;

        String subtype = actionClassParm.getSubType();
        if ("notifytable".equals(subtype)) {
            _tablePanel = new EmailAddressTablePanel(host);
            this_needs_server = true;
        } else if ("smsnotifytable".equals(subtype)) {
            _tablePanel = new PlainTextEmailAddressTablePanel(host);
        } else if ("localelist".equals(subtype)) {
            _tablePanel = new EmailLocaleTablePanel(host);
            // The locale table still stores and returns its value; it is only kept out of sight.
            isVisible = false;
        } else {
            // Subtype not handled by this element; fall back
            // to the plain email address table.
            _tablePanel = new EmailAddressTablePanel(host);
        }

        if (this_needs_server) {
            _emailServerButton = new NBButton(NLS.getString("config.email.config.title"));
            _emailServerButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ev) {
                    AVAppFrame appframe =
                            ((AVApp) AVApp.getInstance()).getAppFrame();
                    ConfigEmailDialog dialog = new ConfigEmailDialog(appframe, false);
                    dialog.start(appframe.getSelectedBotz());
                    dialog.setVisible(true);
                }
            });
        }
    }

    // -------------------------------------------------------------------------
    // Method Overrides
    // -------------------------------------------------------------------------
    /** 
     * AlertElement.addToPanel
     */
    public void addToPanel(FormPanel formPanel) {
        JLabel label = new JLabel(getLabel());
        // Components are hidden before the row is added, instead of the row being skipped, so the
        // panel stays in the form and getValue still reads it.
        if (!isVisible) {
            _tablePanel.setVisible(false);
            label.setVisible(false);
            if (_emailServerButton != null) {
                _emailServerButton.setVisible(false);
            }
        }
        formPanel.addRow(label, _tablePanel, true, true);
        if (_emailServerButton != null) {
            formPanel.addRow(new JLabel(), _emailServerButton, false, true);
        }
    }

    /** 
     * AlertElement.getValue
     */
    public DataType getValue() {
        return new StringType(_tablePanel.getCommaSeparatedString());
    }

    /**
     * AlertElement.reset
     */
    public void reset() {
        _tablePanel.set(_initialValue);
    }

    /**
     * Gives the table panel the alert action from getAlertAction, separately from the entries
     * loaded by reset.
     */
    public void postReset() {
        _tablePanel.postReset(getAlertAction());
    }

    /**
     * AlertElement.setInitialValue
     */
    public void setInitialValue(NbAlertAction.Parameter actionParm) {
        super.setInitialValue(actionParm);

        String value = null;
        if (actionParm != null) {
            value = actionParm.getSetting().getStringValue();
        } else {
            DataType def = getClassParameter().getDefault();
            value = (def == null ? "" : def.getStringValue());
        }

        // An empty or null value gives zero entries; splitting an empty string would otherwise
        // give one blank entry.
        if (value == null || value.length() == 0) {
            _initialValue = new String[0];
        } else {
            _initialValue = value.split(",");
        }

        for (int i = 0; i < _initialValue.length; i++) {
            _initialValue[i] = _initialValue[i].trim();
        }
    }

    /**
     * AlertElement.setEnabled
     */
    public void setEnabled(boolean enabled) {
        if (_tablePanel != null) {
            _tablePanel.setEnabled(false);
        }
    }

    /**
     * AlertElement.verify
     */
    public boolean verify() {
        boolean result = true;
        // The server check runs only when the table has entries and the server button exists,
        // which means the notifytable subtype. An empty table, or any other subtype, skips the
        // request entirely.
        if (_tablePanel.getList().size() > 0 && _emailServerButton != null) {
            Host host = ((AVApp) AVApp.getInstance()).getAppFrame().getSelectedBotz().getHost();
            SMTPRequester req = new SMTPRequester(host);
            // The request is run here before its result is read; if it does not succeed, no
            // warning is shown.
            req.run();
            if (req.isSuccess() == true) {
                NbSMTPSettings settings = req.getVariable(NbSMTPSettings.class);
                // The warning is advisory: result is never changed, so verify returns true whether
                // or not the warning appears.
                if (settings.isConfigured() == false) {
                    AlertDialog.warn(GuiUtils.getActiveWindow(), NLS.getString("config.email.warn.notconfigured"), NLS.getString("config.email.warn.notconfigured.info"));
                }
            }
        }
        return result;
    }

    /**
     * Show Add Email dialog
     */   
    public void actionPerformed(ActionEvent ev) {
        String value = JOptionPane.showInputDialog(_tablePanel,
                NLS.getString("config.action.sms.msg"),
                NLS.getString("config.action.sms.title"),
                JOptionPane.QUESTION_MESSAGE);

        // Null from a cancelled dialog and empty text are both ignored.
        if (value != null && value.length() > 0) {
            _tablePanel.addAndSelect(value);
        }
    }

    /**
     * AlertElement.getPanel
     */
    public Object getPanel()
    {
	    // Exposes the table panel itself so callers can reach it directly.
	    return this._tablePanel;
    }

}
