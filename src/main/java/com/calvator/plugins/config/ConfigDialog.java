package com.calvator.plugins.config;

import com.calvator.gui.av.AVBotz;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The abstract base class for all "config dialogs".
 */
public abstract class ConfigDialog extends NBDialog
{
	public ConfigDialog(Frame owner, String title, int btnMask)
	{
		super(owner, title, true, btnMask);
	}

	/**
	 * Pops open the "config dialog".
	 */
    public abstract void start(AVBotz botz);

	/**
	 * Showing the dialog is deferred with <code>SwingUtilities.invokeLater()</code>,
	 * so this call returns at once; hiding happens immediately.
	 */
	@Override
    public void setVisible(final boolean v)
	{
		if(v)
		{
			// Showing a modal dialog blocks its caller, so it is queued on the event thread and
			// the caller returns at once.
			Runnable r = new Runnable() 
			{
				@Override
                public void run()
				{
					ConfigDialog.super.setVisible(v);
				}
			};
			SwingUtilities.invokeLater(r);
		}
		else
		{
			super.setVisible(v);
		}
	}

	/**
	 * A helper method to create a label that's intended to be some help text
	 * shown at the top of the page.
	 */
	protected JLabel createHelpLabel(String text, String icon)
	{
		icon = "/com/calvator/plugins/config/images/" + icon + ".png";
		// Help text is wrapped at 60 characters into HTML lines, since a JLabel does not wrap
		// plain text.
		JLabel label = new JLabel("<html>" + GuiUtils.breakIntoHtmlLines(text, 60) + "</html>",
			ImageMgr.getImage(icon, getClass().getClassLoader()),
			SwingConstants.LEFT);
		label.setIconTextGap(8);
		label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		label.setVerticalAlignment(JLabel.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		return label;
	}
}
