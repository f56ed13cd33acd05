package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.request.SMSRequester;
import com.calvator.util.NBValidate;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * <code>SMSEmailAddressListPanel</code>
 * Widget which allows the user to add an SMS Address as well as Email Address to a list.
 * If the SMS license is not present, it will treat the inputted address as an email only, otherwise
 * as an SMS/Email address.
 *
 */
public class SMSEmailAddressListPanel extends AddRemoveListPanel {

    /**
     * character definitions
     */
    private static final char COMMA  = ',';
    /**
     * Separators that are replaced when an entered address fails validation.
     */
    private static final char SPACE  = ' ';

    /**
     * flag determining if sms functionality is enabled
     */
    private boolean _smsEnabled = false;

    /**
     * Create new <code>SMSEmailAddressListPanel</code>
     */
    public SMSEmailAddressListPanel() {

        // Hooks up the annotated handlers, including this_actionPerformed for the add button.
        EventInitializer.addEventListeners(this);
    }

    /**
     * Find out if the SMS license has been entered or not
     *
     * @return true if SMS license has been entered, false otherwise
     */
    private boolean hasSMS() {

        boolean result = false;
        // Without an AVAppFrame parent, SMS counts as unlicensed and only plain email is offered.
        Frame parent = GuiUtils.findParentFrame(this);
        if(parent instanceof AVAppFrame) {
            Host host = ((AVAppFrame)parent).getSelectedBotz().getHost();
            SMSRequester sms_req = new SMSRequester(host);
            // Synchronous request to the host; it runs on every add click, so the licence is
            // checked again each time.
            sms_req.run();
            if(sms_req.isSuccess()) {
                if(sms_req.getSMS() != null) result = true;
            }
        }
        return result;
    }

    /**
     * Handles if the add button is selected
     *
     * @param ev <code>ActionEvent</code>
     */
    private void this_actionPerformed(ActionEvent ev) {

        // The mode is re-evaluated per click, so a licence entered while the panel is open takes
        // effect on the next add.
        _smsEnabled = hasSMS();
        if(_smsEnabled) enterSMSEmailAddress();
        else enterEmailAddress();
    }

    /**
     * Prompt and add an email address
     */
    private void enterEmailAddress() {

        String value = null;
        try {
            // A cancelled prompt returns null, and trim() then throws; the catch leaves value null
            // to signal cancel.
            value =
                JOptionPane.showInputDialog(
                    this,
                    NLS.getString("emailAddressList.add.msg"),
                    NLS.getString("emailAddressList.add.title"),
                    JOptionPane.QUESTION_MESSAGE)
                .trim();
        } catch (NullPointerException e) {
            // Cancelled
        }

        if (value != null && value.length() > 0) {
            if (!NBValidate.isValidEmail(value)) {
                int rc =
                    AlertDialog.ask(
                        this,
                        NLS.getString("emailAddressList.badEmail.msg"),
                        NLS.getString("emailAddressList.badEmail.info", value));

                // Cancel, exit
                if (rc != AlertDialog.YES_OPTION)
                    return;

                // Replace commas with spaces and add that instead
                value = value.replace(COMMA, SPACE);
            }
            addAndSelect(value);
        }

    }

    /**
     * Prompt and add an SMS address which is also an email address.
     */
    private void enterSMSEmailAddress() {

        String value = null;
        try {
            value =
                JOptionPane.showInputDialog(
                    this,
                    NLS.getString("smsEmailAddressList.add.msg"),
                    NLS.getString("smsEmailAddressList.add.title"),
                    JOptionPane.QUESTION_MESSAGE)
                .trim();
        } catch (NullPointerException e) {
            // Cancelled
        }

        //user may have cancelled
        if (value != null && value.length() > 0) {
            // Lower-cased before validating so case does not affect the email or SMS check.
            value = value.toLowerCase();
            // Invalid input is added without asking, but with commas replaced by spaces, e.g.
            // "a,b" becomes "a b".
            if (!NBValidate.isValidEmail(value) && !NBValidate.isValidSMS(value)) {
                // replace commas with spaces and add that instead
                value = value.replace(COMMA, SPACE);
            }
            addAndSelect(value);
        }
    }
}
