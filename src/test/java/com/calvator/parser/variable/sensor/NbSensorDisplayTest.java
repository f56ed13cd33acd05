package com.calvator.parser.variable.sensor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Sensor values are shown by the appliance's C printf formats: a plain format, and an advanced
 * one that shows the whole part and the scaled fraction by the two halves of its format.
 */
class NbSensorDisplayTest {

    /**
     * A numeric sensor variable under /nbSensor/nbNumSensor, with its value element followed by
     * the format metadata.
     */
    private static String sensor(String id, String value, String formats) {
        return "<variable varid=\"" + id + "\" classpath=\"/nbSensor/nbNumSensor\">" + value + formats + "</variable>";
    }

    private static String display(VariableSet set, String id) {
        // The map passed is empty; none of the formats here need anything from it.
        return ((NbSensor) set.getVariable(id)).getDisplayValue(new HashMap());
    }

    @Test
    void valuesAreFormattedByTheirPrintfFormat() throws Exception {
        // The advanced format prints the whole part with the first %d and fraction × subunit with
        // the second. For 5.25: 5 and 0.25 × 12 = 3 give 5' 3".
        String adv = "<metadata slotid=\"nbPrintfAdvFmt\"><struct-val>"
            + "<struct-element fieldid=\"pos_fmt\"><string-val>%d' %d\"</string-val></struct-element>"
            + "<struct-element fieldid=\"neg_fmt\"><string-val>-%d' %d\"</string-val></struct-element>"
            + "<struct-element fieldid=\"subunit\"><double-val>12</double-val></struct-element>"
            + "</struct-val></metadata>";
        VariableSet set = RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + sensor("t", "<double-val>23.45</double-val>",
                "<metadata slotid=\"nbPrintfFmt\"><string-val>%5.1f</string-val></metadata>")
            + sensor("h", "<i32-val>55</i32-val>",
                "<metadata slotid=\"nbPrintfFmt\"><string-val>%03d%%</string-val></metadata>")
            + sensor("d", "<double-val>5.25</double-val>", adv)
            + sensor("n", "<double-val>-2.5</double-val>", adv)
            + "</variable-set>");
        // rounded from the binary value, as C does: 23.45 is a little below 23.45
        assertEquals(" 23.4", display(set, "t"));
        // %03d pads 55 to "055", and %% is a literal percent sign.
        assertEquals("055%", display(set, "h"));
        assertEquals("5' 3\"", display(set, "d"));
        // A negative value uses neg_fmt with its magnitude: 2.5 gives 2 and 0.5 × 12 = 6, and the
        // minus comes from the format.
        assertEquals("-2' 6\"", display(set, "n"));
    }
}
