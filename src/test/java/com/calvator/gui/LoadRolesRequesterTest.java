package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.usergroup.User;
import com.calvator.widgets.NBMenu;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;

import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/**
 * Roles and permissions loaded from the server as NBApp loads them: the server's object stream
 * decoded and handed to LoadRolesRequester, which replicates the roles and unlicenses the rest.
 */
class LoadRolesRequesterTest {

    /**
     * LoadRolesRequester is an inner class of NBApp, so it can only be created through an NBApp
     * instance; these overrides return nulls because no window is ever shown.
     */
    private final NBApp _app = new NBApp(".", "/com/calvator/gui/TEST_VERSION") {
        public String getName() { return "test"; }
        public ImageIcon getIcon() { return null; }
        public String getType() { return "nbc"; }
        public void addHelpMenuItems(NBMenu menu) { }
        protected NBAppFrame createNBAppFrame() { return null; }
        protected String getSplashWindowImageName() { return null; }
    };

    /** Loads the reply the server gives: its permissions, then its roles, as one object stream. */
    private void load(Role... roles) throws Exception {
        // Every permission any role refers to goes into one set, so a permission shared by two
        // roles is written only once.
        Set<Permission> perms = new HashSet<Permission>();
        for (Role r : roles) {
            perms.addAll(r.getPermissions());
        }
        StringWriter xml = new StringWriter();
        ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
        out.writeObject(perms);
        out.writeObject(new HashSet<Role>(Arrays.asList(roles)));
        // Closing flushes the encoder, so the string holds the whole stream before it is decoded.
        out.close();
        NBApp.LoadRolesRequester requester = _app.new LoadRolesRequester(new HostImpl("127.0.0.1", "localhost", 80, false, false));
        requester.handleXmlResult(new Decoder().createObjectInputStream(new StringReader(xml.toString())));
    }

    @Test
    void serverRolesAreReplicatedAndTheRolesItLeavesOutGrantNothing() throws Exception {
        Permission viewSensors = Permission.PERM_BOT_VIEW_SENSORS;
        // the server's own copies of the roles
        Role admin = new Role(Role.ROLE_NBC_ADMIN.getName(), true, Role.ROLE_NBC_ADMIN.getPermissions().toArray(new Permission[0]));
        Role user = new Role(Role.ROLE_NBC_USER.getName(), true);
        Role proxy = new Role(Role.ROLE_NBC_PROXY.getName(), true, Permission.PERM_PROXY_ACCESS);
        // The only non-core role here, so it is the only one the first load should list.
        Role viewer = new Role("test.viewer", false, viewSensors);

        User operator = new User();
        operator.getRoles().add(Role.ROLE_NBC_USER);
        operator.getRoles().add(Role.ROLE_NBC_PROXY);
        operator.getRoles().add(viewer);

        load(admin, user, viewer);
        assertEquals(new HashSet<Role>(Arrays.asList(viewer)), Role.getLicensedNonCoreRoles());
        // The proxy role is missing from this reply, so it is unlicensed and grants nothing, even
        // though the operator holds it.
        assertFalse(Role.ROLE_NBC_PROXY.isLicensed());
        assertTrue(operator.hasPermission(viewSensors));
        assertFalse(operator.hasPermission(Permission.PERM_PROXY_ACCESS));

        // a licence change: the server now returns the proxy role but no longer the viewer role
        load(admin, user, proxy);
        // A second load replaces the first rather than adding to it: the proxy permission now
        // counts, while the viewer role and its permission drop out.
        assertTrue(operator.hasPermission(Permission.PERM_PROXY_ACCESS));
        assertFalse(operator.hasPermission(viewSensors));
        assertTrue(Role.getLicensedNonCoreRoles().isEmpty());
    }
}
