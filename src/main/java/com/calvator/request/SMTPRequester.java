/*
 * Asks the device for its nbSMTPSettings with metadata and shows them as a two-column table row,
 * the first host name in column 0 and the second in column 1; a failed request shows an empty
 * string.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbSMTPSettings;

/**
 * The SMTPRequester returns the smtp hostnames
 */
public class SMTPRequester extends MassConfigSetRequester {
  
  /**
   * Constructor.
   * @param host state
   */
  public SMTPRequester (final Host host) {
    super(host);
  }
  
  /**
   * Get the query.
   * @return query xml string
   */
  protected String getXMLQuery () {
    return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbSMTPSettings\"/></variable-query>";
  }
  
  /**
   * {@inheritDoc}
   */
  public Class getColumnClass (final int column) {
    return String.class;
  }
  
  /**
   * {@inheritDoc}
   */
  public Object getColumnValue (final int column, final boolean success) {
    if (!success) {
      return "";
    }
    
    VariableSet vars = getVariableSet();
    if (vars != null) {
      // The query names only the nbSMTPSettings class, so the first variable in the result is read
      // as those settings.
      NbSMTPSettings settings = (NbSMTPSettings)vars.getVariable(0);
        switch (column) {
            case 0:
                return settings.getHostName(0);
            case 1:
                return settings.getHostName(1);
        }
    }
    
    // Reached when no variable set exists or the column is neither 0 nor 1.
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public int getVisibleColumnCount() {
    return 2;
  }
}
