/*
 * Posts a DCAL creation request to the server's inventory endpoint. It adds the model's fields as
 * request parameters on top of the hints the base requester already adds.
 */
package com.calvator.device.ui.dcal;

import com.apc.isxc.util.Host;
import com.calvator.device.model.dcal.DcalDeviceAddModel;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpHintsBinder;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

public class CreateDcalDeviceRequester extends AbstractServerRequester {
  private DcalDeviceAddModel _model;

  /**
   * Standard constructor.
   * @param host host
   * @param model DCAL to create
   */
  public CreateDcalDeviceRequester(Host host, DcalDeviceAddModel model) {
    super(host, "/nbc/compress/inventory/create/dcal");
    _model = model;
  }

  @Override
  protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
    // The base class decorates the hints first, and the same object is then extended and returned,
    // so its entries are kept.
    hints = super.decorateHttpHints(hints);
    // The binder is built with the name "host" and bound against the DCAL model given to the
    // constructor.
    HttpHintsBinder binder = new HttpHintsBinder("host");
    binder.bind(hints, _model);

    return hints;
  }
}
