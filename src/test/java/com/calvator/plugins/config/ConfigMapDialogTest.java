package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.RequesterListWorker;
import com.calvator.parser.variable.NbStaticMap;
import com.calvator.request.MapWriteRequester;

import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The map editor's OK and background steps. */
class ConfigMapDialogTest {

    @Test
    void aFailedMapWriteOnOkKeepsTheDialogOpen() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        HostImpl gone = new HostImpl("127.0.0.1", "", port, false, false);
        ConfigMapDialog dialog = new ConfigMapDialog(null);
        RequesterListWorker worker = new RequesterListWorker(dialog, dialog);
        worker.setUserObject("okpressed");
        worker.add(new MapWriteRequester(gone, new NbStaticMap("Room", null, "png", 640, 480)));
        worker.doJob();
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(dialog.isOk());
    }
}
