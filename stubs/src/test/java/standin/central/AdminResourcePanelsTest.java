package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.central.ConsoleShellTest.Driver.edt;
import static standin.central.ConsoleShellTest.Driver.field;
import static standin.central.ConsoleShellTest.Driver.find;
import static standin.central.ConsoleShellTest.Driver.press;
import static standin.central.ConsoleShellTest.Driver.until;
import static standin.central.ConsoleShellTest.Driver.waitFor;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.camera.SurveillancePostMode;
import com.calvator.gui.NBApp;
import com.calvator.gui.View;
import com.calvator.gui.nbc.AdminFrame;
import com.calvator.gui.nbc.BCApp;
import com.calvator.model.export.ExportConfig;
import com.calvator.model.image.NbImage;
import com.calvator.model.lookandfeel.LookAndFeelImage;
import com.calvator.model.remoteresource.SmbRemoteResourceConfig;
import com.calvator.model.server.ServerCapabilities;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.util.ByteSizeFormat;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.CategoryPanel;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.PictureChooser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administration window's device groups, export, repository, surveillance and look and feel
 * categories, each loaded by AdminFrame in this JVM against the central-server stand-in: what
 * each shows of the server, and what the saving ones store and show again in a new window.
 */
class AdminResourcePanelsTest {

    @TempDir
    static File home;
    static CentralModel model;
    static CentralServer server;
    static Host host;
    static AdminFrame admin;

