package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.usergroup.User;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.Http;
import com.calvator.request.nbc.AbstractServerRequester;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The console's own login requester (BCApp's) logs in to the stand-in with the seeded user, and
 * is refused with a wrong password.
 */
class CentralServerTest {

    private static void set(Class<?> c, Object o, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static AbstractServerRequester login() throws Exception {
        Constructor<?> c = Class.forName("com.calvator.gui.nbc.BCApp$LoginRequester").getDeclaredConstructor();
        c.setAccessible(true);
        AbstractServerRequester req = (AbstractServerRequester)c.newInstance();
        req.run();
        return req;
    }

    private static Object get(AbstractServerRequester req, String getter) throws Exception {
        java.lang.reflect.Method m = req.getClass().getDeclaredMethod(getter);
        m.setAccessible(true);
        return m.invoke(req);
    }

    @Test
    void theSeededUserLogsInAndAWrongPasswordIsRefused() throws Exception {
        CentralServer server = new CentralServer(CentralServer.load(), 0);
        server.start();
        try {
            BCApp app = new BCApp(".", null, false);
            set(NBApp.class, null, "_instance", app);
            set(BCApp.class, app, "currentServer", new HostImpl("127.0.0.1", "", server.getPort(), false, false));

            Http.addAuthentication("127.0.0.1", server.getPort(), "central", "operator", "operator");
            AbstractServerRequester req = login();
            assertTrue(req.isSuccess());
            User user = (User)get(req, "getUser");
            assertEquals("operator", user.getUsername());
            assertFalse(user.isAdmin());
            assertEquals("Central", get(req, "getProduct"));

            Http.addAuthentication("127.0.0.1", server.getPort(), "central", "operator", "admin");
            req = login();
            assertFalse(req.isSuccess());
            assertTrue(req.getHttpResult().isUnauthorized());
        } finally {
            server.stop();
        }
    }
}
