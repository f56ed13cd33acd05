package com.calvator.widgets;

import com.apc.isxc.util.Predicate;
import com.calvator.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Holds static helpers for JTrees whose nodes are DefaultMutableTreeNode, under a
 * DefaultTreeModel; other node or model types fail the casts.
 */
public abstract class TreeUtils
{
    /**
     * Save the current expand/collapse and selection states of a JTree.  The
     * states are saved as user objects held by the nodes rather than as the
     * nodes themselves so that the tree can later be reconstructed from scratch
     * and the expand/collapse and selection states preserved.  This is useful
     * when the tree must be cleared and then repopulated from what looks like
     * an identical source.
     * 
     * @param tree tree to save the expand/collapse and selection states of
     * @param root the root node of the (sub)tree to save the states of
     * @return an opaque object to be passed to the restoreExpansionAndSelection
     * method to restore the saved states
     */

    public static Object saveExpansionAndSelection(JTree tree,
                                                   DefaultMutableTreeNode root)
    {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        Collection expandedNodes = new ArrayList();
        // Only expanded descendants of root are recorded. The user objects are matched later with
        // equals(), so they need a stable equals() that survives the tree being rebuilt.
        Enumeration en = tree.getExpandedDescendants(new TreePath
                                                     (model.getPathToRoot(root)));

        while (en != null && en.hasMoreElements())
        {
            TreePath path = (TreePath) en.nextElement();

            expandedNodes.add(getUserObject(path.getLastPathComponent()));
        }

        Collection selectedNodes = new ArrayList();
        TreePath paths[] = tree.getSelectionPaths();

        if (paths != null)
            for (TreePath path : paths)
                selectedNodes.add(getUserObject(path.getLastPathComponent()));

        // The returned token is a Pair: first holds the expanded user objects, second the selected
        // ones.
        return new Pair(expandedNodes, selectedNodes);
    }

    /**
     * Restore the expand/collapse and selection states of a JTree.  See the
     * saveExpansionAndSelection method above for a note on why states are
     * recorded as user objects rather than as nodes.
     * 
     * @param o object returned by the saveExpansionAndSelection method
     *          above that contains the saved expand/collapse and selection
     * @param tree tree to restore the expand/collapse and selection states of
     * @param root the root node of the (sub)tree to restore the states of
     */

    public static void restoreExpansionAndSelection(JTree tree,
                                                    DefaultMutableTreeNode root,
                                                    Object o)
    {
        Pair token = (Pair) o;
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        Collection expandedNodes = (Collection) token.first;

        // Saved objects that no longer appear under root are skipped.
        for (Object obj : expandedNodes)
        {
            DefaultMutableTreeNode node = findNode(root, obj);

            if (node != null)
                tree.expandPath(new TreePath(model.getPathToRoot(node)));
        }

        Collection selectedNodes = (Collection) token.second;

        // If nothing was saved as selected, the current selection is kept. If something was saved
        // but none of it can be found, the selection is cleared to an empty array.
        if (selectedNodes.size() > 0)
        {
            List<TreePath> paths = new ArrayList<TreePath>();

            for (Object obj : selectedNodes)
            {
                DefaultMutableTreeNode node = findNode(root, obj);

                if (node != null)
                    paths.add(new TreePath(model.getPathToRoot(node)));
            }

            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        }
    }

    /**
     * Select all nodes that correspond to user objects that satisfy a given
     * predicate.
     */

    public static <T> void selectNodes(JTree tree,
                                       DefaultMutableTreeNode startFrom,
                                       Predicate<T> predicate,
                                       Class<T> clazz)
    {
        Enumeration en = startFrom.depthFirstEnumeration();
        List<TreePath> newSel = new ArrayList<TreePath>();

        while (en.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en
                .nextElement();
            Object obj = node.getUserObject();

            if (clazz.isInstance(obj))
            {
                T t = clazz.cast(obj);

                if (predicate.evaluate(t))
                {
                    newSel.add(new TreePath(((DefaultTreeModel) tree.getModel())
                                            .getPathToRoot(node)));
                }
            }                
        }

        // Replaces the whole selection; if nothing matches, the selection is cleared.
        tree.setSelectionPaths(newSel.toArray(new TreePath[newSel.size()]));
    }

