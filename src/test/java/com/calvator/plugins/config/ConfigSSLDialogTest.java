/*
 * Drives ConfigSSLDialog the way mass config does. loaded() gives it an SSLRequester whose
 * readings hold an installed certificate, and write() asks it for the SSLWriteRequester for one
 * target. Controls are found by walking the Swing tree, so the tests depend on the order of the
 * radio buttons and the InstallCertPage instances. Radio 1 is expected to be selected after a
 * certificate is loaded, radio 0 chooses self-signed, and page 1 takes the key text.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.nbc.serveradmin.InstallCertPage;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.variable.NbCertificate;
import com.calvator.request.SSLRequester;
import com.calvator.request.SSLWriteRequester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** The SSL panel as mass config drives it: loaded from one appliance, then a write built per target. */
class ConfigSSLDialogTest {
    /**
     * A PEM certificate given as the string value of the installed certificate. The tests only
     * compare it as text.
     */
    private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
        + "MIIBvjCCASegAwIBAgIIAcEZMuOGj7owDQYJKoZIhvcNAQELBQAwDzENMAsGA1UE\n"
        + "AxMEdGVzdDAgFw0yNjEyMTIxMzEzMDRaGA8yMTI2MTExODEzMTMwNFowDzENMAsG\n"
        + "A1UEAxMEdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAsDUT/FreSGwk\n"
        + "lma9vyLBNs3z3nIzYDqgIy2x3c7ZNJcYi8OnhK3YJX78pBSsa4u8LjEZoFnxMMe9\n"
        + "xfDYge6pUQvCTih5ucYU1uxFTwQr+Z7rPVuw7VbaRrXmtrkqsdOZqnChUOGNmiQX\n"
        + "pkCv9Yc5vPgPFqQpP1T1WE1pS9z/C38CAwEAAaMhMB8wHQYDVR0OBBYEFHIafA5M\n"
        + "N6ywmPOyl+fDtiaYtpOLMA0GCSqGSIb3DQEBCwUAA4GBAJYSFqIKfp0Fq8Pz/qUu\n"
        + "NnGwJzHGx7r0pQXldOWPq7b91tritm5x0tliUnIOwHmOc/UEutwTocNz+VX9tFIm\n"
        + "O1BVYHMZMBfXKX48dX8Rug4fQt5oDsUjWrteF7WPX1jtsICd707sEur5JHQmI/YU\n"
        + "yh+AtOBeR/baQl7swQF+6NCq\n"
        + "-----END CERTIFICATE-----\n";

    /**
     * The same host serves as both the appliance the dialog is loaded from and the mass-config
     * target.
     */
    private static final HostImpl HOST = new HostImpl("127.0.0.1", "", 80, false, false);

    private static ConfigSSLDialog loaded(String cert) throws Exception {
        SSLRequester req = new SSLRequester(HOST);
        // The readings and a 200 return code are set by hand, so requestFinished sees a successful
        // read without any network traffic.
        req.setCurrentReadings(RaptorParser.parseVariableSet(
            "<variable-set timestamp=\"1\"><variable varid=\"nbInstalledCert\" classpath=\"/nbCertificate\">"
            + "<struct-val><struct-element fieldid=\"certificate\"><string-val>" + cert + "</string-val>"
            + "</struct-element></struct-val></variable></variable-set>"));
        req.setURLReturnCode(200);
        ConfigSSLDialog dialog = new ConfigSSLDialog(null);
        // Mass-config mode is switched on before requestFinished delivers the readings.
        dialog.setIsMassConfig();
        dialog.requestFinished(req, null, false);
        return dialog;
    }

    private static SSLWriteRequester write(ConfigSSLDialog dialog) {
        // Builds the write for target index 0, described by a container for the same host. The
        // cast expects the dialog to return an SSLWriteRequester.
        return (SSLWriteRequester) dialog.getWriteRequester(0, new MassConfigDataContainer(HOST, new SSLRequester(HOST), null, "k", 0, 0));
    }

    private static String certificate(SSLWriteRequester write) {
        // Expects the first variable the write adds to be the NbCertificate.
        return ((NbCertificate) write.getVariableWrite().getAddVariables().next()).getCertificate();
    }

    /**
     * Searches depth first in component order, adding each match before its descendants, so
     * indexes such as get(1) follow this walk order.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    @Test
    void caSignedCertificateIsWrittenWithTheGivenKey() throws Exception {
        ConfigSSLDialog dialog = loaded(PEM);
        // With a certificate present, the second radio button is expected to be selected.
        assertTrue(find(dialog.getContentPane(), JRadioButton.class, new ArrayList<>()).get(1).isSelected());
        find(dialog.getContentPane(), InstallCertPage.class, new ArrayList<>()).get(1).setText("KEY");

        SSLWriteRequester write = write(dialog);
        assertEquals(PEM, certificate(write));
        // The typed key goes into the write as the privkey field.
        assertTrue(write.getVariableWrite().toXml().contains("privkey"));
    }

    @Test
    void choosingSelfSignedWritesAnEmptyCertificateAndNoKey() throws Exception {
        ConfigSSLDialog dialog = loaded(PEM);
        // Choosing the first radio button overrides the typed key: the certificate is written
        // empty and no privkey is written.
        find(dialog.getContentPane(), JRadioButton.class, new ArrayList<>()).get(0).setSelected(true);
        find(dialog.getContentPane(), InstallCertPage.class, new ArrayList<>()).get(1).setText("KEY");

        SSLWriteRequester write = write(dialog);
        assertEquals("", certificate(write));
        assertFalse(write.getVariableWrite().toXml().contains("privkey"));
    }
}
