package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModemSettings;
import com.calvator.parser.variable.NbSMSSettings;

/**
 * SMSRequester reports whether the device has a modem.
 */
public class SMSRequester extends MassConfigSetRequester {
  
  /**
   * Constructor.
   * @param host state
   */
  public SMSRequester (final Host host) {
    super(host);
  }

  
  /**
   * Get the nbSMSSettings.
   * @return nbSMSSettings instance if modem plugged in and found on Raptor, otherwise null, if known; undefined otherwise.
   */
  public NbSMSSettings getSMS () {
    return getVariable(NbSMSSettings.class);
  }
  
  /**
   * Get the nbModemSettings variable.
   * @return nbModemSettings instance if modem plugged in and found on Raptor, otherwise null, if known; undefined otherwise.
   */
  public NbModemSettings getSettings () {
    return getVariable(NbModemSettings.class);
  }
  
  /**
   * Get if the modem is unplugged.
   * @return true if unplugged
   */
  public boolean isUnplugged () {
    // A bad variable result is read as the modem being absent.
    return isBadVariable(); 
  }
  
  /**
   * Get the query.
   * @return query xml string
   */
  protected String getXMLQuery () {
    // The modem's metadata is followed through the nbModemID slot so it comes back along with the
    // SMS settings.
    return "<variable-query><result-filter incguid=\"yes\"><incmeta slotid=\"nbModemID\" follow-slot=\"yes\"/><incmeta/></result-filter><type-class-query class=\"nbSMSSettings\"/></variable-query>";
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
    // An empty string is shown when the request failed.
    String value = "";
    if (success) {
      // Availability depends on the modem settings, not on the SMS settings.
      if (getSettings() == null) {
        value = NLS.getString("massconfig.sms.notavail");
      }
      else {
        value = NLS.getString("massconfig.sms.avail");
      }
    }
    return value;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isRowSelectable () {
    // Rows are selectable only when modem settings were returned.
    return getSettings() != null;
  }
  
  /**
   * {@inheritDoc}
   */
  public String getRowUnallowedReason () {
    return NLS.getString("massconfig.sms.nomodem");
  }

  /**
   * {@inheritDoc}
   */
  public int getVisibleColumnCount() {
    return 1;
  }
}
