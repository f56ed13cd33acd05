package standin.appliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.net.url.FileUploadJob;
import com.calvator.parser.variable.NbAudioClipFileObj;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.request.AudioClipRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.FileCreateRequester;
import com.calvator.request.Requester;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The appliance configuration jobs K21-K39 as the viewer's Config view runs them: each job's write
 * requester against the stand-in appliance, then its read requester showing the change.
 */
class ApplianceConfigJobsTest {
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

    private static <R extends Requester> R run(R req) {
        req.run();
        assertTrue(req.isSuccess(), req.getClass().getSimpleName());
        return req;
    }

    /** K21: a clip is created, its data uploaded to /updatefile, listed with its size, then deleted. */
    @Test
    void k21AudioClip() throws Exception {
        NbAudioClipFileObj clip = new NbAudioClipFileObj("wav", 4);
        clip.setLabel("Chime");
        String id = run(new FileCreateRequester(_host, clip)).getVariableId();
        FileUploadJob upload = new FileUploadJob(_host.createURL("/updatefile/" + id));
        upload.add("FILEOBJ", new byte[] { 1, 2, 3, 4 });
        upload.run();
        assertTrue(upload.isSuccess());

        AudioClipRequester read = run(new AudioClipRequester(_host));
        NbAudioClipFileObj got = (NbAudioClipFileObj) read.getVariableSet().getVariable(id);
        assertEquals("Chime", got.getLabel());
        assertEquals(4, got.getSize());
        assertEquals(2, read.getVariable(NbFileObjCapabilities.class).getCurrentCount());
        assertEquals("1", read.getColumnValue(0, true));

        DeleteRequester delete = new DeleteRequester(_host);
        delete.add(id);
        run(delete);
        assertNull(run(new AudioClipRequester(_host)).getVariableSet().getVariable(id));
    }
}
