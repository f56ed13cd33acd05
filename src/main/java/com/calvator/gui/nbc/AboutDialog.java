package com.calvator.gui.nbc;

import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.upgrade.request.AboutRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.ServerVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Presents build and version information.
 **/
public class AboutDialog
		extends NBDialog
{
	private NBTextField		serverVersion;
	private NBTextField		serverBuild;
	private NBTextField		serverMinClient;
	private NBTextField		serverMacAddress;
	private NBTextField		serverModel;
	private NBTable			productsTable;
	private ProductsTableModel	productsModel;
	private JTextArea		copyrightText;

	public AboutDialog(Frame owner)
	{
		super(owner, NLS.getString("nbc.about.title"), true, 8);

		JComponent contentPane;

		contentPane = (JComponent) getRootPane().getContentPane();

		contentPane.setBorder(null);

		getButtonPanel().setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 3));

		

		// Create the server obtainables
		serverBuild = NBTextField.createLabel();
		serverVersion = NBTextField.createLabel();
		serverModel = NBTextField.createLabel();
		serverMinClient = NBTextField.createLabel();
		serverMacAddress = NBTextField.createLabel();
		copyrightText = new JTextArea();
		copyrightText.setEditable(false);
		copyrightText.setRows(4);

		// Create the products table
		productsModel = new ProductsTableModel();
		productsTable = new NBTable(productsModel);

		productsTable.setCellSelectionEnabled(false);
		productsTable.getTableHeader().setReorderingAllowed(false);
		productsTable.setVisibleRowCount(3);
		// Description gets 80 percent of the width and version 20, matching model columns 0 and 1.
		productsTable.setColumnWidthPercentages(new float[] { .8f, .2f });
		productsTable.getTableHeader().setResizingAllowed(false);

		init();

		// The dialog is packed once here to the content present after init, and resizing is then
		// turned off.
		pack();
		centerInFrame();
		setResizable(false);
	}

	private void init()
	{
		JLabel splash = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/nbc_splash.jpg"));

		splash.setBackground(Color.WHITE);
		splash.setOpaque(true);

		getContentPane().add(splash, BorderLayout.NORTH);

		FormPanel versionPanel;
		JScrollPane tableScroll;
		
		versionPanel = new FormPanel();
		versionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		// Add the GUI component data
		NBVersion uiVersion = BCApp.getInstance().getUiVersion();

		versionPanel.addRow(NLS.getString("nbc.about.guiVersionLabel"), NBTextField.createLabel(uiVersion.toString()));
		versionPanel.addRow(NLS.getString("nbc.about.guiBuildLabel"), NBTextField.createLabel(uiVersion.getBuildNumber()));
		versionPanel.addSeparator("");

		// Add the server obtainables
		versionPanel.addRow(NLS.getString("nbc.about.serverModelLabel"), serverModel, true);
		versionPanel.addRow(NLS.getString("nbc.about.serverVersionLabel"), serverVersion, true);
		versionPanel.addRow(NLS.getString("nbc.about.serverBuildLabel"), serverBuild, true);
		versionPanel.addRow(NLS.getString("nbc.about.serverMinClient"),serverMinClient, true);
		versionPanel.addSeparator("");
		versionPanel.addRow(NLS.getString("nbc.about.macAddress"),serverMacAddress, true);

		// Add the table of installed packages
		tableScroll = new JScrollPane(productsTable);
		versionPanel.addSeparator("");
		versionPanel.addRow(new JLabel(NLS.getString("nbc.about.installedProds")), false);
		versionPanel.addRow(tableScroll, true);
		
		versionPanel.addSeparator("");
		versionPanel.addRow(new JLabel(NLS.getString("nbc.about.copyright"),JLabel.CENTER), true);
		versionPanel.addRow(new JScrollPane(copyrightText), true);

		// Add the version panel to the contentPane
		getContentPane().add(new JScrollPane(versionPanel), BorderLayout.CENTER);

		// Attempt to pull the server data
		new RequestJob(new AboutRequester(), this, this).start();
	}

	/**
	 * Receives the completed AboutRequester; every value shown in the server part of the form
	 * comes from its ServerVersion.
	 */
	private void handleRequest(RequestJob j, AboutRequester r)
	{
		ServerVersion version = r.getServerVersion();

		serverModel.setText(version.getModel());
		
		NBVersion servVers = version.getServerVersion();

		serverBuild.setText(servVers.getBuildNumber());
		serverVersion.setText(servVers.toString());

		NBVersion minClientVers = version.getMinClientVersion();

		serverMinClient.setText(minClientVers.toString());
		serverMacAddress.setText(version.getMacAddress());
		copyrightText.setText(version.getContribCopyrights());
		// Text fields are overwritten, but addAll appends, so a second response would list each
		// package twice.
		productsModel.addAll(version.getInstalledPackages());
	}

	/**
	 * Two-column table model over Package rows: description in column 0, version in column 1.
	 */
	private static class ProductsTableModel
			extends NBTableModel
	{

		ProductsTableModel()
		{
			super(new String[] { NLS.getString("nbc.about.prodDesc"), NLS.getString("nbc.about.prodVers") });
		}

		public Object getValueAt(int row, int col)
		{
			// Rows are cast to Package, so only Package objects may be added to this model; any
			// column past 1 yields null.
			com.calvator.upgrade.model.Package pkg = (com.calvator.upgrade.model.Package) get(row);

			switch(col)
			{
			case 0:
				return pkg.getDescription();
			case 1:
				return pkg.getVersion();
			default:
				return null;
			}
		}
	}
}
