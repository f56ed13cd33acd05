package com.calvator.plugins.av.wizard.setup;

import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbProxySettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.request.ProxyRequester;
import com.calvator.request.ProxyWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Sub-page that reads the device proxy settings, lets the user choose none, HTTP or SOCKS, and
 * writes back only what changed.
 */
public class ProxySettingsSubPage extends AVWizardPage implements RequesterWorker.Listener2
{
	private ServerPanel _serverPanel;
	private Box _btnPanel;
	private JRadioButton _noproxyButton,_httpButton,_socksButton;
	private NbProxySettings _lastReadProxySettings;
	private boolean _waitingWrite;
	private JLabel _topLabel;
	private JPanel _subPanel;

	/**
	 * One form panel serves both proxy types; _http selects which fields of NbProxySettings are
	 * read and written.
	 */
	private static class ServerPanel extends FormPanel
	{
		private NBTextField _host;
		private PortTextField _port;
		private NBTextField _user;
		private NBPasswordField _password;
		private NBPasswordField _confirm;
		private boolean _http;

		public ServerPanel(boolean http)
		{
			_http = http;
			_host = new NBTextField(20);
			_port = new PortTextField();
			_user = new NBTextField(20);
			_password = new NBPasswordField(20);
			_confirm = new NBPasswordField(20);

			addRow(NLS.tr("config.proxy.host"), _host);
			addRow(NLS.tr("config.proxy.port"), _port);
			addRow(NLS.tr("config.proxy.user"), _user);
			addRow(NLS.tr("config.proxy.password"), _password);
			addRow(NLS.tr("config.proxy.confirm"), _confirm);
		}

		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			_host.setEnabled(enabled);
			_port.setEnabled(enabled);
			_user.setEnabled(enabled);
			_password.setEnabled(enabled);
			_confirm.setEnabled(enabled);
		}

		public void setHttp(boolean http)
		{
			// Only switches the mode; the caller has to call setValues to reload the fields for
			// the new type.
			_http = http;
		}

		/**
		* Sets this panel's values to the values specified in the given
		* proxy struct.
		*/
		public void setValues(NbProxySettings proxy)
		{
			if (_http)
			{
				_host.setText(proxy.getHttpHost());
				_port.setPort(proxy.getHttpPort());
				_user.setText(proxy.getHttpUserId());
			}
			else
			{
				_host.setText(proxy.getSocksHost());
				_port.setPort(proxy.getSocksPort());
				_user.setText(proxy.getSocksUserId());
			}

			// When a user name is set, mark the password fields as having a value
			// so a blank-looking password field isn't sent as an empty password.
			if (_user.getText().length() > 0)
			{
				_password.setHasValue(true);
				_confirm.setHasValue(true);
			}
		}

		public boolean verify()
		{
			// An invalid port stops the write before the password check runs, so only one error is
			// shown at a time.
			if (!_port.isValidPort())
			{
				AlertDialog.error(this, _http ?
					NLS.tr("config.proxy.error.http.port") :
					NLS.tr("config.proxy.error.socks.port"));
				return false;
			}

			if (!Arrays.equals(_password.getPassword(), _confirm.getPassword()))
			{
				AlertDialog.error(this, _http ?
					NLS.tr("config.proxy.error.http.password") :
					NLS.tr("config.proxy.error.socks.password"));
				return false;
			}

			return true;
		}

