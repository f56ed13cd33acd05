/*
 * Builds one door RackElementType from a parsed enclosure and state sensor, then draws it with the
 * cell renderer of the available panel and of the assigned panel. The available tree must draw the
 * door enabled until setAssigned(true), then disabled but still labelled. The assigned tree keeps
 * it enabled throughout.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.NBTree;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The rack trees draw a door already assigned to the card as not selectable only among the available doors. */
class RackTreeCellRendererTest {
    /**
     * Returns the first NBTree found depth first below c, or null if there is none.
     */
    private static NBTree tree(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof NBTree)
                return (NBTree) child;
            if (child instanceof Container && tree((Container) child) != null)
                return tree((Container) child);
        }
        return null;
    }

    private static JComponent render(Container panel, RackElementType door) {
        NBTree tree = tree(panel);
        // Calls the renderer directly with a leaf node holding the door: not selected, not
        // expanded, a leaf, row 0, no focus. The returned component shows how the cell would be
        // drawn.
        return (JComponent) tree.getCellRenderer().getTreeCellRendererComponent(tree,
            new DefaultMutableTreeNode(door, false), false, false, true, 0, false);
    }

    @Test
    void assignedDoorIsDisabledOnlyInTheAvailableTree() throws Exception {
        VariableSet set = RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + "<variable varid=\"nbBaseEnclosure\" classpath=\"/nbEnclosure\"><u32-val>2</u32-val>"
            + "<metadata slotid=\"nbLabel\"><nls-string-val raw=\"Rack\">Rack</nls-string-val></metadata></variable>"
            + "<variable varid=\"nbDoor_01\" classpath=\"/nbSensor/nbStateSensor\"><i32-val>0</i32-val>"
            + "<metadata slotid=\"nbLabel\"><nls-string-val raw=\"Door 1\">Door 1</nls-string-val></metadata></variable>"
            + "</variable-set>");
        // The door's label comes from the sensor's nbLabel, which the check further down expects
        // to read "Door 1".
        RackElementType door = new RackElementType(new HostImpl("127.0.0.1", "", 80, false, false),
            (NbEnclosure) set.getVariable("nbBaseEnclosure"), (NbSensor) set.getVariable("nbDoor_01"));
        RackAccessAvailableTreePanel available = new RackAccessAvailableTreePanel(null);
        RackAccessAssignedTreePanel assigned = new RackAccessAssignedTreePanel(null);

        // Before it is assigned, the door is selectable in the available tree.
        assertTrue(render(available, door).isEnabled());
        door.setAssigned(true);
        JComponent cell = render(available, door);
        assertFalse(cell.isEnabled());
        // The disabled cell still shows the sensor's label.
        assertEquals("Door 1", ((JLabel) cell).getText());
        // The same assigned door stays enabled in the assigned tree.
        assertTrue(render(assigned, door).isEnabled());
    }
}
