/*
 * Covers the rules of the datatype classes. The factory returns a separate instance for each
 * request by XML id, and clone gives a list of its own. Lists read comma-separated text, octets
 * round-trip as lower-case hex, and empty or null values are written as empty elements.
 */
package com.calvator.parser.datatype;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the value types the variable-set XML is read into. */
class DataTypeRulesTest {

    @Test
    void factoryHandsOutIndependentCopies() {
        StringListType first = (StringListType) DataTypeFactory.createFromXmlId("string-list-val");
        first.add(new StringType("x"));
        // A second instance for the same id renders empty, so it does not share the first one,
        // which now holds x.
        assertEquals("<string-list-val/>", DataTypeFactory.createFromXmlId("string-list-val").toXml());
        // String items are written inside CDATA.
        assertEquals("<string-list-val><string-val><![CDATA[x]]></string-val></string-list-val>", first.toXml());

        StringListType copy = (StringListType) first.clone();
        copy.add(new StringType("y"));
        // Adding y to the clone leaves first with one item, so the two lists are not shared.
        assertEquals(1, first.size());
    }

    @Test
    void listsTakeTheirItemsFromText() {
        BoolListType bools = new BoolListType();
        // Items are split on commas and read regardless of case, so TRUE becomes true.
        bools.setStringValue("true,false,TRUE");
        assertEquals("<bool-list-val><bool-val val=\"true\"/><bool-val val=\"false\"/><bool-val val=\"true\"/></bool-list-val>",
            bools.toXml());

        NumberListType nums = new NumberListType(UInt32Type.class);
        nums.setStringValue("4294967295,7");
        // 4294967295 is the largest unsigned 32-bit value, beyond int's range, so getValue returns
        // it as a long. Written back, it keeps all its digits.
        assertEquals(4294967295L, ((UInt32Type) nums.get(0)).getValue());
        assertEquals("4294967295,7", nums.getStringValue());
        // One bad item makes the whole call fail with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> nums.setStringValue("1,x"));

        VaridListType ids = new VaridListType();
        ids.add(new VaridType("a"));
        ids.add(new VaridType("a"));
        // The second "a" is a duplicate, and toStringArray returns it only once.
        assertArrayEquals(new String[] {"a"}, ids.toStringArray());
        assertTrue(ids.containsVarId("a"));
    }

    @Test
    void octetsAreHexText() {
        OctetType octets = new OctetType();
        octets.setStringValue("00FF7f");
        // Hex digits of either case are read two per byte: 00, FF and 7f give 0, -1 and 127. The
        // output is lower case.
        assertArrayEquals(new byte[] {0, -1, 127}, octets.getValue());
        assertEquals("00ff7f", octets.getStringValue());
        assertEquals("<octet-val>00ff7f</octet-val>", octets.toXml());
        // "abc" has an odd number of digits, and "zz" has no hex digits at all. Both are refused.
        assertThrows(IllegalArgumentException.class, () -> octets.setStringValue("abc"));
        assertThrows(IllegalArgumentException.class, () -> octets.setStringValue("zz"));
        // equals compares the byte content, not the array instance.
        assertEquals(new OctetType(new byte[] {1}), new OctetType(new byte[] {1}));
    }

    @Test
    void emptyAndNullValuesWriteEmptyElements() {
        // An empty string writes a self-closing element rather than an empty CDATA section.
        assertEquals("<string-val/>", new StringType("").toXml());
        assertEquals("<xml-val/>", new XmlType().toXml());
        // XmlType content is placed as markup as it is, neither escaped nor wrapped in CDATA.
        assertEquals("<xml-val><a b=\"c\">t</a></xml-val>", new XmlType("<a b=\"c\">t</a>").toXml());
        StringType nulled = new StringType("v");
        assertFalse(nulled.isNull());
        nulled.setNull(true);
        assertTrue(nulled.isNull());
        assertFalse(new StringType("v").equals(new StringType("w")));
    }
}
