/*
 * Shows the certificates held by the SSL store in a table and lets the user add, remove and view
 * them. The constructor fills the table through loadCerts, which also records each certificate's
 * store alias in certAliases; the add and remove handlers update the store first and then keep the
 * table model and that map in step. Table selection events from nbTableEvent turn the Remove and
 * View buttons on and off, and an open event runs the View handler.
 */
package com.calvator.ssl;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.calvator.gui.nbc.serveradmin.InstallCertPage;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class KeyStoreDialog extends NBDialog implements NBTable.Listener {

    private NBButton addButton;
    private NBButton removeButton;
    private NBButton viewButton;
    private NBTable certTable;
    private CertificateTableModel certTableModel;
    /**
     * Maps each certificate in the table to the store alias it was loaded or added under, so
     * removal can find the alias from the selected row.
     */
    private Map<SSLCertificate, String> certAliases;

    public KeyStoreDialog(Frame owner) {
        super(owner, NLS.tr("nbc.ssl.cert.title"), true, 8);

        ((Frame) getOwner())
                .setIconImage(ImageMgr.getImage(
                        "/com/calvator/gui/images/nbc_icon.gif").getImage());
        getContentPane().setLayout(new BorderLayout(5, 5));

        // This must be created before loadCerts runs below, because loadCerts fills it.
        certAliases = new HashMap<SSLCertificate, String>();

        // create buttons
        addButton = new NBButton(NLS.tr("nbc.ssl.cert.add"));
        removeButton = new NBButton(NLS.tr("nbc.ssl.cert.remove"));
        viewButton = new NBButton(NLS.tr("nbc.ssl.cert.view"));

        // No row is selected yet, so both buttons start disabled until nbTableEvent reports a
        // selection.
        removeButton.setEnabled(false);
        viewButton.setEnabled(false);

        // heading
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

        JLabel label = new JLabel(NLS.tr("nbc.ssl.cert.local"), ImageMgr
                .getImage("/com/calvator/plugins/config/images/ssl.png"),
                SwingConstants.CENTER);

        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(label);
        topPanel.add(Box.createHorizontalGlue());
        getContentPane().add(topPanel, BorderLayout.NORTH);

        // create cert table
        JPanel tablePanel = new JPanel();
        certTableModel = loadCerts();
        certTable = new NBTable(certTableModel);

        certTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each sample string sets the preferred width of one of the four columns.
        certTable.setColumnPreferredWidthsByString(new String[] {
                "XXXXXXXXXXXXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXXXX",
                "XXX 99, 9999 X", "XXX 99, 9999 X"});

        tablePanel.add(new JScrollPane(certTable));
        getContentPane().add(tablePanel, BorderLayout.CENTER);

        // right panel
        ButtonStackBuilder builder = new ButtonStackBuilder();

        builder.addGridded(addButton);
        builder.addGridded(removeButton);
        builder.addRelatedGap();
        builder.addGridded(viewButton);
        getContentPane().add(builder.getPanel(), BorderLayout.EAST);

        // Listeners are added only after the table and buttons exist, and pack comes after all
        // components are added so the dialog is sized to fit them.
        EventInitializer.addEventListeners(this);
        certTable.addNBTableListener(this);
        pack();
        centerInFrame();
    }

    /**
     * Uses the currently selected row. It also runs with a null event on a table open event, and
     * the event argument is never read.
     */
    private void viewButton_actionPerformed(ActionEvent ev) {
        NBDialog dialog = SSLPanelBuilder.buildCertificateDialog(this,
                (SSLCertificate) certTableModel.get(certTable.getSelectedRow()));

        dialog.setVisible(true);
    }

    /**
     * The add dialog is modal, so setVisible blocks until it closes. A cancel leaves the store and
     * the table untouched.
     */
    private void addButton_actionPerformed(ActionEvent ev) {
        AddCertDialog dialog = new AddCertDialog((Frame) getOwner());
        dialog.setVisible(true);
        if (!dialog.isOk())
            return;

        String certStr = dialog.getText();

        try {
            SSLCertificate cert = new SSLCertificate(certStr);
            // The alias is the common name from the certificate's issued-to name.
            String alias = cert.getIssuedTo().getCommonName();

            // The store is updated before the table. If parsing or adding throws, the table and
            // the alias map stay as they were and an error alert is shown.
            SSL.add(alias, cert, true);

            // update the table
            certTableModel.add(cert);
            certAliases.put(cert, alias);

            AlertDialog.info(getOwner(), NLS.tr("nbc.ssl.cert.installed"));
        } catch (SSLException e) {
            AlertDialog.error(getOwner(), NLS.tr("nbc.ssl.cert.invalid"), e
                    .getLocalizedMessage());
        }
    }

    private void removeButton_actionPerformed(ActionEvent ev) {

        // Does nothing when no row is selected, which is reported as -1.
        if (certTable.getSelectedRow() != -1) {
            int rc = AlertDialog.remove(this, NLS
                    .getString("nbc.ssl.cert.removeVerify"));
            if (rc == AlertDialog.YES_OPTION) {

                try {
                    SSLCertificate cert = (SSLCertificate) certTableModel
                            .get(certTable.getSelectedRow());

                    // The alias comes from the map filled at load or add time. Only after the
                    // store removal succeeds are the table row and the map entry dropped.
                    SSL.remove(certAliases.get(cert));

                    // update the table
                    certTableModel.remove(cert);
                    certAliases.remove(cert);
                } catch (SSLException e) {
                    // On failure the row stays, and nothing is shown to the user beyond the
                    // printed stack trace.
                    e.printStackTrace();
                }
            }
        }
    }

    public void nbTableEvent(NBTable.Event ev) {
        int type = ev.getType();

        // 1 = row selected, 2 = selection cleared, 3 = row activated
        if (type == NBTable.Event.SELECT) {
            removeButton.setEnabled(true);
            viewButton.setEnabled(true);
        } else if (type == NBTable.Event.NOSELECT) {
            removeButton.setEnabled(false);
            viewButton.setEnabled(false);
        } else if (type == NBTable.Event.OPEN) {
            viewButton_actionPerformed(null);
        }
    }

    private CertificateTableModel loadCerts() {
        CertificateTableModel tableModel = new CertificateTableModel();

        try {
            // An SSLException from list, get or parsing ends the loop early. Certificates added
            // before the failure stay in the returned model and in certAliases.
            List<String> aliases = SSL.list(true);

            for (String alias : aliases) {
                SSLCertificate cert = new SSLCertificate(SSL.get(alias));

                tableModel.add(cert);
                certAliases.put(cert, alias);
            }
        } catch (SSLException e) {
            e.printStackTrace();
        }

        return tableModel;
    }

    /**
     * Modal input dialog that wraps an editable InstallCertPage. The caller reads isOk and then
     * getText after it closes.
     */
    private class AddCertDialog extends NBDialog {

        private InstallCertPage certPage;

        public AddCertDialog(Frame owner) {
            super(owner, NLS.tr("nbc.ssl.cert.title"), true, 10);

            ((Frame) getOwner()).setIconImage(ImageMgr.getImage(
                    "/com/calvator/gui/images/nbc_icon.gif").getImage());
            getContentPane().setLayout(new BorderLayout(5, 5));

            certPage = new InstallCertPage(true);
            certPage.setEditable(true);
            getContentPane().add(certPage);

            pack();
            centerInFrame();
        }

        /**
         * Returns whatever text is in the page, with no validation. Parsing happens in the caller,
         * where an SSLException reports invalid input.
         */
        public String getText() {
            return certPage.getText();
        }
    }
}
