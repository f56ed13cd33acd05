/*
 * Parses variable-set XML with RaptorParser into typed variables, checks the values each class
 * exposes, and writes variables back through VariableWrite. The main test copies every parsed
 * variable into a write, renders it, parses that output and renders it again, and the two strings
 * must match. Other tests cover a string holding the CDATA end marker, parameter ids of a new
 * alert action after a removal, converting a crawler entry into an SNMP add model, and how bad
 * values and a broken document are handled.
 */
package com.calvator.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.device.model.snmp.SnmpCapabilities;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import org.junit.jupiter.api.Test;

/** A variable set as the appliance answers a query, read and written back as a variable write. */
class VariableSetRoundTripTest {
    /**
     * Three variables: an enclosure with a label, a product struct and a list of icon names; a
     * temperature sensor that points at the enclosure and has a null units id; and a sensor set
     * that lists the sensor. The casts below expect each classpath to produce NbEnclosure,
     * NbSensor and NbSensorSet respectively.
     */
    private static final String SET =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<variable-set timestamp=\"1700000000000\" now=\"1700000000000\" privset=\"nbPrivSet_admin\">\n"
        + " <variable varid=\"nbBaseEnclosure\" classpath=\"/nbEnclosure\" guid=\"00C0B7000001\" persistent=\"yes\">\n"
        + "  <u32-val>2</u32-val>\n"
        + "  <metadata slotid=\"nbLabel\"><nls-string-val raw=\"Rack 1\">Rack 1</nls-string-val></metadata>\n"
        + "  <metadata slotid=\"nbProductData\"><struct-val>\n"
        + "    <struct-element fieldid=\"model\"><string-val>NB500</string-val></struct-element>\n"
        + "    <struct-element fieldid=\"mac\"><octet-val>00c0b7fe</octet-val></struct-element>\n"
        + "  </struct-val></metadata>\n"
        + "  <metadata slotid=\"nbEncMenuIcons\"><string-list-val><string-val>a.gif</string-val>\n"
        + "   <string-val>b.gif</string-val></string-list-val></metadata>\n"
        + " </variable>\n"
        + " <variable varid=\"nbTemp_1\" classpath=\"/nbSensor/nbNumSensor/nbTempSensor\">\n"
        + "  <double-val>21.5</double-val>\n"
        + "  <metadata slotid=\"nbEncID\"><varid-val>nbBaseEnclosure</varid-val></metadata>\n"
        + "  <metadata slotid=\"nbUnitsID\"><varid-val isnull=\"yes\"></varid-val></metadata>\n"
        + " </variable>\n"
        + " <variable varid=\"nbSensorSet_Alerting\" classpath=\"/nbSensorSet\">"
        + "<varid-list-val><varid-val>nbTemp_1</varid-val></varid-list-val></variable>\n"
        + "</variable-set>";

    @Test
    void queryAnswerIsReadIntoTypedVariablesAndWrittenBack() throws Exception {
        VariableSet set = RaptorParser.parseVariableSet(SET);
        assertEquals(3, set.getVariableSize());
        assertEquals("nbPrivSet_admin", set.getPrivSetId());

        NbEnclosure enc = (NbEnclosure) set.getVariable("nbBaseEnclosure");
        // isNormal is expected to be true for this enclosure, whose value is u32 2.
        assertTrue(enc.isNormal());
        assertEquals("Rack 1", enc.getLabel());
        StructType product = (StructType) enc.get("nbProductData");
        assertEquals("NB500", product.getStringValue("model"));
        // octet-val is hex text with two digits per byte, so 00c0b7fe becomes four bytes. The
        // (byte) casts are needed because 0xc0 and above fall outside Java's signed byte range.
        assertArrayEquals(new byte[] {0, (byte) 0xc0, (byte) 0xb7, (byte) 0xfe}, ((OctetType) product.get("mac")).getValue());
        assertArrayEquals(new String[] {"a.gif", "b.gif"}, ((StringListType) enc.get("nbEncMenuIcons")).toStringArray());

        NbSensor sensor = (NbSensor) set.getVariable("nbTemp_1");
        assertEquals("nbBaseEnclosure", sensor.getEnclosureId());
        // isnull="yes" still produces a value object that reports isNull, not a missing slot, so
        // calling isNull on the result of get does not fail.
        assertTrue(sensor.get("nbUnitsID").isNull());
        assertTrue(((NbSensorSet) set.getVariable("nbSensorSet_Alerting")).contains("nbTemp_1"));

        VariableWrite write = new VariableWrite();
        for (Variable var : set) {
            write.add(var);
        }
        // The write holds the variables in the set's iteration order.
        String xml = write.toXml();
        VariableWrite back = RaptorParser.parseVariableWrite(xml);
        // The write's XML is compared with its own re-parse, not with SET, so this checks that the
        // writer and the parser agree with each other.
        assertEquals(xml, back.toXml());
    }

