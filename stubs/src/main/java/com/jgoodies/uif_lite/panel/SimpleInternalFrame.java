/*
 * Stand-in for com.jgoodies.uif_lite.panel.SimpleInternalFrame of the JGoodies UIF Lite examples,
 * which no registry serves: a panel with a title bar above its content.
 */
package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel with a title bar at the top, drawn in the colors of an active internal frame. Content
 * added to the panel goes below the title bar (the layout is a BorderLayout, and
 * <code>add(component)</code> puts the component in its center). The panel's font is the
 * title's font.
 */
public class SimpleInternalFrame extends JPanel
{
    private JLabel _titleLabel;

    public SimpleInternalFrame(String title)
    {
        super(new BorderLayout());
        _titleLabel = new JLabel(title);
        _titleLabel.setFont(getFont());
        _titleLabel.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
        // Flat header and plain line border here; JGoodies paints a gradient header and a shadow
        // border.
        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        header.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
        header.add(_titleLabel, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow")));
    }

    public void setTitle(String title)
    {
        _titleLabel.setText(title);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // also called while JPanel's constructor installs the look and feel, before the title exists
        if (_titleLabel != null) {
            _titleLabel.setFont(font);
        }
    }
}
