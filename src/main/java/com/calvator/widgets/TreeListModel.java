/*
 * Presents a tree as a flat combo box list whose order is a preorder walk of
 * DefaultMutableTreeNode nodes from the model's root, with the root left out. Every lookup walks
 * the tree again instead of caching, so sizes and positions follow the current tree. Any tree
 * change makes the inner listener announce the whole list range to list views. The selected item
 * is held separately and is not checked against the tree.
 */
package com.calvator.widgets;

import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * The model for the combo box drop down list
 *
 */
@SuppressWarnings("serial")
public class TreeListModel
    extends AbstractListModel
    implements ComboBoxModel
{
    private TreeModel _treeModel;
    private Object _selected;

    public TreeListModel(TreeModel treeModel)
    {
        _treeModel = treeModel;
        _treeModel.addTreeModelListener(new ListModelTreeModelListener());
    }

    /**
     * Assumes the node at that position is a DefaultMutableTreeNode.
     */
    public Object getUserObject(int index)
    {
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)getElementAt(index);
        return node.getUserObject();
    }

    /**
     * Returns the position of the first node whose user object equals obj, in the same order as
     * getElementAt. Returns -1 when obj is null or no node matches.
     */
    public int getIndexOfUserObject(Object obj)
    {
        if (obj != null)
        {
            DefaultMutableTreeNode root =
                (DefaultMutableTreeNode)_treeModel.getRoot();
            Enumeration en = root.preorderEnumeration();

            // Remove the root node
            en.nextElement();

            int index = 0;

            while (en.hasMoreElements())
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode)en.nextElement();

                if (obj.equals(node.getUserObject()))
                    return index;

                ++index;
            }
        }

        return -1;
    }

    public int getIndexOf(DefaultMutableTreeNode node)
    {
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)_treeModel.getRoot();
        Enumeration en = root.preorderEnumeration();

        // Remove the root node
        en.nextElement();

        int index = 0;

        while (en.hasMoreElements())
        {
            DefaultMutableTreeNode tmp =
                (DefaultMutableTreeNode)en.nextElement();

            if (node.equals(tmp))
                return index;

            ++index;
        }

        return -1;
    }

    public int getSize()
    {
        return getSize((DefaultMutableTreeNode)_treeModel.getRoot());
    }

    /**
     * Counts all descendants of node: its children plus the counts under each child that has
     * children. Example: a root with A, which has children A1 and A2, and B gives 2 + 2 = 4,
     * matching the list A, A1, A2, B.
     */
    private int getSize(DefaultMutableTreeNode node)
    {
        int count = node.getChildCount();

        for (int i = 0; i < node.getChildCount(); ++i)
        {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode)node.getChildAt(i);
            if (child.getChildCount() > 0)
            {
                count += getSize(child);
            }
        }

        return count;
    }

    /**
     * Steps index nodes into the preorder walk after the root, so the cost grows with the index.
     * An index at or beyond getSize makes the enumeration run out and throw.
     */
    public Object getElementAt(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException("Index: " + index);

        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)_treeModel.getRoot();
        Enumeration en = root.preorderEnumeration();

        // Remove the root node
        en.nextElement();

        for (int i = 0; i < index; ++i)
        {
            Object obj = en.nextElement();
            if (obj == null)
                throw new IndexOutOfBoundsException("Index: " + index +
                    ", Size: " + index + 1);
        }

        return en.nextElement();
    }

    public void setSelectedItem(Object anObject)
    {
        // Fires only on a real change, including a change to or from null; the range -1, -1 is how
        // a combo box model signals a new selection.
        if (((_selected != null) && !_selected.equals( anObject)) ||
            ((_selected == null ) && (anObject != null)))
        {
            _selected = anObject;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem()
    {
        return _selected;
    }

    /**
     * Every tree event, whatever its kind, reports the whole list from 0 to the current size minus
     * one as an added interval, so list views redo every row.
     */
    private class ListModelTreeModelListener
        implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
            fireIntervalAdded(TreeListModel.this, 0, getSize() - 1);
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            fireIntervalAdded(TreeListModel.this, 0, getSize() - 1);
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            fireIntervalAdded(TreeListModel.this, 0, getSize() - 1);
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            fireIntervalAdded(TreeListModel.this, 0, getSize() - 1);
        }
    }
}
