/*
 * Borderless frame that shows an image above a white bar, with a status message on the left and a
 * version label on the right. The window is sized and centered on screen once it has been built.
 */
package com.calvator.widgets;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.calvator.nls.NLS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public final class SplashWindow extends JFrame {
    private JLabel _status;
    private JLabel _version;

    public SplashWindow(String image) {
        setUndecorated(true);

        Font font = new Font("Arial", Font.PLAIN, 12);
        // Both labels start with a single space rather than empty text, so the bar has a text
        // line's height before any real text is set.
        _status = new JLabel(" ", SwingConstants.LEFT);
        _status.setFont(font);
        _version = new JLabel(" ", SwingConstants.RIGHT);
        _version.setFont(font);

        ButtonBarBuilder south = new ButtonBarBuilder();
        south.getPanel().setBackground(Color.WHITE);
        south.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        south.addFixed(_status);
        // Glue between the two fixed labels pushes the version label to the right edge.
        south.addGlue();
        south.addFixed(_version);

        JComponent contentPane = (JComponent) getContentPane();
        contentPane.setBorder(LineBorder.createBlackLineBorder());
        contentPane.add(new JLabel(ImageMgr.getImage(image)), BorderLayout.CENTER);
        contentPane.add(south.getPanel(), BorderLayout.SOUTH);

        // Packing before centering gives the window the final size that centering needs.
        pack();
        GuiUtils.centerInScreen(this);
    }

    public void setStatus(String status) {
        // Null status is rejected here instead of being passed to the label.
        if (status == null) throw new IllegalArgumentException("Status cannot be null");
        _status.setText(status);
    }

    public void setVersion(String version) {
        _version.setText(NLS.getString("splash.version", version));
    }
}
