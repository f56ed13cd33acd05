/*
 * Checks that stopping and restarting a CameraImageLoader while its first image request is still
 * held leaves one loop polling. A local HttpServer answers the camera image path: it holds the
 * first request on a latch, delays every later one by 200 ms, and answers each with 404 and no
 * body. It records the largest number of requests open at once, counting only from the moment the
 * held request is answered. The test sets the application's current server to that port by
 * reflection, then starts, restarts and releases the held request, and expects a peak of exactly
 * one.
 */
package com.calvator.gui.nbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.gui.NBApp;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Polling a camera without push: a stop and start while a request is still out, as when the
 * camera is switched, leaves one loop polling.
 */
class CameraImageLoaderTest {

    /**
     * Number of handlers now between receiving a request and answering it.
     */
    private final AtomicInteger _inFlight = new AtomicInteger();
    /**
     * Highest in-flight count seen while _counting is set; accumulateAndGet with max keeps the
     * larger value when handlers race.
     */
    private final AtomicInteger _mostAtOnce = new AtomicInteger();
    private volatile boolean _counting;

    @Test
    void aRestartDuringARequestLeavesOneLoopPolling() throws Exception {
        Semaphore arrived = new Semaphore(0);
        CountDownLatch firstHeld = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread per exchange lets later requests be answered while the first waits on
        // firstHeld; the default executor would serve them one after another behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/nbc/bot/getCameraImage", exchange -> {
            int now = _inFlight.incrementAndGet();
            // Before the held request is answered, two requests out at once are expected, so none
            // are counted.
            if (_counting)
                _mostAtOnce.accumulateAndGet(now, Math::max);
            arrived.release();
            boolean first = requests.incrementAndGet() == 1;
            try {
                if (first)
                    firstHeld.await();
                else
                    Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            _inFlight.decrementAndGet();
            // counted from the answer to the request that was out during the restart
            if (first)
                _counting = true;
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        CameraImageLoader loader = new CameraImageLoader(image -> { });
        try {
            BCApp app = new BCApp(".", null, false);
            Field instance = NBApp.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, app);
            Field current = BCApp.class.getDeclaredField("currentServer");
            current.setAccessible(true);
            HostImpl host = new HostImpl("127.0.0.1", "central", server.getAddress().getPort(), false, false);
            current.set(app, host);
            BotImpl bot = new BotImpl();
            bot.setId("b1");
            bot.setHost(host);

            loader.setTryDirect(false);
            loader.setDelay(0);
            loader.setCameraToLoad(bot, "nbCamera_1", "cam1", null);
            loader.start();
            arrived.acquire();
            loader.stop();
            loader.start();
            arrived.acquire();
            // From here any loop still waiting on the held request polls alongside the restarted
            // one, and the count starts.
            firstHeld.countDown();
            // At 200 ms per answer, one second allows about five more requests for an overlap to
            // show.
            Thread.sleep(1000);
            assertEquals(1, _mostAtOnce.get());
        } finally {
            loader.stop();
            server.stop(0);
        }
    }
}
