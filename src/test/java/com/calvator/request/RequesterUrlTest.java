/*
 * Checks the URLs and HTTP hints that a Requester builds from its Host, both for XML query/write
 * requests and for plain pages. The requester() helper gives an anonymous Requester with stubbed
 * run and isSuccess, because nothing is sent; only the URL building is exercised. Hosts are made
 * both from an IP, port and SSL flag and by parsing a URL.
 */
package com.calvator.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.net.url.HttpHints;

import org.junit.jupiter.api.Test;

/** The URLs a requester sends its appliance requests to, built from the host's address, port and SSL. */
class RequesterUrlTest {

    private static Requester requester(Host host) {
        // run and isSuccess are stubbed; the tests only call the URL and hints builders.
        return new Requester(host) {
            public void run() {
            }

            public boolean isSuccess() {
                return false;
            }
        };
    }

    @Test
    void xmlRequestsGoToTheHostsQueryAndWritePages() throws Exception {
        Requester byIp = requester(HostUtils.resolve("127.0.0.1", 8080, false));
        // This query is built with forced authentication on, and its expected page ends in .priv;
        // the write below is built without it and expects no such suffix.
        byIp.setForceAuthentication(true);
        // true selects a query, whose single POST parameter is named QUERY and carries the XML as
        // its value; false below selects a write with parameter WRITE.
        HttpHints query = byIp.createHttpHintsForXmlRequest(true, "<variable-query/>");
        assertEquals("http://127.0.0.1:8080/xmlQuery.priv", query.getURL().toString());
        assertEquals(HttpHints.POST_MODE, query.getMode());
        assertEquals("QUERY", query.getParameters()[0].getName());
        assertEquals("<variable-query/>", query.getParameters()[0].getValue());

        // The https scheme in the parsed URL carries through to the built URL, together with port
        // 8443.
        Requester byName = requester(HostUtils.createFromURL("https://localhost:8443/", false));
        HttpHints write = byName.createHttpHintsForXmlRequest(false, "<variable-write/>");
        assertEquals("https://localhost:8443/xmlWrite", write.getURL().toString());
        assertEquals("WRITE", write.getParameters()[0].getName());
    }

    @Test
    void plainPagesKeepTheirQuery() throws Exception {
        Requester req = requester(HostUtils.createFromURL("http://127.0.0.1/"));
        // The path and its query string are kept as given, and port 80 shows explicitly even
        // though the source URL left it out.
        assertEquals("http://127.0.0.1:80/elog.txt?page=2", req.createURL("/elog.txt?page=2").toString());
    }
}
