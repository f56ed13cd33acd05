/*
 * Checks a round trip through the preferences file. Values, a list and a map are put into the
 * shared Preferences, saved as XML in a temporary directory, removed, and then loaded back.
 * PreferencesMap is also checked on its own: it returns the caller's default when a value is
 * missing or will not parse, and putting null removes a key.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preferences file as the applications save it on exit and load it at start. */
class PreferencesTest {

    @Test
    void savedValuesListsAndMapsComeBackOnLoad(@TempDir File home) {
        // The instance is shared, so the keys are removed before load; the asserts can then only
        // pass on what the file restored.
        Preferences prefs = Preferences.getInstance();
        prefs.putBoolean("toolBar.icons", false);
        prefs.putInt("connTimeout", 45);
        // Adding to the list returned by getList (and putting into the map from getMap) is
        // expected to reach the saved file without any put back.
        prefs.getList("servers").add("10.0.0.1|ssl");
        // The value holds < and &, so it has to survive XML escaping on save and load.
        prefs.getMap("10.0.0.1|ssl").put("hostname", "a<b&c");
        File file = new File(home, ".nbc.xml");
        prefs.save(file);

        prefs.remove("toolBar.icons");
        prefs.remove("connTimeout");
        prefs.remove("servers");
        prefs.remove("10.0.0.1|ssl");
        prefs.load(file);

        // Each default passed here differs from the saved value, so a pass shows the loaded value
        // was used.
        assertFalse(prefs.getBoolean("toolBar.icons", true));
        assertEquals(45, prefs.getInt("connTimeout", 30));
        assertEquals(Arrays.asList("10.0.0.1|ssl"), prefs.getList("servers"));
        assertEquals("a<b&c", prefs.getMap("10.0.0.1|ssl").get("hostname", null));
    }

    @Test
    void badOrMissingValuesGiveTheDefault() {
        PreferencesMap map = new PreferencesMap();
        map.put("port", "eighty");
        // "eighty" does not parse as an int, so the default 80 comes back.
        assertEquals(80, map.getInt("port", 80));
        assertEquals(7L, map.getLong("none", 7));
        assertTrue(map.getBoolean("none", true));
        // Putting null removes the key instead of storing a null value.
        map.put("port", null);
        assertFalse(map.containsKey("port"));
    }
}