    @BeforeAll
    static void login() throws Exception {
        System.setProperty("user.home", home.getPath());
        for (String bundle : new String[] { "com.calvator.widgets.widgets", "com.calvator.gui.gui", "com.calvator.util.util" })
            NLS.addBundle(bundle);
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, null, "_instance", app);
        host = new HostImpl("127.0.0.1", "", server.getPort(), false, false);
        set(BCApp.class, app, "currentServer", host);
        set(BCApp.class, app, "serverCapabilities", new ServerCapabilities());
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
    }

    @AfterAll
    static void stop() throws Exception {
        edt(() -> { admin.dispose(); return null; });
        server.stop();
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Opens a new administration window on the category of that label; @return its panel, or its view. */
    private static Object openView(String key) throws Exception {
        open(key);
        return edt(() -> field(((CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory(), "_view"));
    }

    /** Opens a new administration window on the category of that label; @return the category's component. */
    private static JComponent open(String key) throws Exception {
        return edt(() -> {
            if (admin != null)
                admin.dispose();
            admin = new AdminFrame(null);
            admin.setVisible(true);
            admin.setSelectedCategory(NLS.tr(key));
            return ((CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory().getComponent();
        });
    }

    private static String text(Object panel, String name) throws Exception {
        return edt(() -> ((JTextComponent) field(panel, name)).getText());
    }

    private static void type(Object panel, String name, String text) throws Exception {
        edt(() -> { ((JTextComponent) field(panel, name)).setText(text); return null; });
    }

    private static void select(NBTree tree, String label) throws Exception {
        edt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++)
                if (label.equals(((DeviceGroup) ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject()).getLabel()))
                    tree.setSelectionRow(row);
            return null;
        });
    }

    /** Presses Apply; @return the message that refuses it, closed. */
    private static String refusal(JComponent panel) throws Exception {
        press(panel, NLS.tr("nbc.admin.apply"));
        JDialog alert = waitFor(AlertDialog.class);
        StringBuilder shown = new StringBuilder();
        edt(() -> { ConsoleShellTest.Driver.texts(alert, shown); return null; });
        press(alert, NLS.tr("nbDialog.ok"));
        until(() -> !alert.isVisible());
        return shown.toString().trim();
    }

    private static DeviceGroup group(String label) {
        synchronized (model) {
            return model.deviceGroups.stream().filter(g -> label.equals(g.getLabel())).findFirst().orElse(null);
        }
    }

    private static ExportConfig export(String label) {
        synchronized (model) {
            return model.exports.stream().filter(e -> label.equals(e.getLabel())).findFirst().orElse(null);
        }
    }

    @Test
    void aNewDeviceGroupIsSavedUnderTheSelectedOneShownAgainAndDeleted() throws Exception {
        JComponent panel = open("nbc.inventory.devicegroup.admin.title");
        NBTree tree = (NBTree) field(panel, "_tree");
        until(() -> tree.getRowCount() == 3);
        select(tree, "Oslo");
        press(panel, NLS.tr("nbc.inventory.devicegroup.admin.new"));
        until(() -> text(panel, "_label").equals(NLS.tr("nbc.inventory.devicegroup.admin.newGroup")));
        type(panel, "_label", " ");
        assertTrue(refusal(panel).endsWith(NLS.tr("nbc.inventory.devicegroup.admin.error.noName")));
        type(panel, "_label", "Oslo harbour");
        type(panel, "_expression", "location[ = = (");
        assertTrue(refusal(panel).endsWith(NLS.tr("nbc.inventory.devicegroup.admin.error.badExpression")));
        type(panel, "_expression", "location['room'] = 'Harbour'");
        press(panel, NLS.tr("nbc.admin.apply"));
        until(() -> group("Oslo harbour") != null);
        assertEquals("nbDeviceGroup_2", group("Oslo harbour").getParentId());
        assertEquals("location['room'] = 'Harbour'", group("Oslo harbour").getString(DeviceGroup.SLOT_BOT_EXPRESSION));

        JComponent again = open("nbc.inventory.devicegroup.admin.title");
        NBTree shown = (NBTree) field(again, "_tree");
        until(() -> shown.getRowCount() == 4);
        select(shown, "Oslo harbour");
        assertEquals("Oslo", edt(() -> ((DeviceGroup) ((DefaultMutableTreeNode) shown.getSelectedNode().getParent()).getUserObject()).getLabel()));
        press(again, NLS.tr("nbc.inventory.devicegroup.admin.delete"));
        press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
        until(() -> group("Oslo harbour") == null && shown.getRowCount() == 3);
        assertNull(group("Oslo harbour"));
    }

    @Test
    void anExportTargetIsSavedWithItsShareAndShownAgain() throws Exception {
        Object panel = openView("nbc.export.title");
        press(((View) panel).getControl(), NLS.tr("nbc.export.new"));
        until(() -> text(panel, "_label").equals(NLS.tr("nbc.export.newExport")));
        edt(() -> { ((JComboBox<?>) field(panel, "_type")).setSelectedIndex(1); return null; });
        type(panel, "_label", "Reports share");
        type(panel, "_server", "files.example.net");
        type(panel, "_share", "reports");
        type(panel, "_directory", "central");
        type(panel, "_user", "backup");
        type(panel, "_password", "s3cret");
        press(((View) panel).getControl(), NLS.tr("nbc.admin.apply"));
        until(() -> export("Reports share") != null);
        ExportConfig saved = export("Reports share");
        assertTrue(saved.getRemoteResource() instanceof SmbRemoteResourceConfig);
        assertEquals("reports", ((SmbRemoteResourceConfig) saved.getRemoteResource()).getShare());
        assertEquals("s3cret", saved.getPassWord());
        assertEquals(saved.getRemoteResource().getId(), saved.getRemoteResourceID());

        JTable table = (JTable) field(openView("nbc.export.title"), "_table");
        until(() -> table.getRowCount() == model.exports.size());
        StringBuilder rows = new StringBuilder();
        edt(() -> { ConsoleShellTest.Driver.texts(table, rows); return null; });
        assertTrue(rows.toString().contains("Windows|Reports share|files.example.net"), rows.toString());
    }

    @Test
    void leavingAnEditedExportTargetAsksAndYesSavesIt() throws Exception {
        Object panel = openView("nbc.export.title");
        press(((View) panel).getControl(), NLS.tr("nbc.export.new"));
        until(() -> text(panel, "_label").equals(NLS.tr("nbc.export.newExport")));
        type(panel, "_label", "Archive");
        SwingUtilities.invokeLater(() -> admin.setSelectedCategory(NLS.tr("nbc.repository.title")));
        press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
        until(() -> export("Archive") != null);
        assertEquals("Archive", export("Archive").getLabel());
    }

    @Test
    void theRepositoryShowsTheServersShareAndItsRoom() throws Exception {
        JComponent panel = open("nbc.repository.title");
        until(() -> !text(panel, "_server").isEmpty());
        assertEquals("NFS", text(panel, "_location"));
        assertEquals("storage.example.net", text(panel, "_server"));
        assertEquals("/export/central", text(panel, "_share"));
        assertEquals(new ByteSizeFormat().format(model.repositoryFree), text(panel, "_free"));
    }

    @Test
    void surveillanceListsTheServersCamerasWithTheirMode() throws Exception {
        JComponent panel = open("surveillance.admin.title");
        JTable table = edt(() -> find(panel, JTable.class, new ArrayList<JTable>()).get(0));
        StringBuilder rows = new StringBuilder();
        until(() -> { rows.setLength(0); ConsoleShellTest.Driver.texts(table, rows); return rows.indexOf("|Door Camera|") >= 0; });
        assertTrue(rows.toString().contains("|Door Camera|" + SurveillancePostMode.DISABLED + "|"), rows.toString());
    }

    @Test
    void aPickedLookAndFeelImageIsUploadedAndShownAgain() throws Exception {
        JComponent panel = open("nbc.lookandfeel.title");
        JLabel status = (JLabel) field(panel, "_statusImage");
        until(() -> status.getIcon() != null);
        assertEquals(16, edt(() -> status.getIcon().getIconWidth()));

        File png = new File(home, "status.png");
        ImageIO.write(new BufferedImage(40, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        press(panel, NLS.tr("nbc.lookandfeel.change"));
        JDialog dialog = waitFor(JDialog.class);
        edt(() -> {
            PictureChooser chooser = find(dialog, PictureChooser.class, new ArrayList<PictureChooser>()).get(0);
            chooser.setSelectedFile(png);
            chooser.approveSelection();
            return null;
        });
        until(() -> !dialog.isVisible());
        press(panel, NLS.tr("nbc.admin.apply"));
        byte[] bytes = Files.readAllBytes(png.toPath());
        until(() -> Arrays.equals(bytes, statusImage()));
        assertTrue(Arrays.equals(bytes, statusImage()));
        // this console shows it at once
        BCApp app = (BCApp) NBApp.getInstance();
        until(() -> cached(app) == 40);
        assertEquals(40, cached(app));

        JComponent again = open("nbc.lookandfeel.title");
        JLabel shown = (JLabel) field(again, "_statusImage");
        until(() -> shown.getIcon() != null);
        assertEquals(40, edt(() -> shown.getIcon().getIconWidth()));
    }

    private static int cached(BCApp app) {
        ImageIcon icon = app.getImageCache().get(LookAndFeelImage.getImageCachePath(host), "statusImage");
        return icon == null ? 0 : icon.getIconWidth();
    }

    private static byte[] statusImage() {
        synchronized (model) {
            for (NbImage i : model.images)
                if ("statusImage".equals(i.getString("name")))
                    return model.imageFiles.get(i.getId());
        }
        return null;
    }
}
