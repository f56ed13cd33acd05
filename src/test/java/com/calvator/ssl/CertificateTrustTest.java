package com.calvator.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.gui.nbc.serveradmin.InstallCertPage;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTable;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An https request to a host with a self-signed certificate, as the programs make it after
 * Http.initialize(true, home): the user is asked through ConfirmSSLCertificateDialog; declining
 * fails the request, accepting always keeps the certificate in the home keystore, where the
 * certificate dialog lists it.
 */
class CertificateTrustTest {

    /** Makes the request, answering each certificate prompt it raises and counting them. */
    private static HttpResult get(URL url, AtomicInteger prompts, boolean accept) throws Exception {
        // The request runs on another thread so the dialog it raises can be answered from here;
        // the loop ends once the request completes.
        CompletableFuture<HttpResult> result = CompletableFuture.supplyAsync(() -> Http.execute(new HttpHints(url)));
        while (!result.isDone()) {
            for (Window w : Window.getWindows()) {
                // Each visible confirm dialog found on a pass is counted and answered on the event
                // thread.
                if (w instanceof ConfirmSSLCertificateDialog && w.isVisible()) {
                    ConfirmSSLCertificateDialog dialog = (ConfirmSSLCertificateDialog) w;
                    prompts.incrementAndGet();
                    SwingUtilities.invokeAndWait(() -> {
                        try {
                            // The always button is private, so it is selected by reflection before
                            // the dialog is accepted or cancelled.
                            Field f = ConfirmSSLCertificateDialog.class.getDeclaredField("_always");
                            f.setAccessible(true);
                            ((JRadioButton) f.get(dialog)).setSelected(true);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        if (accept)
                            dialog.ok();
                        else
                            dialog.cancel();
                    });
                }
            }
            Thread.sleep(50);
        }
        return result.get();
    }

    @Test
    void untrustedCertificateIsAskedForAndKeptWhenAcceptedAlways(@TempDir File dir) throws Exception {
        File serverKeys = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1", "-validity", "2",
            "-keystore", serverKeys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
            .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(serverKeys), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its self-signed certificate and the
        // default trust and random sources are used.
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            // Every path answers 200 with a response length of -1, meaning no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // Registers the util message bundle before any dialog is built.
        NLS.addBundle("com.calvator.util.util");
        try {
            File home = new File(dir, "home");
            home.mkdirs();
            // twice: https is registered anew on each key store load, with the GUI trust manager
            // only once the GUI flag is up (the programs set it before the first request)
            Http.initialize(true, home.getPath());
            Http.initialize(true, home.getPath());
            int port = server.getAddress().getPort();

            AtomicInteger prompts = new AtomicInteger();
            // The declined request uses the name localhost. The check below confirms nothing was
            // stored under that name.
            HttpResult declined = get(new URL("https://localhost:" + port + "/"), prompts, false);
            assertEquals(1, prompts.get());
            assertFalse(declined.isSuccess());
            assertFalse(SSL.isCertificateEntry("localhost"));

            HttpResult accepted = get(new URL("https://127.0.0.1:" + port + "/"), prompts, true);
            assertEquals(2, prompts.get());
            assertTrue(accepted.isSuccess(), "rc " + accepted.getURLReturnCode());
            accepted.close();
            // A repeat request to the accepted host must succeed without a prompt, so the count
            // stays at 2.
            assertTrue(get(new URL("https://127.0.0.1:" + port + "/"), prompts, true).isSuccess());
            assertEquals(2, prompts.get());

            // kept on disk: a new start loads it, and the certificate dialog lists it
            Http.initialize(true, home.getPath());
            // Initializing again from the same home reloads the keystore from disk, so the entry
            // must have been written there.
            assertTrue(SSL.list(true).contains("127.0.0.1"));
            SwingUtilities.invokeAndWait(() -> {
                KeyStoreDialog dialog = new KeyStoreDialog(new JFrame());
                try {
                    Field f = KeyStoreDialog.class.getDeclaredField("certTable");
                    f.setAccessible(true);
                    // The home directory is fresh, so the accepted certificate is the table's only
                    // row.
                    assertEquals(1, ((NBTable) f.get(dialog)).getRowCount());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                dialog.dispose();
            });
        } finally {
            // Stops the server even if an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void textOfACanceledAddDialogIsNotReadAsACertificate() throws Exception {
        NLS.addBundle("com.calvator.util.util");
        KeyStoreDialog[] keys = new KeyStoreDialog[1];
        // The dialog is built on the event thread; its private button is read afterwards from the
        // test thread.
        SwingUtilities.invokeAndWait(() -> keys[0] = new KeyStoreDialog(new JFrame()));
        Field f = KeyStoreDialog.class.getDeclaredField("addButton");
        f.setAccessible(true);
        NBButton add = (NBButton) f.get(keys[0]);
        CompletableFuture<Void> pressed = new CompletableFuture<Void>();
        // pressed completes only when doClick returns, which ends the watch loop below.
        SwingUtilities.invokeLater(() -> {
            add.doClick();
            pressed.complete(null);
        });
        boolean alerted = false;
        while (!pressed.isDone()) {
            for (Window w : Window.getWindows()) {
                if (w instanceof AlertDialog && w.isVisible()) {
                    alerted = true;
                    SwingUtilities.invokeAndWait(w::dispose);
                } else if (w.getClass().getSimpleName().equals("AddCertDialog") && w.isVisible()) {
                    SwingUtilities.invokeAndWait(() -> {
                        try {
                            Field page = w.getClass().getDeclaredField("certPage");
                            page.setAccessible(true);
                            ((InstallCertPage) page.get(w)).setText("pasted text, then canceled");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        ((NBDialog) w).cancel();
                    });
                }
            }
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(keys[0]::dispose);
        // An alert would mean the cancelled text had been read as a certificate.
        assertFalse(alerted);
    }
}
