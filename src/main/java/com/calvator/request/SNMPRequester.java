package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSNMPSettings;

import java.util.List;

/**
 * SNMPRequester returns if SNMP is enabled or not.
 */
public class SNMPRequester extends MassConfigSetRequester {

  /**
   * Constructor.
   * @param host state
   */
  public SNMPRequester (final Host host) {
    super(host);
  }

  /**
   * @param column index of column
   * @return the column class
   */
  public Class getColumnClass (final int column) {
    switch (column) {
      case  0: return Boolean.class;
      case  1: return MassConfigSetRequester.CenteredString.class;
      default: return null;
    }
  }

  /**
   * Get the value for the column.
   * @param column index of column
   * @param success true if the request was successful
   * @return the value of the column for the host; class determined with
   *        {@link #getColumnClass}
   */
  public Object getColumnValue (final int column, final boolean success) {
    // Columns other than 0 and 1 fall through to the lookup below, even on failure.
    if (!success) {
      switch (column) {
        case  0: return Boolean.FALSE;
        case  1: return "";
      }
    } // fi

    // nbUser variables come back too, so the settings are found by type instead of by position.
    List set = getVariableSet().getVariables();
    NbSNMPSettings settings = null;
    for (int cnt = 0; cnt < set.size(); cnt++) {
      Object obj = set.get(cnt);
      if (obj instanceof NbSNMPSettings) {
        settings = (NbSNMPSettings)obj;
        break;
      } // fi
    } // rof

    if (settings != null) {
      switch (column) {
        // The boolean is autoboxed to match the Boolean class reported for column 0.
        case  0: return settings.isEnabled();
        case  1: return settings.getPort () + "";
      } // switch
    } // fi
    // Null is returned when no settings were found or the column is out of range.
    return null;
  }

  /**
   * @return number of columns in the table that should be visible
   */
  public int getVisibleColumnCount() {
    return 2;
  }

  /**
   * @return query for devices
   */
  protected String getXMLQuery () {
    return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbSNMPSettings\"/><type-class-query class=\"nbUser\"/></variable-query>";            
  }
}
