/*
 * Builds and reads back a Swing form for a periodic report that posts sensor data to one or more
 * servers, with fields for interval, host, port, an SSL checkbox and an SSL mode combo box. The
 * form is filled either from an existing report (setupPanel parses its first URL) or from server
 * hosts (setToServer, then createContents). getReport turns the form back into a report: it copies
 * the original report or starts a new one, then writes one URL per server, or rewrites each URL of
 * the original report. _httpPort and _httpsPort hold -2 until real ports are given, and both the
 * SSL checkbox handler and setToServer test for that value.
 */
package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.calvator.model.devices.BotPostType;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbPeriodicReportNBC;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;
import com.calvator.ssl.SSLMode;
import com.calvator.util.NBUtils;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBHostIPField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for configuring a periodic report that posts sensor data to a server.
 */
public class NBCPeriodicPostConfigPanel extends MassConfigReportConfigPanel {
	private NBTextField _reportLabel;
	private JCheckBox _enabled;
	private NBHostIPField _serverField;
	private PortTextField _portField;
	private JCheckBox _useSSL;
	private JLabel _useSSLLabel;
	private JLabel _sslLabel;
	private Host[] _servers;
	private int _httpPort;
	private int _httpsPort;
	private NBSpinner _interval;
	private NbPeriodicReportNBC _origReport;
	private FormPanel _form;
	private JComboBox _ssl;
	private JLabel _raptorSSLInstruct;
	private boolean _isPostOnly;
	
	/**
	 * init the panel with an existing report
	 * 
	 * @param report
	 * @param postOnly
	 */
	public NBCPeriodicPostConfigPanel(NbPeriodicReport report, boolean postOnly) {
		// A null server array skips setToServer, so _servers stays null and setupPanel fills the
		// form from the report instead.
		this((Host []) null, postOnly);
		setupPanel(report);
	}

	public NBCPeriodicPostConfigPanel(Host[] serverHost, boolean postOnly) {
		super(new BorderLayout(5,5));

		_isPostOnly = postOnly;

		_form = new FormPanel();

		_reportLabel = new NBTextField(20);
		_enabled = new JCheckBox(NLS.getString("config.report.enabled"));
		_serverField = new NBHostIPField();
		_portField = new PortTextField();
		_useSSLLabel = new JLabel(NLS.getString("nbc.server.ssl"));
		_useSSL = new JCheckBox();
		_useSSL.setEnabled(false);
		// The interval is held in minutes: getReport multiplies it by 60 and setupPanel divides
		// the stored seconds by 60.
		_interval = new NBSpinner(10, 5, 3600, 1);
		_ssl = SSLMode.buildComboBox();

		_sslLabel = new JLabel(NLS.getString("config.report.http.ssl"));

		_form.addRow(NLS.getString("config.report.name"), _reportLabel);

		_raptorSSLInstruct = new JLabel(
			"<html>" + GuiUtils.breakIntoHtmlLines(NLS.getString("plugin.massconfig.raptorSSLInstruct"),
					80) + "</html>");

		_form.addSeparator(NLS.getString("plugin.massconfig.nbcPostComm"));

		_form.addRow(NLS.getString("config.report.interval"), 
			createIntervalPanel());

		_form.addRow(NLS.getString("plugin.massconfig.nbcPostHost"), _serverField);

		_form.addRow(NLS.getString("generic.port"), _portField);

		_form.addRow(_useSSL, _useSSLLabel, true);
		
		_form.addRow(_sslLabel, _ssl, false);

		_form.addRow(10);
		_form.addRow(_raptorSSLInstruct, true);
		
		add(_form, BorderLayout.CENTER);

		// -2 marks both ports as unknown, so the SSL checkbox handler leaves the port field alone
		// until setToServer is given real ports.
		_httpPort = -2;
		_httpsPort = -2;
		if (serverHost != null) {
			// Called with both ports at -2, this takes the first branch of setToServer: SSL state
			// and port come from the first server.
			setToServer(serverHost, _httpPort, _httpsPort);
		}

		EventInitializer.addEventListeners(this);
	}

	private void _useSSL_actionPerformed(ActionEvent e) {
		// Swaps the port field between the two stored ports. While they are still -2, the shown
		// port is kept.
		int port = _useSSL.isSelected() ? _httpsPort : _httpPort;
		if (port != -2) {
			_portField.setPort(port);
		}
	}


