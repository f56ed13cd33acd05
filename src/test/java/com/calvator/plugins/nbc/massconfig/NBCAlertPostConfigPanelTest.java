/*
 * Checks that a post-to-server alert action rebuilt by the config panel keeps one remote server
 * per stored url. Each server takes its host name, port and protocol from its own url. The helper
 * parses a one-variable set to get the action class and stores each url as a parameter named
 * url_0, url_1 and so on. It then reads the servers back from the action the panel builds.
 */
package com.calvator.plugins.nbc.massconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * An existing post-to-server action rebuilt from its stored server urls.
 */
class NBCAlertPostConfigPanelTest {

    /** @return the servers of the action the panel builds from a stored action with these urls */
    private static Host[] rebuild(String... urls) throws Exception {
        // The action class comes from parsing a minimal variable set with one empty struct value.
        NbAlertActionClass cls = (NbAlertActionClass) RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + "<variable varid=\"nbAlertActCls_nbSendHTTPnbc\" classpath=\"/nbAlertActionClass\"><struct-val/></variable>"
            + "</variable-set>").getVariable("nbAlertActCls_nbSendHTTPnbc");
        NbAlertAction stored = new NbAlertAction(cls);
        for (int i = 0; i < urls.length; i++)
            stored.addParameter(0, null, "url_" + i, new StringType(urls[i]));
        NBCAlertPostConfigPanel panel = new NBCAlertPostConfigPanel(cls, new ArrayList<Object>(), stored,
            NBCAlertPostConfigPanel.SUPPORTED_BY_NONE, NBCAlertPostConfigPanel.SUPPORTED_BY_NONE);
        return panel.getAction().getNbAlertAction().getRemoteServers();
    }

    @Test
    void eachStoredServerKeepsItsOwnHostPortAndProtocol() throws Exception {
        Host[] servers = rebuild("http://10.0.0.1:8080/nbc/alert", "https://10.0.0.2:8443/nbc/alert");

        assertEquals(2, servers.length);
        assertEquals("10.0.0.1", servers[0].getHostName());
        assertEquals("10.0.0.2", servers[1].getHostName());
        // Port 8443 and SSL come from the second, https url.
        assertEquals(8443, servers[1].getPort());
        assertTrue(servers[1].isSSL());
    }

    @Test
    void aServerStoredByHostNameIsKept() throws Exception {
        Host[] servers = rebuild("http://central.example.com:8080/nbc/alert");

        assertEquals(1, servers.length);
        // A url naming a host rather than an address keeps that host name.
        assertEquals("central.example.com", servers[0].getHostName());
    }
}
