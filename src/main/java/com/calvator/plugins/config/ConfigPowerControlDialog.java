/*
 * Wraps a PowerControlPodEditPanel in a dialog, adding a header built from the panel's own text
 * and icon when either exists. start hands the panel the host and starts it, and requestFinished,
 * called back by RequesterWorker, sizes the dialog and shows it. ok asks for confirmation when the
 * panel reports unsaved changes before closing through super.ok, and dispose releases the panel
 * before the dialog.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ConfigPowerControlDialog
	extends ConfigDialog
	implements RequesterWorker.Listener, ActionListener
{
	private static final long serialVersionUID = 1L;

	private PowerControlPodEditPanel _panel = null;
	private Host _host;

	private static final String title = NLS.getString("config.power.title");
	private static final String text = NLS.getString("config.power.text");
	private static final String icon = "com/calvator/plugins/config/images/menu_link_pwrsw.png";
	
	public ConfigPowerControlDialog(Frame owner)
	{
		super(owner, title, 14);
		
		// _host is still null when the panel is built here; the real host is handed over later
		// through setHost in start.
		_panel = new PowerControlPodEditPanel(this, _host, title, text, icon);
		
		String text = _panel.getHeaderText();
		Icon icon = _panel.getHeaderIcon();
		JLabel header = null;
		if (text != null || icon != null)
		{
			header = new JLabel(text, icon, SwingConstants.LEFT);
			header.setIconTextGap(8);
			// The header takes the dialog border's top, left and right insets but only 2 pixels at
			// the bottom, keeping it close to the panel.
			Insets insets = Borders.DIALOG_BORDER.getBorderInsets(header);
			header.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, 2, insets.right));		
			this.getContentPane().add(header, BorderLayout.NORTH);
		}
		
		this.getContentPane().add(_panel, BorderLayout.CENTER);
		setRevertButtonText(_panel.isRevertButton());
		this.pack();
		this.centerInFrame();
	}
	
	public void start(AVBotz botz)
	{
		this._host = botz.getHost();
		_panel.setHost( this._host );

		_panel.start();
	}
	
	public void ok()
	{
		if (_panel != null)
		if (_panel.hasPanelChanged())
		{
			int rc = com.calvator.widgets.AlertDialog.ask(
				this, "Unsaved Changes",
				"Are You sure you want to exit?");

			// Only an explicit No keeps the dialog open; any other answer falls through to
			// super.ok.
			if (rc == AlertDialog.NO_OPTION)
			{
				return;
			}
	    }

		super.ok();
	}	
	
	public void actionPerformed(ActionEvent e)
	{
		
	}

	/**
	 * on finish - visible after load - called when finish is received by RequesterWorker
	 */
	public void requestFinished(Requester requester, Throwable exception)
	{
		// Only the width is raised: a preferred size of 600 by 400 becomes 800 by 400, while
		// anything wider is kept. The dialog is shown whether or not the request failed.
		int minWidth = 800;
	        Dimension size = this.getPreferredSize();
	        
	        if (size.width < minWidth)
	        {
	            size.width = minWidth;
	        }
	        
	        setSize(size);
		setVisible(true);
	}
	
	public void dispose()
	{
		// The panel is disposed first and then cleared; ok checks _panel for null before using it.
		_panel.dispose();
		_panel = null;
		_host = null;
		this.removeAll();
		
		super.dispose();
	}
	
}
