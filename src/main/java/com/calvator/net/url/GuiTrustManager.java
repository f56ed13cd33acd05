package com.calvator.net.url;

import com.calvator.nls.NLS;
import com.calvator.ssl.ConfirmSSLCertificateDialog;
import com.calvator.ssl.SSL;
import com.calvator.ssl.SSLCertificate;

import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * SSL trust manager that walks the user through verifying the certificate if
 * there is any question as to it's authenticity.
 */
class GuiTrustManager implements X509TrustManager {
	private static final Logger log = Logger.getLogger(GuiTrustManager.class);
	private ConfirmSSLCertificateDialog _dialog;
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// no client certificates
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		String host = CommonsHostNameHolder.getHostName();
		try {
			// Passing platform validation is not enough: the user is still asked unless this host
			// has a stored entry.
			SSL.getTrustManager().checkServerTrusted(chain, authType);
			if (!SSL.isCertificateEntry(host)) {
				// valid certificate, user hasn't explicitly accepted -- need to ask
				confirmCertificate(chain[0]);
			}
		} catch (CertificateException e) {
			// A chain that fails validation is referred to the user instead of being rejected
			// outright.
			confirmCertificate(chain[0]);
		} catch (SSLException e) {
			throw new CertificateException("Error with keystore", e);
		}
	}

	private void confirmCertificate(X509Certificate certificate) throws CertificateException {
		try {
			final SSLCertificate cert = new SSLCertificate(certificate);
			final String host = CommonsHostNameHolder.getHostName();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					_dialog = new ConfirmSSLCertificateDialog(host, cert);
					_dialog.setVisible(true);
				}
			};
			// probably not needed for background updates, but doesn't hurt
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
			// _dialog is assigned inside the runnable and read only after it has finished.
			if (!_dialog.isOk()) {
				throw new CertificateException("User did not confirm certificate");
			}
			// Stored only after the user confirms; the accept-always choice is passed through.
			SSL.add(host, cert, _dialog.isAcceptAlways());
		} catch (InvocationTargetException e) {
			log.error(NLS.tr("ssl.cert.error"), e);
			throw new CertificateException("Interrupted trying to confirm certificate");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// the user never confirmed, so the certificate is not trusted
			throw new CertificateException("Interrupted trying to confirm certificate");
		} catch (SSLException e) {
			log.error(NLS.tr("ssl.cert.error"), e);
			throw new CertificateException("Error parsing certificate");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
