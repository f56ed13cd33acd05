package com.calvator.ssl;

import com.calvator.util.NBConstants;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLException;

import java.util.Base64;

/**
 *
 * This is the CalvaTor wrapper for an X.509 SSL certificate.
 *
 */
public class SSLCertificate {

   private X509Certificate _x509;
   private SSLConfig _issuedBy;
   private SSLConfig _issuedTo;
   private String _sha1;
   private String _md5;

   /**
    * Creates a certificate from a String containing the certificate
    * itself (in PEM format, base 64).
    *
    * @param x509String    String representation of a certificate.
    * @throws              SSLException if there is an error parsing the
    *                      certifcate.
    */
   public SSLCertificate(String x509String) throws SSLException {
      try {
         CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
         // The text is turned into bytes with the platform default charset; PEM is plain ASCII, so
         // this is enough for well-formed input.
         ByteArrayInputStream in = new ByteArrayInputStream(x509String.getBytes());
         // The factory accepts PEM text as well as raw DER bytes, and the cast holds because an
         // "X.509" factory yields X509Certificate instances.
         init((X509Certificate)certFactory.generateCertificate(in));
      } catch (CertificateException e) {
         throw new SSLException(e);
      }
   }

   /**
    * Creates an instance of this class from an X509Certificate instance.
    *
    * @param x509    X509Certificate instance.
    * @throws        SSLException if there is an error parsing the
    *                certifcate.
    */
   public SSLCertificate(X509Certificate x509) throws SSLException {
      init(x509);
   }

   /**
    * Returns the underlying X.509 certificate for this instance.
    *
    * @return The X509Certificate instance.
    */
   public X509Certificate getX509Certificate() {
      return _x509;
   }

   /**
    * Returns this certificate's serial number (as a String).
    *
    * @return The certificate's serial number.
    */
   public String getSerialNumber() {
      return _x509.getSerialNumber().toString();
   }

   /**
    * Returns the date when the certificate was issued.
    *
    * @return The date.
    */
   public Date getIssuedOn() {
      return _x509.getNotBefore();
   }

   /**
    * Returns the date when the certificate expires.
    *
    * @return The date.
    */
   public Date getExpires() {
      return _x509.getNotAfter();
   }

   /**
    * Whether this certificate is self signed.
    *
    * @return Whether this certificate is self signed.
    */
   public boolean isSelfSigned() {
      // This compares references, not contents. It is true only when init() shared one SSLConfig
      // because the issuer and subject DNs were equal.
      return (_issuedBy == _issuedTo);
   }

   /**
    * Returns the SSL configuration for the entity that issued this
    * certificate.
    *
    * @return SSL Configuration.
    */
   public SSLConfig getIssuedBy() {
      return _issuedBy;
   }

   /**
    * Returns the SSL configuration for the entity to which this
    * certificate was issued.
    *
    * @return SSL Configuration.
    */
   public SSLConfig getIssuedTo() {
      return _issuedTo;
   }

   /**
    * Returns a SHA1 fingerprint for the certificate.
    *
    * @return SHA1 Fingerprint, or null if it could not be computed.
    */
   public String getSHA1() {
      return _sha1;
   }

   /**
    * Returns a MD5 fingerprint for the certificate.
    *
    * @return MD5 Fingerprint, or null if it could not be computed.
    */
   public String getMD5() {
      return _md5;
   }

