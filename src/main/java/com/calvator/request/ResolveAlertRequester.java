package com.calvator.request;

import com.apc.isxc.util.Host;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.alert.Alert;
import com.calvator.parser.variable.NbErrorCond;

/**
 * The ResolveAlertRequester posts the manually resolved information to the NbErrorCond.
 */
public class ResolveAlertRequester extends VariableWriteRequester {
  /**
   * Constructor.
   * @param host state
   * @param error the error to resolve
   */
  public ResolveAlertRequester (final Host host, final NbErrorCond error) {
    super(host);
    getVariableWrite().update(error);
  }

  /**
   * Constructor.
   * @param host state
   * @param alert the alert whose manual resolution is posted
   */
  public ResolveAlertRequester (final Host host, final Alert alert) {
    super(host);
    // Builds a new condition object from the alert's guid and fills only the resolution fields
    // before sending it as an update.
    NbErrorCond error = new NbErrorCond(VarUtils.convertGuidToVarId(alert.getGuid()));
    error.setManuallyResolved(true);
    error.setResolvedNote(alert.getManualResolveNote());
    error.setResolvedUid(alert.getManualResolveUser());
    getVariableWrite().update(error);
  }
}
