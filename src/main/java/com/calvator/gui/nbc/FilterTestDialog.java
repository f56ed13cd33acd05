/*
 * Builds a modal dialog showing, as an expanded tree, the bots and pods that a filter selected.
 * Each of the two static create methods finds the owner's window and passes it to a private
 * constructor; one constructor turns each BotFamily into bot or pod nodes according to two flags,
 * and the other shows families as bots with their pods plus a separate device list. Both gather
 * nodes into a set and hand it to createTree, which fills the tree, expands it and sizes the
 * dialog.
 */
package com.calvator.gui.nbc;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTree;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Displays the list of the bots/pods that have been selected by a Filter.
 * 
 */
public class FilterTestDialog extends NBDialog {

    public static FilterTestDialog create (Component owner, String title, Collection<BotFamily> families, String treeLabel, boolean showBots, boolean botsOnly) {
        // The owner's window is cast to Dialog, so these factories work only for components inside
        // a dialog; inside a frame the cast throws ClassCastException.
        Window parent = GuiUtils.getWindow (owner);
        FilterTestDialog dialog = null;

        dialog = new FilterTestDialog((Dialog) parent, title, families, treeLabel, showBots, botsOnly);
        
        return dialog;
    }
	
    public static FilterTestDialog create (Component owner, String title, Collection<BotFamily> families, String treeLabel, Collection<Device> pods) {
        Window parent = GuiUtils.getWindow (owner);
        FilterTestDialog dialog = new FilterTestDialog((Dialog) parent, title, families, treeLabel, pods);

        return dialog;
    }

    private FilterTestDialog (Dialog owner, String title, Collection<BotFamily> families, String treeLabel, Collection<Device> pods) {
        super(owner, title, true, 8);

        // A HashSet is used, so the order in which families are given is not kept when nodes are
        // added to the tree.
        Collection<DeviceTreeNode> nodes = new HashSet<DeviceTreeNode> ();

        for (BotFamily family : families) {
            // Families are always shown here as bots with their pods as children, and the extra
            // devices below are added as top-level nodes next to them.
            Collection<DeviceTreeNode> familyNodes = createDeviceNodes (family, true, false);

            if (null != familyNodes) {
                nodes.addAll (familyNodes);
            }
        }

        Collection<DeviceTreeNode> podNodes = createDeviceNodes (pods);

        if (null != podNodes) {
            nodes.addAll (podNodes);
        }

        createTree (nodes, treeLabel);
    }

    private FilterTestDialog (Dialog owner, String title, Collection<BotFamily> families, String treeLabel, boolean showBots, boolean botsOnly) {
        super(owner, title, true, 8);

        Collection<DeviceTreeNode> nodes = new HashSet<DeviceTreeNode> ();

        for (BotFamily family : families) {
            Collection<DeviceTreeNode> familyNodes = createDeviceNodes (family, showBots, botsOnly);

            if (familyNodes != null) {
                nodes.addAll(familyNodes);
            }
        }

        createTree (nodes, treeLabel);
    }


    private void createTree(Collection<DeviceTreeNode> nodes, String treeLabel) {

        JPanel pane = new SimpleInternalFrame(treeLabel);
        NBTree tree = new NBTree (new DeviceTreeModel());

        addToTree (tree, nodes);
        tree.expandAll();
        tree.setCellRenderer (new DeviceTreeRenderer());

        pane.add (new JScrollPane (tree));
        pane.setBorder (Borders.DIALOG_BORDER);
        add (pane);

        pack();
        // Preferred size is read after pack so the tree's real content decides the base height,
        // which is kept as is.
        Dimension size = getPreferredSize(); 

        // Width is widened more when the tree is empty so the frame title stays readable; for
        // example a preferred width of 200 becomes 300 with nodes and 800 without.
        if (tree.getRoot().getChildCount() > 0) {
            size.width = (int) (size.width * 1.5);
        }
        else {
            size.width *= 4;
        }

        setSize (size);
        centerInFrame();

    }

    private Collection<DeviceTreeNode> createDeviceNodes (BotFamily family, boolean showBots, boolean botsOnly) {
        Collection<DeviceTreeNode>	nodes = null;

        // With showBots false only pod nodes are returned, and null when the family has no pods;
        // otherwise a single bot node is returned.
        if (showBots == false) {
            nodes = createPodNodes (family);
        }
        else {
            DeviceTreeNode node = createBotNode (family, botsOnly);

            if (null != node) {
                nodes = new ArrayList<DeviceTreeNode> ();
                nodes.add (node);
            }
        }

        return nodes;
    }

    private DeviceTreeNode createBotNode (BotFamily family, boolean botsOnly) {
        DeviceTreeNode node = null;
        Bot bot = family.getBot();
        
        node = new DeviceTreeNode(bot);
        
        // With botsOnly true the bot node gets no children, so its pods are not shown.
        if (botsOnly == false) {
            for (Pod pod : family.getPods()) {
                node.add (new DeviceTreeNode (pod, false));
            }
        }
        
        return node;
    }
    
    private Collection<DeviceTreeNode> createPodNodes (BotFamily family) {
        Collection<DeviceTreeNode> nodes = null;
        
        if (family.getPods().size() > 0) {
            nodes = new ArrayList<DeviceTreeNode>();
            for (Pod pod : family.getPods()) {
                nodes.add (new DeviceTreeNode (pod, false));
            }
        }
        
        return nodes;
    }
    
    private Collection<DeviceTreeNode> createDeviceNodes (Collection<Device> devices) {
        Collection<DeviceTreeNode> nodes = null;
        // Null or empty input yields null rather than an empty list; both callers check for null
        // before adding.
        if (null != devices && devices.size() > 0) {
            nodes = new ArrayList<DeviceTreeNode> ();
                
            for (Device device : devices) {
                nodes.add (new DeviceTreeNode(device, false));
            }
        }
        
        return nodes;
    }

    private void addToTree(NBTree tree, Collection<DeviceTreeNode> nodes) {

        // Each node becomes a direct child of the root, so nesting comes only from the nodes
        // themselves.
        if (nodes != null) {
            for (DeviceTreeNode node : nodes) {
                tree.addNode (tree.getRoot(), node);
            }
        }
    }
    
}
