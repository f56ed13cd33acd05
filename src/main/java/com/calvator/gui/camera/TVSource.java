package com.calvator.gui.camera;

import com.calvator.parser.variable.NbCamera;

/**
 * The TVSource only shows the label which is retrieved from the description.
 * The NbCamera object can be discarded after its label is extracted.
 *
 */
public class TVSource {

  /**
   * The label to display.
   */
  private String _label;

  /**
   * Set the label.
   *
   * @param nbCamera    The camera this TVSource belongs to.
   * @param modeIndex   The source index.
   */
  public
  TVSource(NbCamera nbCamera, int modeIndex) {
    // Only the label is kept, so the camera object can be garbage collected.
    _label = nbCamera.getTVSourceLabel(modeIndex);
  }

  /**
   * Get the TV source label.
   *
   * @return The label.
   */
  public String
  toString() {
    return _label;
  }
}
