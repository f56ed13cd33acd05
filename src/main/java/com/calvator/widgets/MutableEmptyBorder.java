/*
 * An empty border whose insets can be reset after construction by writing EmptyBorder's protected
 * fields.
 */
package com.calvator.widgets;

import javax.swing.border.EmptyBorder;

public class MutableEmptyBorder extends EmptyBorder {

public MutableEmptyBorder(int val)
{
super(val, val, val, val);
}

public MutableEmptyBorder(int top, int left, int bottom, int right)
{
super(top, left, bottom, right);
}

/**
 * Gives all four sides one value, as the single-value constructor does.
 */
public void setBorderInsets(int val) 
{
this.top = val;
this.left = val;
this.bottom = val;
this.right = val;
}

public void setBorderInsets(int top, int left, int bottom, int right)
{
this.top = top;
this.left = left;
this.bottom = bottom;
this.right = right;
}

}
