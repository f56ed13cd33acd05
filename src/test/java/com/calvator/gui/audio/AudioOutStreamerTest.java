package com.calvator.gui.audio;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apc.isxc.util.HostImpl;
import com.calvator.net.url.Http;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.sound.sampled.TargetDataLine;

import org.junit.jupiter.api.Test;

/** Talking through a camera: the microphone upload after its authentication request. */
class AudioOutStreamerTest {

    @Test
    void aStopDuringTheAuthenticationEndsTheCapture() throws Exception {
        Http.initialize(false, Files.createTempDirectory("home").toString());
        AudioOutStreamer streamer = new AudioOutStreamer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audiooutspx", ex -> {
            // the user lets go of the talk button while the authentication request runs
            if (ex.getRequestURI().getPath().equals("/audiooutspx"))
                streamer.stop();
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        HostImpl host = new HostImpl("127.0.0.1", "localhost", server.getAddress().getPort(), false, false);
        // no microphone here: start sets up the encoder, and a line that hears silence stands in
        streamer.start(host, "mic1");
        Field tgt = AudioOutStreamer.class.getDeclaredField("tgt");
        tgt.setAccessible(true);
        tgt.set(streamer, Proxy.newProxyInstance(TargetDataLine.class.getClassLoader(),
            new Class<?>[] {TargetDataLine.class}, (p, m, a) -> {
                if (!m.getName().equals("read"))
                    return null;
                Thread.sleep(10);
                return a[2];
            }));
        Thread job = new Thread(streamer::doJob);
        try {
            job.start();
            job.join(5000);
            assertFalse(job.isAlive());
        } finally {
            streamer.stop();
            server.stop(0);
        }
    }
}
