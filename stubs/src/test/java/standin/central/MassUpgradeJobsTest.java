package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.massconfig.MassConfigUpgradePanel;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console's mass firmware upgrade (Appliance › Upgrade) against the central server
 * stand-in and its appliances, with the upgrade panel's requesters as the mass-configuration
 * dialog sends them.
 */
class MassUpgradeJobsTest {

    private static CentralModel model;
    private static CentralServer server;

    @BeforeAll
    static void login() throws Exception {
        NLS.addBundle("com.calvator.util.util");
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        Field instance = NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, app);
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Sends the rows to the server as the dialog does and returns them as the server answers. */
    private static List<MassConfigDataContainer> send(String type, List<MassConfigDataContainer> rows) {
        List<MassConfigDataContainer> answered = new ArrayList<MassConfigDataContainer>();
        MassConfigRequester req = new MassConfigRequester(new HostImpl("127.0.0.1", "", server.getPort(), false, false),
            new MassConfigPayload(rows), type, (who, what) -> { if (what instanceof MassConfigDataContainer) answered.add((MassConfigDataContainer)what); });
        req.setRunInvokeLater(false);
        req.run();
        assertTrue(req.isSuccess());
        assertEquals(rows.size(), answered.size());
        return answered;
    }

    @Test
    void bothAppliancesAreUpgradedToTheServersFirmware() {
        MassConfigUpgradePanel panel = new MassConfigUpgradePanel(null);
        List<MassConfigDataContainer> rows = new ArrayList<MassConfigDataContainer>();
        for (Device d : model.devices) {
            if (d instanceof BotImpl) {
                rows.add(new MassConfigDataContainer(((BotImpl)d).getHost(), panel.getGetRequester(((BotImpl)d).getHost(), null, 0), null, panel.getPanelKey(), 0, -1));
            }
        }
        rows = send("getMassConfigSettings", rows);
        assertEquals(2, rows.size());
        for (MassConfigDataContainer row : rows) {
            assertTrue(row.getReadRequester().isRowSelectable(), String.valueOf(row.getReadRequester().getExtraneousData()));
            assertTrue(String.valueOf(row.getReadRequester().getColumnValue(1, true)).startsWith("4.3.0 (build "));
            MassConfigWriteRequester upgrade = panel.getWriteRequester(0, row);
            upgrade.setExtraneousData(row.getReadRequester().getExtraneousData());
            row.setWriteRequester(upgrade);
        }

        for (MassConfigDataContainer row : send("doMassConfig", rows)) {
            MassConfigSetRequester about = row.getReadRequester();
            assertEquals(0, row.getRequestStatus());
            assertTrue(((AboutRequester)about).getColumnValue(0, true).toString().startsWith("4.3.0"));
            assertFalse(about.isRowSelectable());
        }
    }
}
