package com.calvator.gui.camera;

import com.calvator.parser.variable.NbCamera;

/**
 * The TVFormat class stores the TV Format so that the NbCamera object does
 * not have to be stored.  Therefore the NbCamera object can be removed from
 * memory.
 *
 */
public class TVFormat {

  /**
   * The label to display.
   */
  private String _label;

  /**
   * Set the label.
   *
   * @param nbCamera    The camera this TVFormat belongs to.
   * @param modeIndex   The index to retrieve a label from.
   */
  public
  TVFormat(NbCamera nbCamera, int modeIndex) {
    // Only the label is kept, so the camera object can be garbage collected.
    _label = nbCamera.getTVFormatLabel(modeIndex);
  }

  /**
   * Get the TV format label.
   *
   * @return The label.
   */
  public String
  toString() {
    return _label;
  }
}
