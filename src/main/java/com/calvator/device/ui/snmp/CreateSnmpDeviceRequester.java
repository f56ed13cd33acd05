/*
 * Sends an SNMP device creation request by turning the model's fields into named request
 * parameters, added after the base requester's own hints. Version 3 user, password and protocol
 * settings are added only when the model's version is V3. User options are sent as repeated "opt"
 * parameters.
 */
package com.calvator.device.ui.snmp;

import com.apc.isxc.util.Host;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

public class CreateSnmpDeviceRequester extends AbstractServerRequester {
  private SnmpDeviceAddModel _model;

  /**
   * Standard constructor.
   * @param host host
   * @param model SNMP device to create
   */
  public CreateSnmpDeviceRequester(Host host, SnmpDeviceAddModel model) {
    super(host, "/nbc/compress/inventory/create/snmp");
    _model = model;
  }


  @Override
  protected HttpHints decorateHttpHints(HttpHints hints)
  throws IOException {
    hints = super.decorateHttpHints(hints);
    hints.addParameter("host", _model.getHost());
    hints.addParameter("port", _model.getPort());
    // Enumerated values go out as identifiers: the severity by its id, and the version and V3
    // protocols by their enum names.
    hints.addParameter("offlineAlertSeverity", _model.getOfflineAlertSeverity()
                                                     .getId());
    hints.addParameter("label", _model.getLabel());
    hints.addParameter("timeoutInSeconds", _model.getTimeoutInSeconds());
    hints.addParameter("retries", _model.getRetries());
    hints.addParameter("scrubSensors", _model.isScrubSensors());
    hints.addParameter("version", _model.getVersion().name());
    hints.addParameter("community", _model.getCommunity());
    hints.addParameter("alertProfile", _model.getAlertProfile());
    hints.addParameter("scanInterval", _model.getScanInterval());
    
    // For any version other than V3, no user, password or protocol parameters are sent.
    if (SnmpVersion.V3.equals(_model.getVersion())) {
      hints.addParameter("user", _model.getUser());
      hints.addParameter("password", _model.getPassword());
      hints.addParameter("authenticationProtocol", _model.getAuthenticationProtocol().name());
      hints.addParameter("encryptionProtocol", _model.getEncryptionProtocol().name());
      hints.addParameter("encryptionPassword", _model.getEncryptionPassword());
    }

    // Only options whose value is true are sent, and each one adds another "opt" parameter. With
    // option A true and option B false, only A's id is added.
    for (SnmpUserOption opt : _model.getUserOptions()) {
      if (opt.getValue()) {
        hints.addParameter("opt", opt.getId());
      }
    }

    return hints;
  }
}