		public void fillInValues(NbProxySettings proxy)
		{
			int port = _port.getPort();
			// -1 from getPort is replaced with the usual default port: 80 for HTTP, 1080 for
			// SOCKS.
			if (port == -1)
			{
				if (_http)
					port = 80;
				else
					port = 1080;
			}

			if (_http)
			{
				proxy.setHttpHost(_host.getText());
				proxy.setHttpPort(port);
				proxy.setHttpUserId(_user.getText());
				// The password is copied only when edited, so an unchanged masked field keeps the
				// stored password.
				if (_password.hasValueChanged())
					proxy.setHttpPassword(_password.getPassword());
			}
			else
			{
				proxy.setSocksHost(_host.getText());
				proxy.setSocksPort(port);
				proxy.setSocksUserId(_user.getText());
				if (_password.hasValueChanged())
					proxy.setSocksPassword(_password.getPassword());
			}
		}
	}

	/**
	* Creates an instance of a proxy settings sub-wizard page.
	* @param bossPage The page this sub-page belongs to.
	*/
	public ProxySettingsSubPage(BotzwarePage bossPage)
	{
		super(NLS.tr("avwizard.pagetitle.botzwareproxy"));
		setSubPage(bossPage);
	}
	
	public void notifyPageAboutToBeDisplayed()
	{
		load();
		super.notifyPageAboutToBeDisplayed();
	}
	
	protected void handleRadioButtonAction(ActionEvent e)
	{
		JRadioButton b = (JRadioButton)e.getSource();

		if (b == _noproxyButton)
		{
			_serverPanel.setEnabled(false);
		}
		else if (b == _httpButton)
		{
			_serverPanel.setEnabled(true);
			_serverPanel.setHttp(true);
			// Switching type reloads from the last read settings, discarding any edits made under
			// the other type.
			if (_lastReadProxySettings != null)
				_serverPanel.setValues(_lastReadProxySettings);
		}
		else if (b == _socksButton)
		{
			_serverPanel.setEnabled(true);
			_serverPanel.setHttp(false);
			if (_lastReadProxySettings != null)
				_serverPanel.setValues(_lastReadProxySettings);
		}
	}
	
	/**
	 * @see RequesterWorker.Listener2#requestFinished
	 */
	public void requestFinished(RequesterWorker.Event ev)
	{
		// Both read and write results come here; only read results reach the fields below.
		if (ev.getRequester() instanceof ProxyWriteRequester)
			_waitingWrite = false;
		if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
			return;

		Requester req = ev.getRequester();
		if (req instanceof ProxyWriteRequester)
		{
			// What was written is now the box's state, so the boss page goes on as for Next, which
			// then finds nothing more to write.
			Variable written = (Variable) ((ProxyWriteRequester) req).getVariableWrite().getUpdateVariables().next();
			((StructType) _lastReadProxySettings.getValue()).putAll((StructType) written.getValue());
			getUberPage().subPageDoneWaiting(this);
		}
		if (! (req instanceof ProxyRequester))
			return;

		ProxyRequester requester = (ProxyRequester)req;

		// Kept as the baseline for the change check in writeData and as the source for type
		// switches.
		_lastReadProxySettings = requester.getProxySettings();
		// The type in use is the one whose host is set, HTTP before SOCKS; with neither, no proxy.
		String http = _lastReadProxySettings.getHttpHost(), socks = _lastReadProxySettings.getSocksHost();
		JRadioButton b = (http != null && http.length() > 0) ? _httpButton
			: (socks != null && socks.length() > 0) ? _socksButton : _noproxyButton;
		b.setSelected(true);
		handleRadioButtonAction(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, null));
		_serverPanel.setValues(_lastReadProxySettings);
	}

	public void writeData()
	{
		if (_serverPanel.verify())
		{
			// Works on a copy so the baseline stays unchanged for the equality check that follows.
			NbProxySettings writeProxySettings = new NbProxySettings(_lastReadProxySettings);
			// The chosen type is written as the host in use, HTTP before SOCKS as the read shows
			// it: SOCKS clears the HTTP host, and no proxy clears both.
			if (!_httpButton.isSelected())
				writeProxySettings.setHttpHost("");
			if (_noproxyButton.isSelected())
				writeProxySettings.setSocksHost("");
			else
				_serverPanel.fillInValues(writeProxySettings);

			// Don't bother writing if there's nothing to write: every field to write already holds
			// that value.
			if (((StructType) _lastReadProxySettings.getValue()).entrySet().containsAll(
				((StructType) writeProxySettings.getValue()).entrySet()))
			{
				_waitingWrite = false;
				return;
			}

			// Set before the write starts so checkInput blocks navigation; only the unchanged path
			// resets it here.
			_waitingWrite = true;
			
			// Save the changes to the box.
			ProxyWriteRequester pwr = new ProxyWriteRequester(getAVWizard().getHost(), writeProxySettings);
			new RequesterWorker(this, pwr, this).start();
		}
		super.writeData();
	}
	
	/**
	* @see AVWizardPage#checkInput
	* @return <code>true</code> if the input is valid.
	*/
	public boolean checkInput()
	{
		// Our valid condition is that we are not currently waiting for a write
		// back to the box to be complete.
		if (_waitingWrite)
			return false;
		return super.checkInput();
	}
	
	public void load()
	{
		// Widgets are created only on the first load; later loads just read the settings again.
		if(_serverPanel == null)
		{
			_topLabel = new JLabel("<html>"+NLS.tr("avwizard.proxysettings.toplabel"));
			_topLabel.setHorizontalAlignment(SwingConstants.LEFT);
			_topLabel.setAlignmentX(0f);
			_contentPane.add(_topLabel);
			_contentPane.add(Box.createVerticalStrut(10));

			_subPanel = new JPanel();	// Subpanel for the button panel and the actual panel
			_subPanel.setLayout(new BoxLayout(_subPanel, BoxLayout.Y_AXIS));
			_subPanel.setAlignmentX(0f);

			_btnPanel = Box.createHorizontalBox();
			_btnPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);	// Center the radio buttons.

			_noproxyButton = new JRadioButton(NLS.tr("avwizard.proxysettings.noproxy"));
			_httpButton = new JRadioButton(NLS.tr("avwizard.proxysettings.http"));
			_socksButton = new JRadioButton(NLS.tr("avwizard.proxysettings.socks"));

			//Group the radio buttons.
			ButtonGroup bg = new ButtonGroup();
			bg.add(_noproxyButton);
			bg.add(_httpButton);
			bg.add(_socksButton);

			_btnPanel.add(_noproxyButton);
			_btnPanel.add(_httpButton);
			_btnPanel.add(_socksButton);

			_subPanel.add(_btnPanel);

			ActionListener al = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					handleRadioButtonAction(e);
				}
			};
			_noproxyButton.addActionListener(al);
			_httpButton.addActionListener(al);
			_socksButton.addActionListener(al);
			_serverPanel = new ServerPanel(true);
			_serverPanel.setAlignmentX(0f);
			_subPanel.add(_serverPanel);
			_contentPane.add(_subPanel);

			// Calling setSelected fires no action event, so the panel's enabled state is set
			// below.
			_noproxyButton.setSelected(true);
		}

		// The read is asynchronous; the fields are filled in later by requestFinished.
		ProxyRequester preq = new ProxyRequester(getAVWizard().getHost());
		new RequesterWorker(this, preq, this).start();

		// If "No Proxy" is selected, then disable the server panel.  If something
		// else is selected, need to enable the server panel fields.
		if (_noproxyButton.isSelected())
			_serverPanel.setEnabled(false);
		else
			_serverPanel.setEnabled(true);
	}
}
