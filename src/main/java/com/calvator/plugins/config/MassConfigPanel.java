/*
 * Declares what a mass-configuration dialog needs from an editable panel to apply its settings to
 * many devices. This covers per-tab read and write requesters, a callback that receives each read
 * result, capability queries for adding, testing, deleting and setting to a server, and the tab
 * layout the dialog builds.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.NBEditable;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * Editable panel that can be used by Mass Config.
 */
public interface MassConfigPanel extends NBEditable
{
	public Class getSetRequester(int tab);
	/**
	 * Builds the read for one device; panelSpecificData lets an implementation choose what to
	 * read.
	 */
	public MassConfigSetRequester getGetRequester(Host currentBot, Object panelSpecificData, int tab);
	public String getDialogTitle();
	public void pack();
	public void requestFinished(Requester r, Throwable thrown, boolean postOnly);
	public void clearData();
	/**
	 * May return null to skip the write, as a panel does when the user declines its confirmation.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer container);
	public boolean canBeSetToServer(int tab);
	public void setToServer(Host[] serverBots, int httpPort, int httpsPort);
	public void setPanelEnabled(boolean enabled);
	public boolean supportsMassConfig();
	public void setIsMassConfig();
	public void setPostOnlyMode(boolean postOnly);
	public void setSampleHost(Host sampleHost);
	public void setNumTargets(int numTargets);
	public void setupPanels(Collection<Device> devices, MassConfigDialog parent);
	public int getNumPanels();
	public ArrayList getTabTitles();
	public JPanel getPanelForTab(int index);
	public boolean tabSupportsMassConfig(int tab);
	public boolean supportsServerBot();
	public boolean canAdd();
	public MassConfigDataContainer[] addAction(int tab, Host[] bots, int httpPort, int httpsPort);
	public boolean canTest();
	public void testAction(int tab, Object identifier);
	public boolean canDelete();
	public boolean deleteAction(int tab, Object identifier);
	public String[] getColumnNamesForTab(int tab);
	public boolean isPanelOk();
	public void setMassConfigDialog(MassConfigDialog dialog);
	public String getPanelKey();
}
