/*
 * A line border whose color can be changed later via LineBorder's protected lineColor field.
 */
package com.calvator.widgets;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class MutableLineBorder extends LineBorder {

public MutableLineBorder(Color c, int thickness)
{
super(c, thickness);
}

public void setLineColor(Color c)
{
this.lineColor = c;
}

}
