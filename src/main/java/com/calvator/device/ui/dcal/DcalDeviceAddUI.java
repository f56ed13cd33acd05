/*
 * Swing form with a single host field for a DCAL. createComponent places the field in a FormPanel,
 * getModel builds a new model from the trimmed text, and setModel writes a model's host back into
 * the field.
 */
package com.calvator.device.ui.dcal;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.device.model.dcal.DcalDeviceAddModel;
import com.calvator.device.model.dcal.DcalDeviceAddModelValidator;
import com.calvator.nls.NLS;
import com.calvator.widgets.AbstractModelUI;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;

import javax.swing.JComponent;

/* UI to edit information about a DCAL. */
public class DcalDeviceAddUI extends AbstractModelUI<DcalDeviceAddModel> {
  private NBTextField _hostname = new NBTextField(20);

  public DcalDeviceAddUI() {
    super("dcal", ConfigDeviceUtils.getBundleBaseName(),
          new DcalDeviceAddModelValidator());
  }

  @Override
  protected JComponent createComponent() {
    FormPanel pane = new FormPanel();
    pane.addRow(NLS.tr(this, "host"), _hostname, true);

    return pane;
  }

  @Override
  public DcalDeviceAddModel getModel() {
    DcalDeviceAddModel model = new DcalDeviceAddModel();
    // Trimming drops stray spaces, so "  dcal1 " is stored as "dcal1". Each call creates a new
    // model rather than editing an earlier one.
    model.setHost(_hostname.getText().trim());

    return model;
  }

  @Override
  public void setModel(DcalDeviceAddModel model) {
    _hostname.setText(model.getHost());
  }
}
