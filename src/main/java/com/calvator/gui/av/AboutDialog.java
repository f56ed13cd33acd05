package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.util.NBVersion;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextField;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AboutDialog extends NBDialog
{
	public AboutDialog(Frame owner)
	{
		super(owner, NLS.getString("av.about.title"), true, 8);

		setResizable(false);

		JComponent contentPane = (JComponent)getRootPane().getContentPane();
		contentPane.setBorder(null);

		getButtonPanel().setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 3));

		NBVersion version = AVApp.getInstance().getUiVersion();

		JPanel pane = new JPanel(new GridBagLayout());
		// One constraints object is reused for every cell, so each later cell inherits earlier
		// settings, such as fill BOTH and weightx 1, unless they are reset.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;

		// Add the big picture at the top of the dialog
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JLabel image = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/av_about.jpg"));
		image.setBackground(Color.WHITE);
		image.setOpaque(true);
		pane.add(image, gbc);

		// below the picture, add the Appliance icon
		gbc.gridheight = 3;
		// gridwidth goes back to 1 here; otherwise the icon would also span both columns.
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 10, 0, 10);
		gbc.weighty = 1;
		pane.add(new JLabel(ImageMgr.getImage("/com/calvator/gui/images/av_icon.png")), gbc);

		// Add the lines of text beside the icon
		gbc.anchor = GridBagConstraints.WEST;
		// gridheight returns to 1, so each text line takes one row beside the three-row icon.
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 0, 0, 10);
		pane.add(NBTextField.createLabel(NLS.getString("av.about.productName")), gbc);

		gbc.gridy = 2;
		gbc.insets = new Insets(0, 0, 0, 10);
		pane.add(NBTextField.createLabel(
			NLS.getString("av.about.version", version.getDisplayName())), gbc);

		gbc.gridy = 3;
		pane.add(new JLabel(NLS.getString("av.about.copyright")), gbc);

		setContentPane(pane);
		pack();
		centerInFrame();
	}
}
