/*
 * Mass configuration panel that only shows about information for one bot and supports no changes.
 * getGetRequester builds a MassConfigAboutRequester, requestFinished keeps the finished requester
 * and its host, and getPanelForTab wraps that stored requester in a MassConfigAboutRaptorPanel.
 * getPanelForTab therefore has to come after requestFinished; before it, or after clearData, the
 * wrapped requester is null. The set, write, add, delete, test and server methods return null,
 * false or do nothing.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.request.MassConfigAboutRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

public class MassConfigAboutPanel extends JPanel implements MassConfigPanel
{
	private static final String[] columnNames = {NLS.getString("massconfig.upgrade.version")};
	private static final String title = NLS.getString("plugin.massconfig.about");	
	private Host _bot;
	private MassConfigAboutRequester _reader;
	
	/**
	 * The frame argument is not used.
	 */
	public MassConfigAboutPanel(Frame frame)
	{
		super(new BorderLayout(5,5));
	}

	public Class getSetRequester(int tab) { return null; }
	
	/**
	 * The bot is the only argument used; data and tab are ignored, and each call returns a new
	 * requester.
	 */
	public MassConfigSetRequester getGetRequester(Host bot, Object data, int tab)
	{
		return new MassConfigAboutRequester(bot);
	}
	
	public String getDialogTitle()
	{
		return title;
	}
	
	/**
	 * Empty implementation of the interface's pack; the panel's content comes only from
	 * getPanelForTab.
	 */
	@Override
	public void pack() {}

	public void requestFinished(Requester req, Throwable t, boolean isGet)
	{
		// Requesters of any other type are ignored, leaving the stored requester and host
		// unchanged.
		if (req instanceof MassConfigAboutRequester)
		{
			_reader = (MassConfigAboutRequester)req;
			_bot = _reader.getHost();
		}
	}

	public void clearData()
	{
		_bot = null;
		_reader = null;
	}

	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) { return null; }
	public boolean canBeSetToServer(int tab) { return false; }
	public void setToServer(Host[] server, int httpPort, int httpsPort) {}
	public void setPanelEnabled(boolean enable) {}
	public boolean supportsMassConfig() { return false; }
	public void setIsMassConfig() {}
	/**
	 * Replaces only the host; the stored requester from the last finished request is kept.
	 */
	public void setSampleHost(Host bot) { _bot = bot; }
	public void setNumTargets(int numTargets) {}
	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog dialog)
	{
		// Completes setup at once, with no request of its own, passing the dialog's own filtering
		// of the selected devices.
		dialog.panelSetupComplete(dialog.getSelectedDevices(this, selectedDevices, true, false), true);		
	}
	public int getNumPanels() { return 1; }
	public ArrayList getTabTitles() { return null; }
	/**
	 * Builds a new about panel on every call from whichever requester was stored last.
	 */
	public JPanel getPanelForTab(int tab) { return new MassConfigAboutRaptorPanel(_reader); }
	public boolean canAdd() { return false; }
	public boolean canTest() { return false; }
	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) { return null; }
	public boolean canDelete() { return false; }
	public boolean deleteAction(int tab, Object selectedItem) { return false; }
	public void testAction(int tab, Object selectedItem) {}
	public String[] getColumnNamesForTab(int tab) { return columnNames; }
	public boolean willBecomeInvisible() { return true; }
	public boolean isPanelOk() { return false; }
	public void setMassConfigDialog(MassConfigDialog dialog) {}
	/**
	 * Delegates to supportsMassConfig, so every tab returns false.
	 */
	public boolean tabSupportsMassConfig(int tab) { return supportsMassConfig(); }
	public boolean supportsServerBot() { return true; }
	public void setPostOnlyMode(boolean postOnly) {}

	@Override
	public String getPanelKey() {
		return "nbc.config.about";
	}
}
