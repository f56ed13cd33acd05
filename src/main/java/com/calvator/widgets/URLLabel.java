package com.calvator.widgets;

import com.calvator.gui.BrowserLauncher;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A URLLabel displays an URL as a text or an icon.  When the user clicks on it,
 * this label tries to open the corresponding URL by launching a browser.
 * 
 */

public class URLLabel extends JLabel implements MouseListener
{
    private String _url;

    /**
     * Constructor URLLabel
     * 
     * @param icon The icon to be shown.  The URL will be the 'alt text'.
     */

    public URLLabel(Icon icon, String url)
    {
        // The icon form has no text; url differs from the null text, so the URL becomes the tool
        // tip.
        this((String) null, url);

        setHorizontalAlignment(SwingConstants.LEFT);
        setIcon(icon);
    }

    public URLLabel(String text)
    {
        this(text, text);
    }

    public URLLabel(String text, String url)
    {
        super(text);

        _url = url;

        setForeground(Color.blue);

        // url must not be null. The tool tip is shown only when the displayed text is not the URL
        // itself.
        if (!url.equals(text))
            setToolTipText(url);

        addMouseListener(this);
    }

    public void mousePressed(MouseEvent e)
    {
        // Do nothing
    }

    public void mouseReleased(MouseEvent e)
    {
        // Do nothing
    }

    public void mouseClicked(MouseEvent ev)
    {
        // Each click starts a new BrowserLauncher for the stored URL.
        new BrowserLauncher(_url).start();
    }

    public void mouseEntered(MouseEvent ev)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent ev)
    {
        setCursor(Cursor.getDefaultCursor());
    }

}
