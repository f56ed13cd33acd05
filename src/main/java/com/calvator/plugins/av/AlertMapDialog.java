/*
 * Works like the graph dialog, but for a map image. The map's URL and resolution feed an
 * ImageRequester and a placeholder label. setVisible(true) only launches the request. The dialog
 * appears from requestFinished, showing either the image or an error text, except for an HTTP 404,
 * which raises an alert and disposes the dialog unseen.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbMapFileSet;
import com.calvator.request.ImageRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class handles displaying an NBMap alarm map.
 *
 */
public class AlertMapDialog extends NBDialog implements RequesterWorker.Listener2
{
	private ImageRequester _requester;
	private JLabel _mapLabel;


	public AlertMapDialog(Dialog owner, Host host, NbMapFileSet map)
	{
		super(owner, NLS.getString("plugin.alerts.map.title"), true, 8);

		_requester = new ImageRequester(host, map.getURL());
		_mapLabel = new JLabel(NLS.getString("plugin.alerts.details.loadMap"), JLabel.CENTER);
		_mapLabel.setVerticalTextPosition(JLabel.TOP);

		JPanel pane = new JPanel(new BorderLayout(0, 5));
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel header = new JLabel(map.getLabel());
		header.setIcon(ImageMgr.getImage("/com/calvator/plugins/av/images/map.png"));
		pane.add(header, BorderLayout.NORTH);
		pane.add(_mapLabel, BorderLayout.CENTER);
		setContentPane(pane);
		// The preferred size is set after setContentPane but still before pack(), so the packed
		// dialog already fits the full map resolution.
		_mapLabel.setPreferredSize(new Dimension(map.getXResolution(), map.getYResolution()));

		pack();
		centerInFrame();
	}


	public void setVisible(boolean v)
	{
		// The dialog becomes visible only once the request completes, through the superclass call
		// in requestFinished.
		if (v)
			new RequesterWorker(this, _requester, this).start();
		else
			super.setVisible(false);
	}

	//////////////////////////////////////////////////////////////////
	//      From RequesterWorker.Listener2
	//
	public void requestFinished(RequesterWorker.Event ev)
	{
		ImageRequester req = (ImageRequester) ev.getRequester();

		if (req.isSuccess())
		{
			_mapLabel.setText("");
			_mapLabel.setIcon(req.getImageIcon());
			// This calls super rather than this.setVisible, because the override would start a
			// fresh request instead of showing the dialog.
			super.setVisible(true);
		}
		else if (req.getURLReturnCode() == 404)
		{
			AlertDialog.error(this, NLS.getString("plugin.alerts.map.notFound.msg"), NLS.getString("plugin.alerts.map.notFound.info"));
			dispose();
		}
		else
		{
			_mapLabel.setText(NLS.getString("plugin.alerts.map.error"));
			super.setVisible(true);
		}
	}
}
