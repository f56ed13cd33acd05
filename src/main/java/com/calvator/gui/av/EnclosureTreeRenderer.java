/*
 * Renders tree nodes whose user object is NbIconable with the icon the AVBotz supplies, scaled
 * toward the tree's row height, and with the variable's display label. Remote enclosures get a
 * localized "linked" suffix. Until setBotz receives a non-null value, only the superclass
 * rendering applies.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTreeCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class EnclosureTreeRenderer extends NBTreeCellRenderer
{
	/**
	 * Stays null until setBotz is called, and while null every row keeps the superclass's text and
	 * icon.
	 */
	private AVBotz _botz = null;
	
	public EnclosureTreeRenderer()
	{
		super();
	}
	
	public void setBotz(AVBotz b)
	{
		_botz = b;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
											      boolean expanded, boolean leaf, int row,
											      boolean hasFocus)
	{
		// The superclass sets the text, colours and default icon first, and the code below
		// overrides only the icon and text.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (_botz != null)
		{
			DefaultMutableTreeNode    node    = (DefaultMutableTreeNode)value;
			Object                    obj     = node.getUserObject();
			if (obj instanceof NbIconable)
			{
				NbIconable iconObj = (NbIconable)obj;
				String     label   = ((Variable)iconObj).getDisplayLabel();

				// has icon
				if (iconObj.getIconName() != null)
				{
					// get icon for this object
					ImageIcon temp = _botz.getIcon(iconObj);
					// When getIcon returns null, the icon chosen by the superclass stays on the
					// row.
					if (temp != null)
					{
						// ensure icon fits in tree 
						if (temp.getIconHeight() > tree.getRowHeight())
						{
							// shrink
							temp = GuiUtils.shrinkIcon(temp);
						}
						else if (temp.getIconHeight() < tree.getRowHeight())
						{
							// enlarge
							temp = GuiUtils.enlargeIcon(temp);
						}
						// An icon whose height already equals the row height is set unchanged.
						setIcon(temp);
					}
				}

				// add extra information to remote enclosures
				if (obj instanceof NbEnclosure)
				{
					NbEnclosure nbEnc = (NbEnclosure)obj;
					if (nbEnc.isRemote())
					{
						// The localized marker is appended after a space, so the display label
						// itself is left as it is.
						label += " " + NLS.getString("nbEnclosure.linked");
					}
				}
				setText(label);
			}
			else
			{
				// Nodes that are not iconable show no icon at all, which clears whatever the
				// superclass assigned.
				setIcon(null);
			}
		}
		// The same renderer component is reused and returned for every row.
		return this;
	}
}