	private Box createIntervalPanel() {
		Box pane = Box.createHorizontalBox();

		pane.add(_interval);
		pane.add(Box.createHorizontalStrut(3));
		pane.add(new JLabel(NLS.getString("plugin.massconfig.nbcPostTime")));

		return pane;
	}
	/**
	 * Stores the servers and sets host, port and SSL controls; ports of 0 or below count as
	 * unavailable. When both ports are -2, it reads _servers[0], so a server array must already be
	 * set.
	 */
	public void setToServer(Host[] server, int httpPort, int httpsPort) {
		
		boolean hasSSL = false;
		if (server != null) {
			_servers = server;
			if (_servers[0].getHostString() != null) {
				_serverField.setHostAddress(_servers[0].getHostString());
			}
			hasSSL = _servers[0].isSSL();
		} else {
			// if we're not given a server, let's determine this by the port
			hasSSL = httpsPort > 0;
		}

		// With no known ports, the checkbox and SSL combo follow the first server's SSL flag, and
		// the port field shows that server's own port.
		if (httpPort == -2 && httpsPort == -2) {
			_useSSL.setSelected(hasSSL);
			_useSSL.setEnabled(hasSSL);
			_ssl.setEnabled(hasSSL);
			_portField.setPort(_servers[0].getPort());
		} else {
			_httpPort = httpPort;
			_httpsPort = httpsPort;

			// The checkbox is only usable when both protocols are available, e.g. 80 and 443; with
			// 0 and 443 it stays disabled.
			_useSSL.setEnabled(httpPort > 0 && httpsPort > 0);
			if (_ssl != null) {
				_ssl.setEnabled(httpsPort > 0);
			}

			if (server != null) {
				// Checked when the server uses SSL and an HTTPS port exists, or when HTTPS is the
				// only port; e.g. httpPort 0, httpsPort 443 on a non-SSL server gives checked.
				_useSSL.setSelected((hasSSL && httpsPort > 0)
					|| (httpPort == 0 && httpsPort > 0));

				// An SSL server shows the HTTPS port; otherwise the HTTP port if positive, else
				// the HTTPS one, e.g. 0 and 8443 on a non-SSL server shows 8443.
				_portField.setPort(hasSSL ? _httpsPort
					: (_httpPort > 0 ? _httpPort : _httpsPort));
			}
		}
	}

	/**
	 * Valid only when the host parses and the port field is non-blank and holds a valid port.
	 */
	public boolean verify() {
		return _serverField.isValidHostAddress()
				&& _portField.getText().trim().length() > 0
				&& _portField.isValidPort();
	}

