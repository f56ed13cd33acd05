package com.calvator.widgets;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer of the application's trees. In an NBTree, the node that opened a popup
 * menu is drawn with the focus outline while the menu shows.
 */
public class NBTreeCellRenderer extends DefaultTreeCellRenderer
{
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The popup node is passed as focused, so the default renderer draws its focus outline;
		// its selection state is left as it is.
		boolean popup = (tree instanceof NBTree) && ((NBTree) tree).isPopupNode(value);
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus || popup);
	}
}
