/*
 * Draws tree nodes in a flat list or combo box. It asks a tree cell renderer for each node's
 * component, places that component in this panel, and indents it by the node's depth through the
 * left inset of a border. A single shared JTree is passed as the renderer's host, because the
 * TreeCellRenderer call requires one.
 */
package com.calvator.widgets;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Renders a tree item as in a list.
 */
@SuppressWarnings("serial")
public class TreeListCellRenderer
    extends JPanel
    implements ListCellRenderer
{
    private final static JTree _tree =
        new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("ROOT")));
    /**
     * Read once when the class loads, so later look-and-feel changes do not alter it.
     */
    private final static int INDENT =
        UIManager.getInt("Tree.leftChildIndent");

    private TreeModel _treeModel;
    private TreeCellRenderer _treeRenderer;
    private MutableEmptyBorder _border;

    public TreeListCellRenderer(TreeModel treeModel,
                                TreeCellRenderer treeRenderer)
    {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        _treeModel = treeModel;
        _treeRenderer = treeRenderer;
        _border = new MutableEmptyBorder(0);
        setBorder(_border);
        setOpaque(false);

        // Unselected rows take the combo box background so they blend with the popup.
        if (treeRenderer instanceof DefaultTreeCellRenderer)
        {
            DefaultTreeCellRenderer renderer =
                (DefaultTreeCellRenderer)treeRenderer;
            renderer.setBackgroundNonSelectionColor(
                UIManager.getColor("ComboBox.background"));
        }
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        // A null value leaves an empty panel.
        if (value == null)
        {
            removeAll();
        }
        else
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            _treeModel.isLeaf(value);

            // Check if it's being rendered as the ComboBox or selected item
            if (index == -1)
            {
                // Index -1 is the combo box's own display area, which is drawn without a selection
                // highlight and, below, without indentation.
                isSelected = false;
            }

            Component comp = _treeRenderer.getTreeCellRendererComponent(
                _tree, value, isSelected, true, _treeModel.isLeaf(value),
                index, cellHasFocus);
            removeAll();
            add(comp);

            // Check if it's being rendered as the ComboBox item
            if (index == -1)
            {
                _border.setBorderInsets(0, 3, 0, 0);
            }
            else
            {
                // Top-level nodes, level 1, get 3 pixels, and each deeper level adds INDENT; with
                // an INDENT of 7, a level-3 node is inset 3 + 14 = 17 pixels.
                _border.setBorderInsets(0, 3 + (INDENT * (node.getLevel() - 1)), 0, 0);
            }
        }

        return this;
    }
}
