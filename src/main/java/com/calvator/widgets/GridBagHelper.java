/*
 * Builds GridBagConstraints from a compact argument list and adds a component to a container in
 * one call. Spans of F, REMAINDER or RELATIVE also set the stretch weights. All components fill
 * their cell in both directions, and one overload adds an anchor while the others use CENTER or
 * the default.
 */
package com.calvator.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;

public class GridBagHelper
{
    /**
     * Short aliases for GridBagConstraints.RELATIVE (-1) and REMAINDER (0).
     */
    public static final int R = GridBagConstraints.RELATIVE;
    public static final int M = GridBagConstraints.REMAINDER;
    /**
     * Equals -2, a value distinct from both, meaning a one-cell span that takes extra space.
     */
    public static final int F = GridBagConstraints.RELATIVE-1;

    public static void add(Container parent,
                           JComponent comp,
                           int x, int y,
                           int dx, int dy,
                           int px, int py,
                           Insets in)
    {
        // Delegates with CENTER as the anchor.
        add(parent,comp,x,y,dx,dy,px,py,GridBagConstraints.CENTER,in);
    }

    public static void add(Container parent,
                           JComponent comp,
                           int x, int y,
                           int dx, int dy,
                           int px, int py,
                           int anchor,
                           Insets in)
    {
        GridBagConstraints g = new GridBagConstraints();
            
        g.gridx = x;
        g.gridy = y;
        g.ipadx = px;
        g.ipady = py;
        // F gives gridwidth 1 with weightx 1.0. A span of REMAINDER or RELATIVE is used as given
        // with weightx 1, and any other span gets weight 0.
        if(dx==F)
        {
            g.gridwidth=1;
            g.weightx = 1.0;
        }
        else
        {
            g.gridwidth=dx;
            g.weightx = 0.0;
            if(dx==M || dx==R) g.weightx = 1;
        }
        if(dy==F)
        {
            g.gridheight=1;
            g.weighty=1.0;
        }
        else
        {
            g.gridheight=dy;
            // The vertical weight is 1 when dy is REMAINDER or when dx is RELATIVE.
            if(dy==M || dx==R)
                g.weighty = 1;
            else
                g.weighty = 0;
        }
        g.fill = GridBagConstraints.BOTH;
        // A null Insets keeps the GridBagConstraints default.
        if(in != null)
            g.insets = in;
        g.anchor = anchor;
        parent.add(comp,g);
    }
    
    /**
     * Same rules as the JComponent overload, for any Component, with the default anchor left
     * unchanged.
     */
    public static void add(Container cont_parent,
                           Component comp_new,
                           int x, int y,
                           int dx,int dy,
                           int px,int py,
                           Insets in)
    {
        GridBagConstraints g = new GridBagConstraints();
            
        g.gridx=x; g.gridy=y;
        g.ipadx=px; g.ipady=py;
        if(dx==F)
        {
            g.gridwidth=1;
            g.weightx=1.0;
        }
        else
        {
            g.gridwidth=dx;
            g.weightx = 0.0;
            if(dx==M || dx==R) g.weightx = 1;
        }
        if(dy==F)
        {
            g.gridheight=1;
            g.weighty=1.0;
        }
        else
        {
            g.gridheight=dy;
            if(dy==M || dx==R)
                g.weighty = 1;
            else
                g.weighty = 0;
        }
        g.fill = GridBagConstraints.BOTH;
        if(in!=null) g.insets = in;

        cont_parent.add(comp_new,g);
    }
}
