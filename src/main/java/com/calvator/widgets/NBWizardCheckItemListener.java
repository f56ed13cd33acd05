package com.calvator.widgets;

/**
  * Describes an object that listens to a {@link NBWizardCheckItem} component.
  */
public interface NBWizardCheckItemListener {
   public void checkItemStateChanged(int state);
   public void checkItemSelected(NBWizardCheckItem ci);
}
