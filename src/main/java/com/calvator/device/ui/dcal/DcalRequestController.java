/*
 * Creates DCAL devices. executeRequest wraps a CreateDcalDeviceRequester in a RequestJob that
 * holds the parent window and this controller, stores the caller's callback as the job's user
 * object, and starts the job. handleRequest later reads that callback back from the job and calls
 * it with this controller.
 */
package com.calvator.device.ui.dcal;

import com.apc.isxc.util.Host;
import com.calvator.device.model.dcal.DcalDeviceAddModel;
import com.calvator.gui.RequestJob;
import com.calvator.widgets.AbstractRequestController;
import com.calvator.widgets.RequestControllerCallback;

import java.awt.Window;

/** Handles creating DCALs. */
public class DcalRequestController extends AbstractRequestController {
  /** Standard constructor. */
  public DcalRequestController() {
    super("dcal", "/com/calvator/device/ui/dcal/dcal.png",
          new DcalDeviceAddUI());
  }

  @Override
  public void executeRequest(Window parent, Host host, Object model,
                             RequestControllerCallback callback) {

    // The model must be a DcalDeviceAddModel, or this cast throws.
    DcalDeviceAddModel device = (DcalDeviceAddModel) model;

    CreateDcalDeviceRequester req = new CreateDcalDeviceRequester(host, device);
    RequestJob job = new RequestJob(req, parent, this);
    // The callback rides on the job because handleRequest receives only the job and the requester
    // and must find the callback again from them.
    job.setUserObject(callback);
    job.start();
  }

  /**
   * Handles the result of the request started by {@link #executeRequest(Window,
   * Host, Object, RequestControllerCallback)}.
   * @param job job
   * @param req requester
   */
  private void handleRequest(RequestJob job, CreateDcalDeviceRequester req) {
    // This cast relies on executeRequest having stored a RequestControllerCallback as the job's
    // user object.
    RequestControllerCallback cb = (RequestControllerCallback)
                                    job.getUserObject();

    cb.executeRequestCallback(this);
  }
}
