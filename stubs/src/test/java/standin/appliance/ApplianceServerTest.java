package standin.appliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.BotzRequester;
import com.calvator.request.EnclosureWriteRequester;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The appliance viewer's initial load and a label change, through the client's own requesters. */
class ApplianceServerTest {
    private ApplianceServer _server;
    private Host _host;

    @BeforeEach
    void start() throws Exception {
        _server = new ApplianceServer(new ApplianceStore(), 0);
        _host = HostUtils.resolve("127.0.0.1", _server.getPort(), false);
    }

    @AfterEach
    void stop() {
        _server.stop();
    }

    private VariableSet load() {
        BotzRequester req = new BotzRequester(_host);
        req.run();
        assertTrue(req.isSuccess());
        return req.getVariableSet();
    }

    @Test
    void loadsTheSeedAndShowsAWriteInTheNextLoad() {
        VariableSet set = load();
        assertEquals("nbPrivSet_sensor", set.getPrivSetId());
        NbEnclosure base = (NbEnclosure) set.getVariable("nbBaseEnclosure");
        assertEquals("Server Room", base.getLabel());
        assertTrue(set.getVariable("nbTemp_base") != null && set.getVariable("nbUser_admin") == null);

        base.setLabel("Lab");
        EnclosureWriteRequester write = new EnclosureWriteRequester(_host, base);
        write.run();
        assertTrue(write.isSuccess());
        assertEquals("Lab", ((NbEnclosure) load().getVariable("nbBaseEnclosure")).getLabel());
    }
}
