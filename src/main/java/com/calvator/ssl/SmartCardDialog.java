/*
 * Answers password callbacks for the smart card key store with a modal PIN dialog; a cancelled
 * dialog ends the load with an IOException.
 */
package com.calvator.ssl;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks the user for the PIN of the smart card whose key store holds the client certificate.
 */
public class SmartCardDialog implements CallbackHandler {

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Each callback gets its own dialog, in array order.
        for (Callback callback : callbacks) {
            // A callback that is not a PasswordCallback stops handling; callbacks before it keep
            // the PINs already set.
            if (!(callback instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            PasswordCallback pc = (PasswordCallback) callback;
            JPasswordField field = new JPasswordField(16);
            int rc = JOptionPane.showConfirmDialog(GuiUtils.getActiveWindow(),
                new Object[] {pc.getPrompt(), field}, NLS.tr("nbc.ssl.smartCard.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel and closing the dialog both differ from OK_OPTION, so either aborts instead
            // of passing an empty PIN.
            if (rc != JOptionPane.OK_OPTION) {
                throw new IOException(NLS.tr("nbc.ssl.smartCard.cancelled"));
            }
            // The PIN is handed over as a char array, never as a String.
            pc.setPassword(field.getPassword());
        }
    }
}
