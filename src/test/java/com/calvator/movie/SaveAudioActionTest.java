/*
 * Runs SaveAudioAction on a clip with no audio and checks that the output file is closed and the
 * progress dialog is cancelled. A minimal NBApp subclass is installed as the singleton with real
 * preferences. The action reads from a Cache over a proxy CacheLoader whose every method returns
 * null. Its output stream and progress dialog are written into private fields before run() is
 * called on the test thread.
 */
package com.calvator.movie;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.util.Preferences;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Saving the audio of a clip that has none. */
class SaveAudioActionTest {

    @Test
    void savingWithoutAudioClosesTheFileAndStopsTheProgress() throws Exception {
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
        CacheLoader loader = (CacheLoader) Proxy.newProxyInstance(CacheLoader.class.getClassLoader(),
                new Class<?>[] {CacheLoader.class}, (proxy, method, args) -> null);
        SaveAudioAction action = new SaveAudioAction(null);
        action.setAudioLoader(new Cache(loader));

        File file = File.createTempFile("audio", ".ogg");
        file.deleteOnExit();
        FileOutputStream fileOut = new FileOutputStream(file);
        ProgressDialog[] progress = new ProgressDialog[1];
        // The dialog is a Swing component, so it is built on the event thread.
        SwingUtilities.invokeAndWait(() -> progress[0] = new ProgressDialog((Dialog) null));
        set(SaveAudioAction.class, action, "_out", new BufferedOutputStream(fileOut));
        set(SaveAudioAction.class, action, "_progress", progress[0]);

        action.run();

        // Closing a FileOutputStream closes its channel, so a closed channel shows that closing
        // the buffered stream reached the file.
        assertFalse(fileOut.getChannel().isOpen());
        assertTrue(progress[0].wasCancelled());
        SwingUtilities.invokeAndWait(progress[0]::dispose);
    }

    /**
     * Writes a private field by reflection; with a null target it sets a static field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
