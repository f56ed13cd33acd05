/*
 * Drives LoginDialog through the credentials provider it hands out, with answer polling for a
 * visible prompt and running one step on it on the event thread, and get reading the dialog's
 * private fields by reflection. The first test lets Http meet a Basic challenge from an embedded
 * HttpServer, fills the prompt, and checks that the request succeeds, that the password is stored
 * but not as plain text, and that the next prompt comes prefilled. The second checks that two
 * callers asking at once get two prompts. Each test points user.home at a temporary folder and
 * puts it back in finally.
 */
package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.net.url.Http;
import com.calvator.net.url.HttpCredentialsProvider;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A request answered with a Basic challenge brings up the login prompt through the credentials
 * provider NBApp.init installs, here in the console (which has no viewer frame); the credentials
 * entered are sent, and saved in the encrypted .nbcache only when the user asks.
 */
class LoginDialogTest {

    /**
     * The dialog exposes no getters for these fields, so they are read by their declared names;
     * renaming one in LoginDialog makes this throw NoSuchFieldException.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = LoginDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits for the login prompt, then hands it to the given step on the event thread. */
    private static void answer(Consumer<LoginDialog> step) throws Exception {
        // Polls up to 200 times, 50 ms apart, so about ten seconds, because the prompt is opened
        // by the asking thread at some later moment.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof LoginDialog && w.isVisible()) {
                    // invokeAndWait blocks until the step ends and rethrows any exception it
                    // throws, wrapped, so a failed assertion inside the step fails the test.
                    SwingUtilities.invokeAndWait(() -> step.accept((LoginDialog) w));
                    // Only the first visible prompt found is answered; a second prompt needs a
                    // second call.
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no login prompt");
    }

    @Test
    void challengePromptsAndSavedPasswordPrefillsTheNextPrompt(@TempDir File home) throws Exception {
        String userHome = System.getProperty("user.home");
        // Switched before NBConstants.setHomeDirectory, and set back before the same call in
        // finally, so the .nbcache written here is read back from the temporary folder.
        System.setProperty("user.home", home.getPath());
        NBConstants.setHomeDirectory(".isxc");
        NLS.addBundle("com.calvator.gui.gui");
        String good = "Basic " + Base64.getEncoder().encodeToString("admin:s3cret".getBytes());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any request without exactly the Basic header for admin:s3cret gets 401 with a challenge
        // for realm appliance, which is what sends Http to the credentials provider.
        server.createContext("/xmlQuery.priv", ex -> {
            boolean ok = good.equals(ex.getRequestHeaders().getFirst("Authorization"));
            if (!ok)
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"appliance\"");
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(ok ? 200 : 401, -1);
            ex.close();
        });
        server.start();
        // Swaps NBApp's static instance for a console app with no frame, keeping the old one to
        // put back at the end.
        Field instance = NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Object app = instance.get(null);
        instance.set(null, new NBApp(".", "/META-INF/calvator/NBC_VERSION") {
            public String getName() { return "console"; }
            public javax.swing.ImageIcon getIcon() { return null; }
            public String getType() { return "nbc"; }
            public void addHelpMenuItems(com.calvator.widgets.NBMenu menu) { }
            protected NBAppFrame createNBAppFrame() { return null; }
            protected String getSplashWindowImageName() { return null; }
        });
        try {
            Http.setCredentialsProvider(LoginDialog.getHttpCredentialsProvider());
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/xmlQuery.priv");
            // Runs on another thread because the request blocks until the prompt is answered.
            CompletableFuture<HttpResult> result = CompletableFuture.supplyAsync(() -> Http.execute(new HttpHints(url)));
            answer(dialog -> {
                try {
                    // With both fields empty, OK starts disabled.
                    assertFalse(dialog.isOkEnabled());
                    ((JTextComponent) get(dialog, "userField")).setText("admin");
                    ((JTextComponent) get(dialog, "passField")).setText("s3cret");
                    ((JCheckBox) get(dialog, "storeCb")).setSelected(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                assertTrue(dialog.isOkEnabled());
                // Closing with OK hands the credentials to the waiting request, which then retries
                // with them.
                dialog.ok();
            });
            HttpResult res = result.get();
            assertTrue(res.isSuccess(), "rc " + res.getURLReturnCode());
            res.close();

            // saved, and not as plain text
            PasswordAuthentication saved = Http.loadAuthentication("127.0.0.1");
            assertEquals("admin", saved.getUserName());
            assertEquals("s3cret", new String(saved.getPassword()));
            byte[] cache = Files.readAllBytes(new File(NBConstants.getHomeDirectory(), ".nbcache").toPath());
            // ISO-8859-1 maps each byte to one character, so the plain password cannot hide in the
            // file's bytes.
            assertFalse(new String(cache, "ISO-8859-1").contains("s3cret"));

            // the next prompt for that host starts filled in; OK with save unticked drops the record
            CompletableFuture<PasswordAuthentication> again = CompletableFuture.supplyAsync(() ->
                LoginDialog.getHttpCredentialsProvider().getCredentials("appliance", "127.0.0.1", url.getPort(), false));
            // Asks again for the same host, now with a record saved.
            answer(dialog -> {
                try {
                    assertEquals("admin", ((JTextComponent) get(dialog, "userField")).getText());
                    JCheckBox save = (JCheckBox) get(dialog, "storeCb");
                    // The save box starts ticked because a record for this host exists.
                    assertTrue(save.isSelected());
                    save.setSelected(false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                dialog.ok();
            });
            assertEquals("s3cret", new String(again.get().getPassword()));
            // OK with save unticked still returns the password but removes the stored record.
            assertNull(Http.loadAuthentication("127.0.0.1"));
        } finally {
            instance.set(null, app);
            server.stop(0);
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }

    /** The event thread, which shows every prompt, gets one of its own while another thread's is up. */
    @Test
    void theEventThreadAskingWhileAnotherPromptIsUpGetsItsOwnPrompt(@TempDir File home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        NBConstants.setHomeDirectory(".isxc");
        NLS.addBundle("com.calvator.gui.gui");
        try {
            HttpCredentialsProvider provider = LoginDialog.getHttpCredentialsProvider();
            // This prompt, from a pool thread, is left open while the event thread asks.
            CompletableFuture<PasswordAuthentication> other = CompletableFuture.supplyAsync(() ->
                provider.getCredentials("appliance", "127.0.0.2", 80, false));
            answer(dialog -> { });
            CompletableFuture<PasswordAuthentication> own = new CompletableFuture<PasswordAuthentication>();
            // The event thread asks for another host while the first prompt is still up; it must
            // get a prompt of its own instead of waiting.
            SwingUtilities.invokeLater(() -> own.complete(provider.getCredentials("appliance", "127.0.0.3", 80, false)));
            int prompts = 0;
            // Recounts visible prompts on each pass, for up to 100 passes 50 ms apart, and stops
            // once two show.
            for (int i = 0; i < 100 && prompts < 2; i++, Thread.sleep(50)) {
                prompts = 0;
                for (Window w : Window.getWindows())
                    if (w instanceof LoginDialog && w.isVisible())
                        prompts++;
            }
            assertEquals(2, prompts);
            // Each call cancels one prompt, and a cancelled prompt returns null to its caller.
            answer(LoginDialog::cancel);
            answer(LoginDialog::cancel);
            assertNull(own.get(10, TimeUnit.SECONDS));
            assertNull(other.get(10, TimeUnit.SECONDS));
        } finally {
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }
}
