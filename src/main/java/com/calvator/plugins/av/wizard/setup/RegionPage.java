/*
 * Lets the user edit the host's region settings through a ConfigRegionPanel placed inside the
 * wizard page. Each load call rebuilds the page's content from scratch, and it drops any earlier
 * panel and its listener first. writeData disables Next and Cancel and hands the write to the
 * panel. notifyWriteComplete turns the buttons back on and, when a reboot is needed, starts a
 * BotzRebootMonitor. That monitor's callback, botzRebootComplete, clears the rebooting flag and
 * starts the panel again.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.plugins.config.ConfigRegionPanel;
import com.calvator.widgets.GuiUtils;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class RegionPage extends AVWizardPage implements VariableEditPanel.Listener, BotzRebootMonitor.Listener
{
	private JLabel _topLabel;
	private ConfigRegionPanel _regionPanel;
	private JLabel _topLabel2;

	public RegionPage()
	{
		super(NLS.getString("avwizard.pagetitle.region"));
	}

	public void notifyPageAboutToBeDisplayed()
	{
		super.notifyPageAboutToBeDisplayed();
	}

	public void variableEditPanelEvent(VariableEditPanel.Event ev)
	{
	}

	public void writeData()
	{
		// Don't allow the user to continue while the write is being done.
		// Disable the Next and Cancel buttons until the write is complete.
		AVSetupWizardFrame wiz = getAVWizard();
		// Both buttons stay off until notifyWriteComplete turns them back on.
		wiz.setCancelEnabled(false);
		wiz.setNextEnabled(false);

		_regionPanel.writeData();
		super.writeData();
	}

	public void notifyNextPageDisplayed()
	{
		setDataState(STATE_COMPLETE);
		super.notifyNextPageDisplayed();
	}

	public void load()
	{
		// Removing the listener and all content first keeps repeated load calls from stacking
		// duplicate labels and panels, and stops the old panel from still notifying this page.
		if(_regionPanel != null)
		{
			_regionPanel.removeVariableEditPanelListener(this);
			_contentPane.removeAll();
		}

		Host host = getAVWizard().getHost();

		_topLabel = new JLabel("<html>"+NLS.getString("avwizard.region.toptext1"));
		_topLabel.setAlignmentX(LEFT_ALIGNMENT);
		_topLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_contentPane.add(_topLabel);

		_contentPane.add(Box.createVerticalStrut(10));

		_topLabel2 = new JLabel("<html>"+NLS.getString("avwizard.region.toptext2"));
		_topLabel2.setAlignmentX(LEFT_ALIGNMENT);
		_topLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		_contentPane.add(_topLabel2);

		_contentPane.add(Box.createVerticalStrut(25));

		// A new panel is built on every load, bound to the wizard's current host.
		_regionPanel = new ConfigRegionPanel(host);
		_regionPanel.setSize(1000,1000);
		_regionPanel.setAVWizard(getAVWizard());
		_regionPanel.setAlignmentX(LEFT_ALIGNMENT);
		_contentPane.add(_regionPanel);
		_regionPanel.addVariableEditPanelListener(this);
		
		JLabel bottomLabel1 = new JLabel("<html><font size=\"-1\"><b>"+NLS.getString("avwizard.general.note")+"</b> "+NLS.getString("avwizard.region.bottomtext")+"</font>");
		bottomLabel1.setOpaque(true);
		_contentPane.add(bottomLabel1);
		bottomLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		bottomLabel1.setAlignmentX(LEFT_ALIGNMENT);

		// Started only after the panel has been added to the page and registered with this
		// listener.
		_regionPanel.start();
	}
	
	public void notifyWriteComplete(boolean reboot)
	{
		AVSetupWizardFrame wiz = getAVWizard();

		// With reboot true, the wizard is flagged as rebooting and a monitor watches the host;
		// botzRebootComplete later clears that flag.
		if (reboot)
		{
			wiz.setIsRebooting(true);
			BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentFrame(this), wiz.getHost());
			monitor.setListener(this);
			monitor.start();
		}

		// Enable the Next and Cancel buttons again.  We disabled them in
		// writeData() but now the process is finished.
		wiz.setCancelEnabled(true);
		// Next is turned back on through the isNextEnabled field plus determineNextEnabled, not
		// directly like Cancel, so the wizard makes the final decision.
		isNextEnabled = true;
		wiz.determineNextEnabled();
	}
	
	// BotzRebootMonitor.Listener method
	public void botzRebootComplete(Host host, boolean closed)
	{
		getAVWizard().setIsRebooting(false);
		// The panel's reboot flag is cleared and the panel is started again, as at the end of
		// load.
		_regionPanel.setNeedReboot(false);
		_regionPanel.start();
	}
}
