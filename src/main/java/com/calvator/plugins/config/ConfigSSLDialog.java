package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.nbc.serveradmin.InstallCertPage;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCertificate;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SSLRequester;
import com.calvator.request.SSLWriteRequester;
import com.calvator.ssl.SSLCertificate;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.SSLException;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Web server certificate of the appliance: either its own self-signed certificate, or a CA
 * signed certificate (PEM) with its optional private key (PKCS8 PEM). An empty certificate
 * written to the appliance brings back the self-signed one. Serves both as a stand-alone dialog
 * and as a mass-config panel.
 */
public class ConfigSSLDialog extends ConfigDialog
	implements RequesterWorker.Listener, MassConfigPanel
{
	private static final String title = NLS.getString("config.ssl.title");
	private static final String[] columnNames = {
		NLS.getString("massconfig.ssl.type")
	};

	private Host _host;
	private JRadioButton _selfSigned;
	private JRadioButton _caSigned;
	private InstallCertPage _certPage;
	private InstallCertPage _keyPage;
	private JTabbedPane _tabs;

	/**
	 * The certificate read from the device. Writes go into a copy, so only the fields set on the
	 * copy are sent. Null until a load succeeds.
	 */
	private NbCertificate _cert;
	private boolean _isMassConfig = false;

	public ConfigSSLDialog(Frame owner)
	{
		super(owner, title, 14);

		_selfSigned = new JRadioButton(NLS.getString("massconfig.ssl.selfSigned"), true);
		_caSigned = new JRadioButton(NLS.getString("massconfig.ssl.caSigned"));
		ButtonGroup group = new ButtonGroup();
		group.add(_selfSigned);
		group.add(_caSigned);

		_certPage = new InstallCertPage(true);
		_certPage.setEditable(true);
		_keyPage = new InstallCertPage(false);
		_keyPage.setEditable(true);
		_tabs = new JTabbedPane();
		_tabs.addTab(NLS.getString("config.ssl.cert"), _certPage);
		_tabs.addTab(NLS.getString("config.ssl.key"), _keyPage);

		JPanel choice = new JPanel(new GridLayout(2, 1));
		choice.add(_selfSigned);
		choice.add(_caSigned);

		JPanel center = new JPanel(new BorderLayout(0, 5));
		center.add(choice, BorderLayout.NORTH);
		center.add(_tabs, BorderLayout.CENTER);

		JPanel pane = (JPanel)getContentPane();
		pane.setLayout(new BorderLayout(0, 5));
		pane.add(createHelpLabel(NLS.getString("config.ssl.help"), "ssl"), BorderLayout.NORTH);
		pane.add(center, BorderLayout.CENTER);
		// The tabs start disabled to match the self-signed default, and only the CA signed choice
		// turns them on.
		GuiUtils.setEnabled(_tabs, false);

		pack();
		centerInFrame();

		EventInitializer.addEventListeners(this);
	}

	public void start(AVBotz botz)
	{
		_host = botz.getHost();
		new RequesterWorker(this, new SSLRequester(_host), this).start();
	}

	/**
	 * Writes the chosen certificate. Nothing is sent when the choice and the certificate are the
	 * ones loaded and no key was given, since a certificate written without its key makes the
	 * device generate a new key that does not match it.
	 */
	public void ok()
	{
		// Both isChanged and createCertificate read the loaded certificate, so OK does nothing
		// until a load has succeeded and the dialog stays open.
		if (!verifyPanel() || _cert == null)
			return;
		// In mass-config mode the write for each target comes from getWriteRequester, so OK sends
		// nothing here.
		if (_isMassConfig)
			return;
		if (!isChanged())
		{
			super.ok();
			return;
		}
		new RequesterWorker(this, new SSLWriteRequester(_host, createCertificate()), this).start();
	}

	public void requestFinished(Requester req, Throwable exception)
	{
		requestFinished(req, exception, true);
	}

	private void handleLoad(SSLRequester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess())
		{
			_cert = req.getVariable(NbCertificate.class);
			String pem = (_cert != null) ? _cert.getCertificate() : null;
			// A null or empty PEM from the device counts as the self-signed certificate, and the
			// radio buttons are set to match.
			boolean caSigned = (pem != null && pem.length() > 0);
			_caSigned.setSelected(caSigned);
			_selfSigned.setSelected(!caSigned);
			// The key field is always emptied on load, because any text left in it would count as
			// a change in isChanged.
			_certPage.setText(caSigned ? pem : "");
			_keyPage.setText("");
		}
		else
		{
			error(NLS.getString("config.ssl.error.load"), exception);
		}

		// The dialog is shown even after a failed load. _cert keeps its earlier value, which is
		// null on a first load, so OK then writes nothing.
		setVisible(setVisible);
	}

	private void handleSave(SSLWriteRequester req, Throwable exception)
	{
		if (req.isSuccess())
		{
			super.ok();
		}
		else
		{
			error(NLS.getString("config.ssl.error.save"), exception);
		}
	}

	private void _caSigned_itemStateChanged(ItemEvent ev)
	{
		// The certificate and key tabs are editable only while CA signed is chosen.
		GuiUtils.setEnabled(_tabs, _caSigned.isSelected());
	}

	/**
	 * A CA signed choice needs a certificate that parses; the key is optional.
	 */
	private boolean verifyPanel()
	{
		if (_caSigned.isSelected())
		{
			try
			{
				// The certificate is built only to parse the PEM text and is then dropped. Text
				// that does not parse blocks the write.
				new SSLCertificate(_certPage.getText());
			}
			catch (SSLException e)
			{
				AlertDialog.error(this, NLS.getString("nbc.ssl.cert.invalid"), e.getLocalizedMessage());
				return false;
			}
		}
		return true;
	}

	private boolean isChanged()
	{
		String loaded = _cert.getCertificate();
		// A device without a certificate compares as empty, the same value a self-signed choice
		// gives, so choosing self-signed again is no change.
		if (loaded == null)
			loaded = "";
		String cert = _caSigned.isSelected() ? _certPage.getText() : "";
		// Any key text counts as a change, even with the same certificate, so a key can be
		// installed for the certificate already loaded.
		return !cert.equals(loaded) || _keyPage.getText().length() > 0;
	}

	/**
	 * The certificate to write: an empty one for self-signed, else the PEM text and, when given,
	 * the private key.
	 */
	private NbCertificate createCertificate()
	{
		NbCertificate cert = new NbCertificate(_cert);
		if (_caSigned.isSelected())
		{
			cert.setCertificate(_certPage.getText());
			String key = _keyPage.getText();
			// With an empty key field no key is set on the copy.
			if (key.length() > 0)
				cert.setPrivateKey(key);
		}
		else
		{
			cert.setCertificate("");
		}
		return cert;
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	public void clearData()
	{
	}

	public String getDialogTitle()
	{
		return title;
	}

	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		return new SSLRequester(host);
	}

	public Class getSetRequester(int tab)
	{
		return SSLWriteRequester.class;
	}

	/**
	 * Returns null when the panel is not valid or no certificate was loaded yet.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		// Same checks as ok(). They need a successful load on the sample host.
		if (!verifyPanel() || _cert == null)
			return null;
		return new SSLWriteRequester(data.getHost(), createCertificate());
	}

	public void requestFinished(Requester req, Throwable exception, boolean setVisible)
	{
		if (req instanceof SSLRequester)
		{
			handleLoad((SSLRequester) req, exception, setVisible);
		}
		else if (req instanceof SSLWriteRequester)
		{
			handleSave((SSLWriteRequester) req, exception);
		}
	}

	public void setIsMassConfig()
	{
		_isMassConfig = true;
	}

	public void setNumTargets(int count) {}

	public void setPanelEnabled(boolean enabled)
	{
		GuiUtils.setEnabled(getContentPane(), enabled);
	}

	public void setSampleHost(Host bot)
	{
		_host = bot;
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort) {}

	public boolean supportsMassConfig()
	{
		return true;
	}

	public boolean willBecomeInvisible()
	{
		return true;
	}

	public int getNumPanels()
	{
		return 1;
	}

	public JPanel getPanelForTab(int tab)
	{
		return (JPanel) getContentPane();
	}

	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{
		// No per-device setup is needed, so completion is reported at once.
		parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
	}

	public ArrayList getTabTitles()
	{
		return new ArrayList();
	}

	public boolean canAdd()
	{
		return false;
	}

	public boolean canTest()
	{
		return false;
	}

	public boolean canDelete()
	{
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{
		return null;
	}

	public boolean deleteAction(int tab, Object target)
	{
		return false;
	}

	public void testAction(int tab, Object target) {}

	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}

	public boolean isPanelOk()
	{
		return verifyPanel();
	}

	public void setMassConfigDialog(MassConfigDialog dialog) {}

	public boolean tabSupportsMassConfig(int tab)
	{
		return supportsMassConfig();
	}

	public boolean supportsServerBot()
	{
		return false;
	}

	public void setPostOnlyMode(boolean postOnly) {}

	public String getPanelKey()
	{
		return "nbc.config.ssl";
	}
}
