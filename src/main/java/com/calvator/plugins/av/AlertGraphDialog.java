/*
 * Shows a modal dialog holding one graph image fetched from a host. The constructor only builds
 * the layout and the ImageRequester, and fetches nothing. Calling setVisible(true) starts a
 * RequesterWorker with this dialog as its listener. When that finishes, requestFinished either
 * shows the dialog with the image, shows it with an error text, or reports a 404 and disposes the
 * dialog without it ever being shown.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbGraphFileSet;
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
 * This class handles displaying an NBGraph alarm graph.
 *
 */
public class AlertGraphDialog extends NBDialog implements RequesterWorker.Listener2
{
	private ImageRequester _requester;
	private JLabel _graphLabel;


	public AlertGraphDialog(Dialog owner, Host host, NbGraphFileSet graph)
	{
		super(owner, NLS.getString("plugin.alerts.graph.title"), true, 8);

		_requester = new ImageRequester(host, graph.getURL());
		_graphLabel = new JLabel(NLS.getString("plugin.alerts.details.loadGraph"), JLabel.CENTER);
		_graphLabel.setVerticalTextPosition(JLabel.TOP);
		// Sizing the label to the graph's resolution before pack() gives the dialog its final size
		// while only the loading text shows, so it need not be resized when the image arrives.
		_graphLabel.setPreferredSize(new Dimension(graph.getXResolution(), graph.getYResolution()));

		JPanel pane = new JPanel(new BorderLayout(0, 10));
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel header = new JLabel(graph.getLabel());
		header.setIcon(ImageMgr.getImage("/com/calvator/plugins/av/images/graph.png"));
		pane.add(header, BorderLayout.NORTH);
		pane.add(_graphLabel, BorderLayout.CENTER);
		setContentPane(pane);

		pack();
		centerInFrame();
	}


	public void setVisible(boolean v)
	{
		// Passing true does not show the dialog here. It is shown later through super.setVisible
		// in requestFinished, which bypasses this override, so no second request is started.
		if (v)
			new RequesterWorker(this, _requester, this).start();
		else
			super.setVisible(false);
	}

	////////////////////////////////////////////////////////////////////
	//        From RequesterWorker.Listener2
	//
	public void requestFinished(RequesterWorker.Event ev)
	{
		ImageRequester req = (ImageRequester) ev.getRequester();

		if (req.isSuccess())
		{
			_graphLabel.setText("");
			_graphLabel.setIcon(req.getImageIcon());
			super.setVisible(true);
		}
		else if (req.getURLReturnCode() == 404)
		{
			AlertDialog.error(this, NLS.getString("plugin.alerts.graph.notFound.msg"), NLS.getString("plugin.alerts.graph.notFound.info"));
			// A missing graph is reported in a separate alert, and this dialog is released without
			// ever having been shown.
			dispose();
		}
		else
		{
			_graphLabel.setText(NLS.getString("plugin.alerts.graph.error"));
			super.setVisible(true);
		}
	}
}
