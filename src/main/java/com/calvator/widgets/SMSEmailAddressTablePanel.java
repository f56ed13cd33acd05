/*
 * Manages a table of email or SMS recipients on top of EmailAddressTablePanel. postReset copies
 * per-recipient locales out of a policy's "locale" element. doAdd prompts for a new address and
 * lowercases it. It warns about text that is neither a valid email nor a valid SMS address, and
 * ignores addresses already in the table, compared case-insensitively. Comma-separated input
 * becomes separate rows. New rows are mirrored into the locale panel's model when that panel is an
 * EmailVariableTablePanel.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.plugins.config.policy.PolicyElement;
import com.calvator.util.NBValidate;

import java.util.StringTokenizer;

/**
 * <p><strong>SMSEmailAddressTablePanel</strong> provides a table for
 * subscribing any number of email recipients that have SMS option to be used.</p>
 *
 */
public class SMSEmailAddressTablePanel extends EmailAddressTablePanel {

    /**
     * Creates new
     * <code>SMSEmailAddressTablePanel</code>
     *
     * @param host IsxcHost that manages model
     * @param title String name of tab
     * @param help String help text
     * @param icon String path to icon
     */
    public SMSEmailAddressTablePanel(Host host, String title, String help, String icon) {
        super(host, title, help, icon);
    }

    /**
     * Creates new
     * <code>SMSEmailAddressTablePanel</code>
     *
     * @param host IsxcHost that manages model
     */
    public SMSEmailAddressTablePanel(Host host) {
        // Supplies the default tab title and help text from NLS, plus the bundled action icon.
        this(
            host,
            NLS.getString("config.action"),
            NLS.getString("config.action.help"),
            "/com/calvator/plugins/config/images/action.png");
    }

    /**
     * Assigns locales to rows by position from the comma-separated locale value. For example, rows
     * a, b, c with value "en,fr" become a/en, b/fr and c with an empty locale.
     */
    @Override
    public void postReset(Object policy) {

        if (policy != null) {
            if (policy instanceof Policy) {

                PolicyElement[] elements = ((Policy) policy).getElements();
                if (getModel() != null) {
                    Object[] o = getModel().toArray();
                    for (int i = 0; i < elements.length; i++) {
                        // Only elements whose class parameter id is "locale" are used, and that
                        // element's panel is recorded as the locale panel.
                        if (elements[i].getClassParameter().getId().equals("locale")) {
                            setLocalePanel(elements[i].getPanel());
                            String value = elements[i].getValue().getStringValue();
                            // StringTokenizer skips empty tokens, so "en,,fr" gives only "en" and
                            // "fr", which shifts later locales onto earlier rows.
                            StringTokenizer st = new StringTokenizer(value, ",");

                            if (o != null && o.length > 0) {
                                // Rows are rebuilt only when the model holds Address objects,
                                // judged by the first entry.
                                if (o[0] instanceof Address) {
                                    for (int j = 0; j < o.length; j++) {

                                        Address address = (Address) o[j];
                                        String token = "";
                                        if (st.hasMoreTokens()) {
                                            token = st.nextToken();
                                        }
                                        // Each row is replaced by a new Address that keeps the
                                        // address text and takes the paired token as its locale.
                                        getModel().set(j, new Address(address.getAddress(), token));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void doAdd() {

        // The add dialog offers the locales returned by getLocales().
        AddAddressDialog dialog =
            new AddAddressDialog(
                GuiUtils.findParentDialog(this),
                getLocales(),
                NLS.getString("smsEmailAddressList.add.title"),
                NLS.getString("smsEmailAddressList.add.msg"));
        dialog.setVisible(true);
        if (dialog.isOk()) {

            Address address = dialog.getAddress();
            String emailAddress = address.getAddress();
            emailAddress = emailAddress.toLowerCase();
            // An empty entry, or text that is neither a valid email nor a valid SMS address,
            // triggers a warning; answering yes keeps it, any other answer abandons the add.
            if ((!NBValidate.isValidEmail(emailAddress) && !NBValidate.isValidSMS(emailAddress))
                    || emailAddress.length() == 0) {
                int rc =
                    AlertDialog.ask(
                        this,
                        NLS.getString("smsEmailAddressList.badSmsEmail.msg"),
                        NLS.getString("smsEmailAddressList.badSmsEmail.info", emailAddress));
                // Cancel, exit
                if (rc != AlertDialog.YES_OPTION)
                    return;
                address.setAddress(emailAddress);
            }
            address.setAddress(emailAddress);

            Object[] o = getModel().toArray();
            boolean found = false;
            // The whole entered string is compared case-insensitively with existing rows, and a
            // match means nothing is added and no message is shown.
            for (int i = 0; i < o.length; i++) {
                Address item = (Address) o[i];
                if (address.getAddress().equalsIgnoreCase(item.getAddress())) {
                    found = true;
                    break;
                }
            }

            //check if the inputted address has more than one address after a ","
            //we want to insert each one as a separate element in the model
            if (!found) {

                String tmpaddress = address.getAddress();
                String tmplocale = address.getLocale();
                if (tmpaddress != null && tmpaddress.indexOf(",") != -1) {
                    StringTokenizer st = new StringTokenizer(tmpaddress, ",");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        Address splitaddress = new Address(token, tmplocale);
                        getModel().add(splitaddress);
                        // Adding the same Address objects to the locale panel's model keeps that
                        // table in step with this one.
                        if (getLocalePanel() instanceof EmailVariableTablePanel) {
                            EmailVariableTablePanel localePanel =
                                (EmailVariableTablePanel) getLocalePanel();
                            localePanel.getModel().add(splitaddress);
                        }
                    }
                } else {
                    getModel().add(address);
                    if (getLocalePanel() instanceof EmailVariableTablePanel) {
                        EmailVariableTablePanel localePanel =
                            (EmailVariableTablePanel) getLocalePanel();
                        localePanel.getModel().add(address);
                    }
                }
            }
        }
    }
}