	/**
	 * Build the report from the current panel settings
	 */
	@Override
	public NbPeriodicReport getReport() {
		NbPeriodicReportNBC report = null;
		
		// A copy of the original keeps its subtype; without an original, the post-only flag picks
		// the kind.
		if (_origReport != null) {
			if (_origReport instanceof NbPeriodicReportPostOnly)
				report = new NbPeriodicReportPostOnly((NbPeriodicReportPostOnly) _origReport);
			else
				report = new NbPeriodicReportHTTP((NbPeriodicReportHTTP)_origReport);
		} else {
			if (_isPostOnly)
				report = new NbPeriodicReportPostOnly();
			else
				report = new NbPeriodicReportHTTP("nbPeriodicReportHTTPnbc");
		}
		report.setLabel(_reportLabel.getText());
		report.setSchedule("0 0 0 0 0 0 0");
		report.setEnabled(true);
		
		// One user id and password are made per call and shared by every URL index; they are
		// stored only for new reports, so an edited report keeps its credentials.
		String userid = NBUtils.generateRandomUserid();
		char[] password = NBUtils.generateRandomPassword();
		
		if (_servers != null) {
			for (int cnt = 0; cnt < _servers.length; cnt++) {
				Host thisServer = _servers[cnt];
				// The first URL is built from the host and port fields, the others from thisServer. The server
				// object only gets its port updated, and only when the chosen port is positive.
				boolean doSSL = _useSSL.isSelected();
				if (doSSL && _httpsPort > 0) {
					((HostImpl) thisServer).setPort(_httpsPort);
				} else if (_httpPort > 0) {
					((HostImpl) thisServer).setPort(_httpPort);
				}

				String url = ((doSSL) ? "https" : "http") + "://"
					+ ((cnt == 0) ? _serverField.getText().trim() : thisServer.getHostString()) + ":"
					+ ((cnt == 0) ? _portField.getPort() : thisServer.getPort())
					+ BotPostType.SENSOR.getUrlFile();

				report.setURL(cnt, url);
				report.addServerHost(thisServer);

				if (_origReport == null) {
					// set at the index position the same as the report url
					report.setUserId(cnt, userid);
					report.setPassword(cnt, password);
				}
			}
		} else {
			// URL has been preset
			int urlNum = 0;
			String oldUrl = null;
			// Walks the original report's URLs from index 0 until getURL returns null, so
			// _origReport must be set here. Each URL keeps its path but takes host, port and
			// scheme from the form; if parsing fails, the old URL is kept as is.
			do {
				oldUrl = _origReport.getURL(urlNum);

				if (oldUrl != null) {
					try {
						URL url = new URL(oldUrl);
						boolean doSSL = url.getProtocol().equalsIgnoreCase(
								"https");
						// The scheme follows the checkbox, not the old URL's protocol.
						doSSL = _useSSL.isSelected();
						String serverName = url.getHost();
						IPAddress ip = null;
						ip = IPAddressFactory.create(serverName);

						// The parsed IP only supplies the local-host value; the host name itself
						// comes from the form field.
						Host serverHost = new HostImpl(ip.getLocalHost(),
								_serverField.getText().trim(), _portField
										.getPort(), doSSL, true);

						oldUrl = serverHost.createURLAsString(url.getPath());
						report.addServerHost(serverHost);
					} catch (MalformedURLException ex) {
					} catch (IllegalArgumentException ex) { }
					report.setURL(urlNum, oldUrl);
					if (_origReport == null) {
						report.setUserId(urlNum, userid);
						report.setPassword(urlNum, password);
					}
					urlNum++;
				}
			} while (oldUrl != null);
		}
		report.setSSLOption(_ssl.getSelectedIndex());
		report.setEnabled(_enabled.isSelected());
		// Minutes to seconds, e.g. 10 becomes 600.
		report.setInterval(_interval.getIntValue() * 60);
		report.setIncludeGraphs(false);
		report.setIncludePictures(false);
		report.setEnabled(true);
		report.setPersistent(true);
	
		return (NbPeriodicReport) report;
	}

	private void setupPanel(NbPeriodicReport report) {
		NbPeriodicReportNBC httpReport = (NbPeriodicReportNBC) report;

		_origReport = httpReport;
		if (httpReport != null) {
			_ssl.setSelectedIndex(httpReport.getSSLOption());
			_reportLabel.setText(httpReport.getLabel());
			_enabled.setSelected(httpReport.isEnabled());
			// Seconds to whole minutes, rounded down and at least 1, so 30 seconds shows as 1.
			int curVal = httpReport.getInterval() / 60;
			if (curVal < 1) {
				curVal = 1;
			}
			_interval.setIntValue(curVal);

			// Only the first URL fills the form; the other URLs are rewritten from these same
			// fields in getReport.
			String curUrl = httpReport.getURL(0);

			try {
				URL url = new URL(curUrl);
				String host = url.getHost();

				_serverField.setHostAddress(host);

				int port = url.getPort();
				if (port > 0) {
					_portField.setPort(port);
				}

				// Any protocol other than http counts as SSL. A URL without a port gives -1, so
				// the port falls back to 80 or 443.
				if (url.getProtocol().equalsIgnoreCase("http")) {
					_useSSL.setSelected(false);
					_ssl.setEnabled(false);
					if (port <= 0) {
						_portField.setPort(80);
					}
				} else {
					_useSSL.setSelected(true);
					_ssl.setEnabled(true);
					if (port <= 0) {
						_portField.setPort(443);
					}
				}
			} catch (MalformedURLException ex) { }
		} else {

			// With no report, the form follows the first server's SSL flag and port and gets a
			// default label; with no servers it is left as built.
			if (_servers != null && _servers.length > 0) {
				Host aServer = _servers[0];

				if ((aServer).isSSL()) {
					_useSSL.setSelected(true);
					_ssl.setEnabled(true);
				} else {
					_useSSL.setSelected(false);
					_ssl.setEnabled(false);
				}
				_portField.setPort(_servers[0].getPort());
				_reportLabel.setText(NLS.getString("massconfig.postToNBC"));
			}
		}
	}

	/**
	 * Create the contents of the panel from the current servers.
	 */
	@Override
	public void createContents() {
		// Passing null makes setupPanel fill the form from _servers, so setToServer should be
		// called first.
		setupPanel(null);
	}
}