    @Test
    void aStringHoldingTheCdataEndIsWrittenAndReadBackWhole() throws Exception {
        // The value contains "]]>", which cannot appear inside one CDATA section. toXml must
        // therefore write it in a form the parser reads back as a]]>b.
        VariableSet set = RaptorParser.parseVariableSet("<variable-set timestamp=\"1\"><variable varid=\"v\" classpath=\"/nbX\">"
            + new StringType("a]]>b").toXml() + "</variable></variable-set>");
        assertEquals("a]]>b", ((StringType) set.getVariable("v").getValue()).getValue());
    }

    @Test
    void newActionKeepsItsParametersAfterOneIsRemoved() throws Exception {
        NbAlertActionClass cls = (NbAlertActionClass) RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + "<variable varid=\"nbAlertActCls_nbSendEmail\" classpath=\"/nbAlertActionClass\"><struct-val/></variable>"
            + "</variable-set>").getVariable("nbAlertActCls_nbSendEmail");
        // A new action is built from a parsed action class whose value is an empty struct.
        NbAlertAction action = new NbAlertAction(cls);
        action.addParameter(0, null, "to", new StringType("a@example.com"));
        action.addParameter(0, null, "cc", new StringType("b@example.com"));
        // Adding to and cc, removing to, then adding bcc checks that the field id given after a
        // removal does not overwrite the one cc already holds.
        action.removeParameter("to");
        action.addParameter(0, null, "bcc", new StringType("c@example.com"));
        // The action's value is a struct of parameter structs keyed by field id, and each
        // parameter struct keeps its name under "id".
        StructType cc = (StructType) ((StructType) action.getValue()).get(action.getParameter("cc").getFieldId());
        assertEquals("cc", cc.getStringValue("id"));
    }

    @Test
    void v3CrawlerWithoutProtocolsOrPasswordsConverts() throws Exception {
        // The crawler entry carries only nbHost and version, with no protocol or password fields.
        NbCrawledObject crawler = (NbCrawledObject) RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + "<variable varid=\"nbCrawledObject_1\" classpath=\"/nbCrawlerConfig/nbCrawledObject\"><struct-val>"
            + "<struct-element fieldid=\"nbHost\"><string-val>127.0.0.1</string-val></struct-element>"
            + "<struct-element fieldid=\"version\"><u32-val>2</u32-val></struct-element>"
            + "</struct-val></variable></variable-set>").getVariable("nbCrawledObject_1");
        // Conversion must cope with the missing fields: the host is copied and the password stays
        // null.
        SnmpDeviceAddModel model = crawler.toSnmpDeviceAddModel(new SnmpCapabilities());
        assertEquals("127.0.0.1", model.getHost());
        assertNull(model.getPassword());
    }

    @Test
    void badValuesAreDroppedAndBadDocumentsRefused() throws Exception {
        // "abc" is not an i32 and "0g" is not hex. The document still parses, but both values are
        // dropped.
        VariableSet set = RaptorParser.parseVariableSet(
            "<variable-set timestamp=\"1\"><variable varid=\"v\" classpath=\"/nbX\"><i32-val>abc</i32-val>"
            + "<metadata slotid=\"m\"><octet-val>0g</octet-val></metadata></variable></variable-set>");
        Variable var = set.getVariable("v");
        assertNull(var.getValue());
        assertNull(var.get("m"));

        // A document that is never closed fails the whole parse with ParserException.
        org.junit.jupiter.api.Assertions.assertThrows(ParserException.class,
            () -> RaptorParser.parseVariableSet("<variable-set><variable varid=\"v\">"));
    }
}
