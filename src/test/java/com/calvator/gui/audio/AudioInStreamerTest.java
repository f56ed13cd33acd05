/*
 * Starts a local HTTP server with one context on the camera's ogg path, points an AudioInStreamer
 * at it through setProxyHost, and passes once a request for that path arrives within ten seconds.
 */
package com.calvator.gui.audio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.calvator.net.url.Http;
import com.calvator.parser.variable.NbAudioIn;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The audio stream of a camera, asked for through a proxy host. */
class AudioInStreamerTest {

    @Test
    void startWithAProxyHostRequestsTheStream() throws Exception {
        // Http is initialized with a fresh temporary home before any request is made.
        Http.initialize(false, Files.createTempDirectory("home").toString());
        // Port 0 lets the system pick a free port, read back for the host below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch requested = new CountDownLatch(1);
        server.createContext("/audiocapogg/cam1.ogg", ex -> {
            requested.countDown();
            // A bodiless 404 is enough, since only the arrival of the request is checked.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        HostImpl host = new HostImpl("127.0.0.1", "localhost", server.getAddress().getPort(), false, false);
        AudioInStreamer streamer = new AudioInStreamer(host, enable -> { });
        try {
            streamer.setProxyHost(host);
            NbAudioIn audio = new NbAudioIn() { };
            audio.setId("cam1");
            streamer.start(audio);
            assertTrue(requested.await(10, TimeUnit.SECONDS));
        } finally {
            // dispose and stop run even when the wait fails, so no streaming thread or server
            // outlives the test.
            streamer.dispose();
            server.stop(0);
        }
    }
}
