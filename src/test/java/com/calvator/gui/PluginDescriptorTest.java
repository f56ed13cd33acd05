package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each plug-in module folder loaded through PluginModule as NBApp loads it: the descriptor parses,
 * its bundles give texts for the labels, and every plug-in, action and menu class it names exists
 * in the module with the constructor PluginModule or PluginMenuElement calls. The viewer module is
 * loaded in full; the console's plug-ins need a logged-in server to be created.
 */
class PluginDescriptorTest {

    /**
     * PluginModule is handed this app; the overrides return nulls because nothing is shown.
     */
    private final NBApp _app = new NBApp(".", "/META-INF/calvator/NBC_VERSION") {
        public String getName() { return "test"; }
        public ImageIcon getIcon() { return null; }
        public String getType() { return "nbc"; }
        public void addHelpMenuItems(NBMenu menu) { }
        protected NBAppFrame createNBAppFrame() { return null; }
        protected String getSplashWindowImageName() { return null; }
    };

    /**
     * The relative path depends on the working directory, so both the project root and one level
     * below it are tried.
     */
    private static File dir(String name) {
        File dir = new File("src/main/plugins/" + name);
        return dir.isDirectory() ? dir : new File("../src/main/plugins/" + name);
    }

    /**
     * Checks what the descriptor names, through the module's loader: each plug-in class has the
     * constructor PluginModule calls and an icon, each action or custom menu class is of its kind,
     * and each label and description has a text in the module's bundles.
     */
    private void checkDescriptor(PluginModule module, String name) throws Exception {
        // Plug-in classes live in the module folder, so every lookup goes through the module's own
        // loader.
        ClassLoader cl = module.getClassLoader();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(dir(name), PluginModule.PLUGINS_XML)).getDocumentElement();
        NodeList bundles = root.getElementsByTagName("nls-bundle");
        for (int i = 0; i < bundles.getLength(); i++)
            NLS.addBundle(((Element) bundles.item(i)).getAttribute("name"), cl);
        NodeList plugins = root.getElementsByTagName("plugin");
        for (int i = 0; i < plugins.getLength(); i++) {
            Element p = (Element) plugins.item(i);
            Class<?> c = cl.loadClass(p.getAttribute("class"));
            assertTrue(Plugin.class.isAssignableFrom(c), c.getName());
            // getConstructor throws when the public Properties constructor is absent, failing the
            // test.
            c.getConstructor(Properties.class);
            assertNotNull(ImageMgr.getImage(p.getAttribute("icon"), c.getClassLoader()), p.getAttribute("icon"));
            // A label counts as translated only when NLS.tr returns something other than the key
            // itself.
            for (String key : new String[] {p.getAttribute("name"), p.getAttribute("description")})
                assertNotEquals(key, NLS.tr(key));
        }
        // The base classes are loaded through the module's loader too, so isAssignableFrom
        // compares classes as that loader sees them.
        String[][] kinds = {{"action", PluginAction.class.getName()}, {"menu", PluginMenuElement.class.getName()}};
        for (String[] kind : kinds) {
            NodeList nodes = root.getElementsByTagName(kind[0]);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                // class and name are optional and are checked only when present.
                if (e.hasAttribute("class"))
                    assertTrue(cl.loadClass(kind[1]).isAssignableFrom(cl.loadClass(e.getAttribute("class"))), e.getAttribute("class"));
                if (e.hasAttribute("name"))
                    assertNotEquals(e.getAttribute("name"), NLS.tr(e.getAttribute("name")));
            }
        }
    }

    @Test
    void viewerModuleLoadsItsPluginsAndPopups() throws Exception {
        PluginModule module = new PluginModule(dir("av"), _app);
        // ConfigWizardAction finds the module by this name
        assertEquals("AdvancedView Plugins", module.getName());
        checkDescriptor(module, "av");
        module.load();
        List<String> names = new ArrayList<String>();
        for (Plugin plugin : module.getPlugins())
            names.add(plugin.getName());
        // The order is asserted as well as the set of names.
        assertEquals(List.of("plugin.about", "plugin.camera", "plugin.graph", "plugin.history",
                "plugin.alerts", "plugin.map", "plugin.config"), names);
        for (String type : new String[] {"sensor", "enclosure", "enclosureSet", "sensorSet"})
            assertNotNull(module.getMenuItems(type), type);
    }

    @Test
    void consoleModuleDescriptorNamesWhatExists() throws Exception {
        PluginModule module = new PluginModule(dir("nbc"), _app);
        assertEquals("Central Console Plugins", module.getName());
        checkDescriptor(module, "nbc");
    }
}
