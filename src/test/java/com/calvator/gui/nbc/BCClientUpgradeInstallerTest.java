/*
 * Answers every request with 404 from a local HTTP server and starts the installer's download
 * against it. It waits until the server has answered, plus one more second, and then requires
 * waitForDownload to return false within ten seconds instead of blocking.
 */
package com.calvator.gui.nbc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The console's own upgrade: waiting for the installer's download ends when the download has
 * already failed before the wait began.
 */
class BCClientUpgradeInstallerTest {

    @Test
    void aDownloadThatFailedBeforeTheWaitIsReportedAsFailed() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Counted down only after the 404 is sent, so a successful await proves the download
        // request reached the server.
        CountDownLatch asked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            asked.countDown();
        });
        server.start();
        try {
            BCClientUpgradeInstaller installer = new BCClientUpgradeInstaller(
                new HostImpl("127.0.0.1", "central", server.getAddress().getPort(), false, false));
            assertTrue(installer.startDownload());
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // The extra second lets the download fail before the wait begins, which is the case
            // under test.
            Thread.sleep(1000);
            // The wait runs on another thread and is aborted after ten seconds, so a wait that
            // never ends fails the test instead of hanging it.
            assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), installer::waitForDownload));
        } finally {
            server.stop(0);
        }
    }
}
