package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCertificate;

/**
 * The SSLWriteRequester writes the CA certificate or empty string to the device.
 */
public class SSLWriteRequester extends MassConfigWriteRequester {
  /** The certificate to write. */
  private NbCertificate _cert;
  
  /**
   * Constructor.
   * @param host state
   * @param cert the certificate to write
   */
  public SSLWriteRequester (final Host host, final NbCertificate cert) {
    super(host);
    getVariableWrite().add(cert);
    _cert = cert;
  }
  
  /**
   * {@inheritDoc}
   */
  public MassConfigWriteRequester cloneRequester (final Host host) {
    // The clone shares the same certificate object with this requester.
    return new SSLWriteRequester(host, _cert);
  }
}
