/*
 * Checks GetOpt.getopts against the option string that NBApp's main uses. The result is a raw list
 * of GetOpt items, one per option, in command-line order. Each item holds the option letter and
 * any argument. An unknown letter or a missing argument throws IllegalArgumentException.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The command line of NBApp, parsed as its main() parses it. */
class GetOptTest {
    /**
     * A letter followed by a colon takes an argument; o and b stand alone as flags.
     */
    private static final String NBAPP_OPTS = "p:t:s:obc:k:v:u:w:e:";

    @Test
    void nbappCommandLineGivesEachOptionItsArgument() {
        // An argument may be the next word ("-t av") or attached to the letter ("-pplugins" gives
        // "plugins"). The flag -o takes none, so four options give four entries.
        ArrayList opts = GetOpt.getopts(new String[] {"-t", "av", "-s", "http://127.0.0.1:8080/", "-o", "-pplugins"}, NBAPP_OPTS);
        assertEquals(4, opts.size());
        assertEquals('t', ((GetOpt) opts.get(0)).getOption());
        assertEquals("av", ((GetOpt) opts.get(0)).getArgument());
        assertEquals("http://127.0.0.1:8080/", ((GetOpt) opts.get(1)).getArgument());
        assertEquals('o', ((GetOpt) opts.get(2)).getOption());
        assertEquals("plugins", ((GetOpt) opts.get(3)).getArgument());
    }

    @Test
    void unknownOptionOrMissingArgumentIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> GetOpt.getopts(new String[] {"-x", "y"}, NBAPP_OPTS));
        // -x is not in the option string, and -t at the end has no word left for its argument.
        assertThrows(IllegalArgumentException.class, () -> GetOpt.getopts(new String[] {"-o", "-t"}, NBAPP_OPTS));
    }
}