   /**
    * Returns the certificate in PEM format, wrapped at 64 characters
    * per line.
    *
    * @return PEM representation of this certificate.
    * @throws SSLException if the certificate cannot be encoded.
    */
   public String getPEM() throws SSLException {
      try {
         Base64.Encoder encoder = Base64.getEncoder();
         // The loop below wraps the text at 64 characters, the PEM line width.
         String certStr = encoder.encodeToString(_x509.getEncoded());

         StringBuffer buf = new StringBuffer(certStr.length() + 64);
         int certLen = certStr.length();
         int j = 0;

         buf.append("-----BEGIN CERTIFICATE-----\n");
         for (int i = 0; i < certLen; i++) {
            char ch = certStr.charAt(i);
            if (ch != '\n') {
               j++;
               buf.append(ch);
               // For example, 130 base64 characters give lines of 64 and 64, a break, then 2.
               if ((j > 0) && ((j % 64) == 0)) {
                  buf.append('\n');
               }
            }
         }

         if ((j % 64) != 0) {
            buf.append('\n');
         }
         buf.append("-----END CERTIFICATE-----\n");

         return buf.toString();
      } catch (CertificateException e) {
         throw new SSLException(e);
      }
   }

   /**
    * Returns a string with a human-readable representation of this
    * certificate.
    *
    * @return String representation of this certificate.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Issued To: \n");
      buf.append("\t        Common Name: ").append(_issuedTo.getCommonName()).append('\n');
      buf.append("\t       Organization: ").append(_issuedTo.getOrganization()).append('\n');
      buf.append("\tOrganizational Unit: ").append(_issuedTo.getOrganizationalUnit()).append('\n');
      buf.append('\n');
      buf.append("Issued By: \n");
      buf.append("\t        Common Name: ").append(_issuedBy.getCommonName()).append('\n');
      buf.append("\t       Organization: ").append(_issuedBy.getOrganization()).append('\n');
      buf.append("\tOrganizational Unit: ").append(_issuedBy.getOrganizationalUnit()).append('\n');
      buf.append('\n');
      buf.append(" Issued On: ").append(NBConstants.DATE_TIME_FORMAT.format(getIssuedOn())).append('\n');
      buf.append("Expires On: ").append(NBConstants.DATE_TIME_FORMAT.format(getExpires())).append('\n');
      buf.append('\n');
      buf.append("      SHA1: ").append(getSHA1()).append('\n');
      buf.append("       MD5: ").append(getMD5()).append('\n');
      return buf.toString();
   }

   /**
    * This gives a colon-separated uppercase hex digest, such as "0A:FF:03". Any failure, including
    * an unknown algorithm, returns null rather than throwing, so the fingerprint getters and
    * toString() may show null.
    */
   private String getFingerPrint(byte[] fingers, String algorithm) {
      try {
         MessageDigest md = MessageDigest.getInstance(algorithm);
         md.update(fingers);

         byte[] digest = md.digest();
         StringBuffer buf = new StringBuffer();

         for (int i = 0; i < digest.length; i++) {
            if (i != 0) {
               buf.append(':');
            }
            // The mask turns a signed byte such as -1 into 255. Without it toHexString would give
            // "ffffffff".
            int b = digest[i] & 0xff;
            String hex = Integer.toHexString(b);
            // Bytes below 16 are padded with a leading zero, so every byte takes exactly two hex
            // digits.
            if (hex.length() == 1) {
               buf.append('0');
            }
            buf.append(hex.toUpperCase());
         }

         return buf.toString();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * This sets every field from the certificate. It must run before any getter, because the
    * getters dereference _x509 and the DN configs without checks.
    */
   private void init(X509Certificate x509) throws SSLException {
      try {
         _x509 = x509;
         _issuedBy = new SSLConfig(_x509.getIssuerDN());
         // When the issuer and subject DNs are equal, one SSLConfig is shared between them.
         // isSelfSigned() relies on that shared reference.
         if (_x509.getIssuerDN().equals(_x509.getSubjectDN())) {
            _issuedTo = _issuedBy;
         } else {
            _issuedTo = new SSLConfig(_x509.getSubjectDN());
         }

         // Both fingerprints are taken over the same DER encoding of the whole certificate.
         byte[] fingers = _x509.getEncoded();
         _sha1 = getFingerPrint(fingers, "SHA1");
         _md5 = getFingerPrint(fingers, "MD5");
      } catch (CertificateException e) {
         throw new SSLException(e);
      }
   }

}
