/*
 * Makes one HTTPS request to a page on a host through a trust manager that wraps the one SSL
 * supplies and records the server's leaf certificate. Because of this, the certificate can be
 * returned whether or not it passed the trust check. connect sets the trusted flag from the
 * result, so isTrusted is only meaningful after connect has returned.
 */
package com.calvator.ssl;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;

import java.net.MalformedURLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.X509TrustManager;

/**
 * Connects to a URL over HTTPS which forces an SSL verification to determine
 * if the SSL certificate used in the connection is trusted.
 */
public class SSLVerifier
{
	private Host _host;
	private String _page;
	private boolean _isTrusted;

	public SSLVerifier(Host host, String page)
	{
		_host = host;
		_page = page;
	}

	public boolean isTrusted()
	{
		return _isTrusted;
	}

	public SSLCertificate connect() throws SSLException
	{
		HttpResult result = null;

		try
		{
			HttpHints hints = new HttpHints(_host.createURL(_page));

			SSLTrustManager tm = new SSLTrustManager(SSL.getTrustManager());
			hints.setSSLSocketFactory(SSL.createSocketFactory(tm));

			result = Http.execute(hints);

			// A bad certificate is not treated as an error here: the connection still counts as
			// done, so its certificate can be returned marked untrusted. Any other failure throws.
			if (!result.isSuccess() && !result.isBadCertificate())
				throw new SSLException("Error connecting to host with SSL: " + result.getURLReturnCodeString());

			_isTrusted = !result.isBadCertificate();

			return (new SSLCertificate(tm.getX509Certificate()));
		}
		catch (MalformedURLException e)
		{
			// A malformed page URL is rethrown as SSLException, so callers deal with a single
			// exception type.
			throw new SSLException(e);
		}
		finally
		{
			// The result is closed on every path, including when an SSLException is thrown.
			if (result != null)
				result.close();
		}
	}

	private static class SSLTrustManager implements X509TrustManager
	{
		private X509Certificate _x509;
		private X509TrustManager _manager;

		public SSLTrustManager(X509TrustManager manager)
		{
			_manager = manager;
		}

		public X509Certificate getX509Certificate()
		{
			return _x509;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			_manager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// The first chain entry is stored before the wrapped check runs, so it is kept even
			// when that check throws for an untrusted certificate.
			_x509 = chain[0];

			_manager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return (_manager.getAcceptedIssuers());
		}
	}
}
