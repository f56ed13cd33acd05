/*
 * Tree node whose insert ignores the requested index and places each child in sorted order.
 * Children must themselves be NBTreeNode.
 */
package com.calvator.widgets;

import com.calvator.nls.NLSComparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

//--------------------------------------------------------------------
//	This class adds Sortable to the DefaultMutableTreeNode so that child
//	nodes are kept ordered by weight, then by comparison.
//-------------------------------------------------------------------
public class NBTreeNode extends DefaultMutableTreeNode implements Sortable
{
	private int _weight;

   
//---------------------------------------------------------------------------
//	Constructors accepted by the DefaultMutableTreeNode
//---------------------------------------------------------------------------
	public NBTreeNode()
	{
		super();
	}

	public NBTreeNode(Object userObject)
	{
		super(userObject);
	}

	public NBTreeNode( Object userObject, boolean allowsChildren )
	{
		super(userObject, allowsChildren);
   }

	public NBTreeNode(Object userObject, boolean allowsChildren, int weight)
	{
		super(userObject, allowsChildren);
		_weight = weight;
	}

	//---------------------------------------------------------------------------
	public int getWeight()
	{
		return _weight;
	}

	//---------------------------------------------------------------------------
	public int compareTo(Object o)
	{
		// Compares user objects only when this node's object is Comparable and the other is an
		// NBTreeNode; otherwise the toString texts are compared with NLSComparator.
		if(getUserObject() instanceof Comparable && o instanceof NBTreeNode)
		{
			Comparable test = (Comparable)getUserObject();
			return (test.compareTo(((NBTreeNode)o).getUserObject()));
		}
		else
			return NLSComparator.getInstance().compare(toString(), o.toString());
	}

	//---------------------------------------------------------------------------
	public void insert(MutableTreeNode newChild, int childIndex)
	{
		if (!(newChild instanceof NBTreeNode))
			throw new IllegalArgumentException("Can only add NBTreeNode nodes");
		else
		{
			Sortable newItem = (Sortable)newChild;
			int newWeight = newItem.getWeight();
			int i = getChildCount();
			// Scans for the first child of higher weight, or of equal weight that sorts after the
			// new node. For example, with weights 1, 2, 2, 5 and a new weight-2 node that sorts
			// before both weight-2 children, i stops at 1.
			for(i=0; i < getChildCount(); ++i)
			{
				Sortable curItem = (Sortable)getChildAt(i);
				int curWeight = curItem.getWeight();
				if(newWeight < curWeight)
					break;
				else if(newWeight == curWeight)
				{
					if(newItem.compareTo(curItem) < 0)
						break;
				}
			}
			// When no child qualifies, i equals the child count and the node is appended.
			super.insert(newChild, i);
		}
	}
}