    /**
     * Get all user objects that are of a specified type, starting from a
     * given node of the tree.
     * 
     * @param <T> type of nodes to return
     * @param startFrom node to start from
     * @param nodeType type of nodes to find
     * @return set of nodes
     */

    public static <T> Set<T> getUserObjects(DefaultMutableTreeNode startFrom,
                                            Class<T> nodeType)
    {
        // Results are collected in a set, so equal user objects are returned only once.
        Set<T> rc = new HashSet<T>();
        Enumeration en = startFrom.depthFirstEnumeration();

        while (en.hasMoreElements())
        {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) en.nextElement();
            Object obj = getUserObject(node);
            
            if (nodeType.isInstance(obj))
                rc.add(nodeType.cast(obj));
        }

        return rc;
    }

    /**
     * Get all user objects that are of a specified type and that are currently
     * selected.
     * 
     * @param <T> type of nodes to return
     * @param tree JTree to get nodes from
     * @param userObjectType type of nodes to find
     * @return set of nodes
     */

    public static <T> Set<T> getSelectedUserObjects(JTree tree,
                                                    Class<T> userObjectType)
    {
        Set<T> rc = new HashSet<T>(tree.getSelectionCount());
        TreePath paths[] = tree.getSelectionPaths();

        if (paths != null)
            for (TreePath path : paths)
            {
                Object obj = getUserObject(path.getLastPathComponent());

                if (userObjectType.isInstance(obj))
                    rc.add(userObjectType.cast(obj));
            }

        return rc;
    }

    public static <T> T findUserObject(DefaultMutableTreeNode startNode,
                                       Predicate<T> predicate,
                                       Class<T> clazz)
    {
        DefaultMutableTreeNode node = findNode(startNode, predicate, clazz);

        if (node != null)
            return clazz.cast(node.getUserObject());
        else
            return null;
    }

    /**
     * Locates a tree node by means of a predicate.
     * <p>
     * Returns the first node found in a pre-order traversal of the tree that
     * satisfies the predicate.
     *
     * @param predicate to test nodes against
     * @param clazz class to test userObjects against
     * @return node in tree for which the predicate is true
     */

    public static <T> DefaultMutableTreeNode findNode(DefaultMutableTreeNode startNode,
                                                      Predicate<T> predicate,
                                                      Class<T> clazz)
    {
        // The start node itself is never tested; only its descendants are, in pre-order.
        for (int i = 0; i < startNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                startNode.getChildAt(i);
            Object obj = node.getUserObject();

            if (clazz.isInstance(obj))
            {
                T t = clazz.cast(obj);

                if (predicate.evaluate(t))
                    return node;
            }

            if (node.getChildCount() > 0)
            {
                DefaultMutableTreeNode tmp = findNode(node, predicate, clazz);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

    /**
     * Find a tree node with given userObject. This uses a breadth
     * first search to find the node closer to the root.
     */

    public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root,
                                                  Object userObject)
    {
        if (root == null)
            return null;

        // Traverse tree
        Enumeration nodes = root.breadthFirstEnumeration();

        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes
                .nextElement();

            // Null user objects never match, and a null argument always returns null.
            if ((node.getUserObject() != null) && (userObject != null) &&
                    node.getUserObject().equals(userObject))
                return node;
        }

        // No node found, return null
        return null;
    }

    /**
     * Selects the path at the given location unless it is already part of
     * the current selection.
     */

    public static void updateSelectionForPopupMenu(JTree tree, int x, int y)
    {
        // Right-clicking inside an existing multi-selection keeps that selection, so a pop-up
        // action applies to every selected node.
        TreePath path = tree.getPathForLocation(x, y);

        if (path != null)
        {
            TreePath selection[] = tree.getSelectionPaths();
            boolean isSelected = false;

            if (selection != null)
                for (TreePath currPath : selection)
                    if (currPath.equals(path))
                    {
                        isSelected = true;

                        break;
                    }

            if (!isSelected)
                tree.setSelectionPath(path);
        }
    }

    private static Object getUserObject(Object treeNode)
    {
        return ((DefaultMutableTreeNode) treeNode).getUserObject();
    }

}
