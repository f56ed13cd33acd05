package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/** The rows of a TreeTable follow the visible rows of its tree as the model changes. */
class TreeTableModelAdapterTest {

    /** One column, the tree; as the alert view's model. */
    private static class Model extends AbstractTreeTableModel {
        public int getColumnCount() { return 1; }
        public String getColumnName(int column) { return "name"; }
        public Object getValueAt(Object node, int column) { return node; }
    }

    @Test
    void aRootChangeAndANodeAddedAfterAnExpandedSiblingKeepTheRowsInStep() throws Exception {
        // The tree and table are built and changed on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            Model model = new Model();
            // The root is hidden, so row 0 is "b".
            NBTreeNode root = (NBTreeNode) model.getRoot(), b = new NBTreeNode("b");
            TreeTable table = new TreeTable(model);
            model.add(root, b);
            model.add(root, new NBTreeNode("d"));
            model.add(b, new NBTreeNode("b1"));
            // Once "b" is expanded, "b1" is visible: the rows are b, b1, d.
            table.expand(b);
            table.setRowSelectionInterval(0, 0);
            // the hidden root changes, as when an alert comes for a device listed at the top
            model.nodeChanged(root);
            assertEquals(0, table.getSelectedRow());

            List<Integer> inserted = new ArrayList<Integer>();
            // Added after setup, so only the insert below is recorded.
            table.getModel().addTableModelListener(e -> {
                if (e.getType() == TableModelEvent.INSERT)
                    inserted.add(e.getFirstRow());
            });
            model.add(root, new NBTreeNode("c"));
            // rows b, b1, c, d: c comes below b's child
            assertEquals(Arrays.asList(2), inserted);
            assertEquals("c", table.getValueAt(2, 0).toString());
        });
    }
}
