package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbCertificate;
import com.calvator.parser.variable.Variable;

/**
 * The SSLRequester returns if a CA signed or self signed certificate is installed.
 */
public class SSLRequester extends MassConfigSetRequester {
  /**
   * The String to display when the NbCertificate variable is empty.
   */
  private static final String falseBool = NLS.getString("massconfig.ssl.selfSigned");
  
  /**
   * The String to display when the NbCertificate variable is non-empty.
   */
  private static final String trueBool = NLS.getString("massconfig.ssl.caSigned");
  
  /**
   * Constructor.
   * @param host state
   */
  public SSLRequester (final Host host) {
    super(host);
  }
  /**
   * Initial query.
   * @return the query
   */
  protected String getXMLQuery () {
    return "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter><id-query varid=\"nbInstalledCert\"/></variable-query>";
  }
  
  /**
   * {@inheritDoc}
   */
  public Class getColumnClass (final int column) {
    return MassConfigSetRequester.CenteredString.class;
  }
  
  /**
   * {@inheritDoc}
   */
  public Object getColumnValue (final int column, final boolean success) {
    // A failed request is shown as self signed.
    if (!success) {
      return falseBool;
    }
    
    final VariableSet vars = getVariableSet();
    for (int cnt = 0; cnt < vars.getVariableSize(); cnt++) {
      Variable var = vars.getVariable(cnt);
      if (var instanceof NbCertificate) {                
        NbCertificate cert = (NbCertificate)var;
        String certString = cert.getCertificate();        
        // CA signed means any certificate with a non-empty string; a null or empty string counts
        // as self signed.
        if (certString != null && certString.length() > 0){
            return trueBool;
        }
      }
    }
    
    return falseBool;
  }
  
  /**
   * {@inheritDoc}
   */
  public int getVisibleColumnCount() {
    return 1;
  }
}
