/*
 * Asks the server to create a bot entry for a given bot host and port, sending the SSL and trust
 * flags plus optional credentials as request parameters. The reply is either a certificate, kept
 * for getSSLCertificate, or an HTTP status code with an error message. Which getters hold data
 * depends on which of the two came back.
 */
package com.calvator.request.nbc.inventory;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.ssl.SSLCertificate;

import java.io.IOException;
import java.io.ObjectInputStream;

public class CreateBotRequester extends AbstractXmlServerRequester {
	private String _host;
	private int _port;
	private boolean _ssl;
	private boolean _trust;
	private String _user;
	private String _password;
	private SSLCertificate _certificate;
	private int _botHttpStatusCode;
	private String _botHttpErrorMsg;
	
	public CreateBotRequester(Host host, String botHost, int botPort, boolean botSSL, boolean trustCertificate) {
		super(host, "/nbc/compress/inventory/create/bot");
		_host = botHost;
		_port = botPort;
		_ssl = botSSL;
		_trust = trustCertificate;
	}
	
	public String getBotHost() {
		return _host;
	}
		
	public int getBotPort() {
		return _port;
	}
	
	public boolean isBotSSL() {
		return _ssl;
	}

	public void setUser(String user) {
		_user = user;
	}
	
	public void setPassword(String password) {
		_password = password;
	}
	
	public int getBotHttpStatusCode() {
		return _botHttpStatusCode;
	}
	
	public String getBotHttpErrorMessage() {
		return _botHttpErrorMsg;
	}
	
	public SSLCertificate getSSLCertificate() {
		return _certificate;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		hints.addParameter("host", _host);
		hints.addParameter("port", Integer.toString(_port));
		hints.addParameter("ssl", Boolean.toString(_ssl));
		hints.addParameter("trust", Boolean.toString(_trust));
		// Credentials are sent only as a pair; if either setter was skipped or given null, neither
		// parameter is added.
		if (_user != null && _password != null) {
			hints.addParameter("user", _user);
			hints.addParameter("password", _password);
		}
		return hints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object obj = input.readObject();
		// Any other object type leaves all three result fields untouched, so the status code stays
		// 0 and the certificate and message stay null.
		if (obj instanceof SSLCertificate) {
			_certificate = (SSLCertificate)obj;
		} else if (obj instanceof Integer) {
			_botHttpStatusCode = (Integer)obj;
			// The message is read straight after the Integer, so the stream must carry it right
			// after the status code.
			_botHttpErrorMsg = input.readUTF();
		}
	}
	
}
