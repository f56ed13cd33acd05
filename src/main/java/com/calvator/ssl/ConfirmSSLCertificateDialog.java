/*
 * Modal warning dialog asking whether to accept an SSL certificate for a host. It picks one
 * warning message, offers a button to examine the certificate, and can show two mutually exclusive
 * radio choices: accept always or accept for this session. Callers read the choice through
 * isAcceptAlways and isAcceptSession once the dialog has finished.
 */
package com.calvator.ssl;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ConfirmSSLCertificateDialog extends NBDialog {
    private NBButton _examine;
    private JRadioButton _always;
    private JRadioButton _session;
    private SSLCertificate _cert;

    /**
     * Becomes true only in apply.
     */
    private boolean _saveCert;

    public ConfirmSSLCertificateDialog(String host, SSLCertificate cert) {
        this(host, cert, true);
    }

    public ConfirmSSLCertificateDialog(String host, SSLCertificate cert,
            boolean showAcceptOptions) {

        super(FrameManager.getFocusedFrame(), NLS.tr("ssl.confirm.title"),
                true, 10);

        _cert = cert;
        _examine = new NBButton(NLS.tr("ssl.confirm.examine"));
        _always = new JRadioButton(NLS.tr("ssl.confirm.accept.always"), false);
        // The session option starts selected, so isAcceptSession returns true even when the
        // options are hidden and the user never touched them.
        _session = new JRadioButton(NLS.tr("ssl.confirm.accept.session"), true);

        // The group keeps at most one of the two radio buttons selected.
        ButtonGroup bg = new ButtonGroup();

        bg.add(_always);
        bg.add(_session);

        String msg = NLS.tr("ssl.confirm.msg");
        Date now = new Date();

        // The checks run in priority order and only the first that matches sets the message. For
        // example, a certificate that has expired and also names a different host shows only the
        // expired message. A valid certificate whose common name matches the host keeps the
        // generic message.
        if (now.after(_cert.getExpires())) {
            msg = NLS.tr("ssl.confirm.expired");
        } else if (now.before(_cert.getIssuedOn())) {
            msg = NLS.tr("ssl.confirm.notyetvalid");
        } else if (!host.equals(_cert.getIssuedTo().getCommonName())) {
            msg = NLS.tr("ssl.confirm.hostmismatch", host, _cert.getIssuedTo()
                    .getCommonName());
        }

        JPanel pane = (JPanel) getContentPane();

        pane.setBorder(Borders.DIALOG_BORDER);
        pane.setLayout(new BorderLayout(5, 0));

        JLabel icon = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));

        icon.setVerticalAlignment(SwingConstants.TOP);
        pane.add(icon, BorderLayout.WEST);

        // Rows are message, 4dlu gap, examine button, 4dlu gap, then one row each for the two
        // radio buttons.
        DefaultFormBuilder center = new DefaultFormBuilder(new FormLayout(
                "l:p", "p, 4dlu, p, 4dlu, p, p"));

        center.append(new JLabel(msg));
        // nextLine(2) skips the gap row, so the button lands in the third row.
        center.nextLine(2);
        center.append(_examine);

        // When this is false the last two rows stay empty, and the radio buttons exist without
        // being displayed.
        if (showAcceptOptions) {
            center.nextLine(2);
            center.append(_always);
            center.nextLine();
            center.append(_session);
        }

        pane.add(center.getPanel(), BorderLayout.CENTER);

        pack();
        centerInFrame();

        EventInitializer.addEventListeners(this);
    }

    private void _examine_actionPerformed(ActionEvent ev) {
        // Opens the dialog that SSLPanelBuilder builds for this certificate, with this dialog
        // passed in.
        SSLPanelBuilder.buildCertificateDialog(this, _cert).setVisible(true);
    }

    public void apply() {
        // The flag is set before ok() runs.
        _saveCert = true;
        ok();
    }

    public boolean isAcceptSession() {
        return _session.isSelected();
    }

    public boolean isAcceptAlways() {
        return _always.isSelected();
    }
}
