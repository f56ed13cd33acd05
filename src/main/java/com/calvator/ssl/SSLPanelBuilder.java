package com.calvator.ssl;

import com.jgoodies.forms.factories.Borders;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextArea;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *
 * This class builds SSL-related panels and dialogs.
 *
 */
public final class SSLPanelBuilder {

   /**
    * Builds and returns a Dialog containing the information
    * in the given X509 certificate.
    *
    * @param owner   Parent Dialog, or null.
    * @param cert    The certificate to show.
    * @return        Un-realized dialog, with content.
    */
   public static NBDialog buildCertificateDialog(Dialog owner,
      SSLCertificate cert) {

      // This is built as a modal dialog. The caller still has to show it.
      NBDialog dialog = new NBDialog(owner, NLS.getString("ssl.cert.title"),
         true, 8);
      JPanel pane = buildCertificatePanel(cert);
      pane.setBorder(Borders.DIALOG_BORDER);
      dialog.setContentPane(pane);
      dialog.pack();
      dialog.centerInFrame();

      return dialog;
   }

   /**
    * Builds and returns a JPanel containing the information of the given
    * X509 certificate.
    *
    * @param cert       The certificate.
    * @return           The JPanel.
    */
   public static JPanel buildCertificatePanel(SSLCertificate cert) {
      FormPanel pane = new FormPanel();

      // Each section is a bold title, then labelled rows, then a 5-pixel spacer before the next
      // section.
      addTitleRow(pane, "ssl.cert.issuedTo");
      addDNToPanel(pane, cert, true);
      pane.addRow(Box.createVerticalStrut(5), true);

      addTitleRow(pane, "ssl.cert.issuedBy");
      addDNToPanel(pane, cert, false);
      pane.addRow(Box.createVerticalStrut(5), true);

      addTitleRow(pane, "ssl.cert.validity");
      addRow(pane, "ssl.cert.issuedOn",
         NBConstants.DATE_TIME_FORMAT.format(cert.getIssuedOn()));
      addRow(pane, "ssl.cert.expires",
         NBConstants.DATE_TIME_FORMAT.format(cert.getExpires()));
      pane.addRow(Box.createVerticalStrut(5), true);

      addTitleRow(pane, "ssl.cert.fingerprints");
      // A fingerprint that could not be computed is shown as an empty label, because getSHA1() and
      // getMD5() may return null.
      addRow(pane, "ssl.cert.sha1", cert.getSHA1());
      addRow(pane, "ssl.cert.md5", cert.getMD5());

      return pane;
   }

   /**
    * Builds and returns a JPanel containing a Cerificate Signing Request.
    *
    * @param csr     The text of the request.
    * @param config  The configuration of the request.
    * @return        JPanel.
    */
   public static JPanel buildCSRPanel(String csr, SSLConfig config) {
      NBTextArea area = new NBTextArea("", 10, 60);
      FormPanel pane = new FormPanel();

      area.setEditable(false);
      area.setFont(new Font("Monospaced", Font.PLAIN, 12));
      area.setText(csr);

      // The request text is read-only and monospaced, so the base64 columns line up for copying.
      // The subject fields are listed below it.
      pane.addRow(new JScrollPane(area), true);
      addRow(pane, "ssl.cert.cn", config.getCommonName());
      addRow(pane, "ssl.cert.o", config.getOrganization());
      addRow(pane, "ssl.cert.ou", config.getOrganizationalUnit());
      addRow(pane, "ssl.cert.l", config.getLocality());
      addRow(pane, "ssl.cert.st", config.getState());
      addRow(pane, "ssl.cert.c", config.getCountry());
      addRow(pane, "ssl.cert.e", config.getEmail());
      
      return pane;
   }

   public static JPanel buildPrivateKeyPanel(String key) {
      NBTextArea area = new NBTextArea("", 16, 60);
      area.setEditable(false);
      area.setFont(new Font("Monospaced", Font.PLAIN, 12));
      area.setText(key);

      JPanel pane = new JPanel(new BorderLayout());
      pane.add(new JScrollPane(area));
      return pane;
   }

   /**
    * The key is looked up in NLS for the row caption. The label argument is the value shown, not a
    * key.
    */
   private static void addRow(FormPanel pane, String key, String label) {
      pane.addRow(NLS.getString(key), new JLabel(label));
   }

   private static void addTitleRow(FormPanel pane, String key) {
      pane.addRow(GuiUtils.createBoldLabel(NLS.getString(key)), true);
   }

   private static void addDNToPanel(FormPanel pane, SSLCertificate cert,
      boolean issuedTo) {

      // For a self-signed certificate, both calls return the same SSLConfig, so the two sections
      // show identical values.
      SSLConfig dn = (issuedTo) ? cert.getIssuedTo() : cert.getIssuedBy();

      addRow(pane, "ssl.cert.cn", dn.getCommonName());
      addRow(pane, "ssl.cert.o", dn.getOrganization());
      addRow(pane, "ssl.cert.ou", dn.getOrganizationalUnit());
      // The serial number belongs to the certificate itself, so it is shown once, under the
      // "issued to" section only.
      if (issuedTo) {
         addRow(pane, "ssl.cert.serial", cert.getSerialNumber());
      }
   }

}
