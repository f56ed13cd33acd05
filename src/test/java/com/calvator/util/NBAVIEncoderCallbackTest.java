/*
 * Checks that the AVI encoder's wait for a picture is woken when the picture is cached between the
 * cache check and the wait. A stub application supplies preferences, and a proxy loader does
 * nothing. A cache subclass reports the picture missing on its first check while a helper thread
 * marks it cached and notifies the shared lock. The encoder runs getImageBytes on its own daemon
 * thread, and the test passes if that thread ends within 5 seconds.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.movie.Cache;
import com.calvator.movie.CacheLoader;
import com.calvator.movie.MovieData;
import com.calvator.movie.MovieFrame;
import com.calvator.widgets.NBMenu;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/** The encoder thread of an AVI export waiting for the pictures of the clip's cache. */
class NBAVIEncoderCallbackTest {

    @Test
    void pictureCachedRightAfterTheCheckWakesTheEncoder() throws Exception {
        // the cache reads its size from the application's preferences
        NBApp app = new NBApp(".", "/com/calvator/gui/TEST_VERSION") {
            public String getName() { return "test"; }
            public ImageIcon getIcon() { return null; }
            public String getType() { return "nbc"; }
            public void addHelpMenuItems(NBMenu menu) { }
            protected NBAppFrame createNBAppFrame() { return null; }
            protected String getSplashWindowImageName() { return null; }
        };
        set(NBApp.class, app, "_prefs", Preferences.getInstance());
        set(NBApp.class, null, "_instance", app);
        // Every method of the proxied loader returns null.
        CacheLoader loader = (CacheLoader) Proxy.newProxyInstance(CacheLoader.class.getClassLoader(),
                new Class<?>[] {CacheLoader.class}, (proxy, method, args) -> null);
        Object aviLock = new Object();
        AtomicBoolean cached = new AtomicBoolean();
        Cache cache = new Cache(loader) {
            public boolean containsPicture(long time) {
                if (cached.get())
                    return true;
                // the loader caches the picture and wakes the encoder just after this check
                Thread picture = new Thread(() -> {
                    synchronized (aviLock) {
                        cached.set(true);
                        aviLock.notifyAll();
                    }
                });
                picture.start();
                try {
                    picture.join(500);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return false;
            }
            // One movie data entry, built with the same 1000 the encoder asks for below.
            public MovieData[] getMovieData() { return new MovieData[] {new MovieData(1000)}; }
            public MovieFrame getMovieFrame(long time, boolean isAdjusting) { return new MovieFrame(); }
        };
        File file = File.createTempFile("clip", ".avi");
        file.deleteOnExit();
        NBAVIEncoderCallback callback = new NBAVIEncoderCallback(aviLock, cache, loader, file, null, null);

        Thread encoder = new Thread(() -> {
            try {
                callback.getImageBytes(1000, 1000L);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // A daemon thread, so an encoder stuck waiting does not keep the JVM running after the
        // test.
        encoder.setDaemon(true);
        encoder.start();
        encoder.join(5000);
        // A thread still alive after 5 seconds missed the notify and is still waiting.
        assertFalse(encoder.isAlive());
    }

    /**
     * Sets a field declared on the given class; a null target sets a static field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
