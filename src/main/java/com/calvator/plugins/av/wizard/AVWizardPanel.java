package com.calvator.plugins.av.wizard;

import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.widgets.NBWizardCheckItem;

/**
 * Interface implemented by all Config Wizard panels.
 */
public interface AVWizardPanel {
	/**
	 * This constant represents the "default" state for the component, which
	 * means that the data on the page is in the default state and is
	 * effectively uninitialized.
	 */
	public static final int STATE_DEFAULT = 0;

	/**
	 * This constant represents the "incomplete or invalid" state, which means
	 * that the page is in a state such that the component does not
	 * yet have enough data, or the entered data is so wrong that the page
	 * should not be accepted.
	 */
	public static final int STATE_INCOMPLETE_OR_INVALID = 1;

	/**
	 * This constant represents the "complete" state, which means that the data
	 * on the page is both valid and complete.
	 */
	public static final int STATE_COMPLETE = 2;

	/**
	 * "Asks" the page to check the user input on the page, and update itself
	 * to reflect the accuracy of the information that is entered.  The page
	 * is responsible for maintaining and setting its state based on the
	 * entered data.
	 * @return The result of the check.
	 */
	public boolean checkInput();

	/**
	 * Called by the wizard before this page is shown, giving the page a chance to update its
	 * fields.
	 */
	public void notifyPageAboutToBeDisplayed();

	/**
	 * Links this panel to the wizard it belongs to, so the panel can reach the wizard later
	 * through getAVWizard.
	 */
	public void setAVWizard(AVSetupWizardFrame wiz);

	public AVSetupWizardFrame getAVWizard();

	/**
	 * Called by the wizard once the page after this one has been shown.
	 */
	public void notifyNextPageDisplayed();

	/**
	 * Returns the state of this wizard page.  The state should be maintained
	 * within the page itself, and should not be checked during this function
	 * call.
	 * @return int State of the wizard page; one of AVWizardPanel.STATE_DEFAULT, AVWizardPanel.STATE_INCOMPLETE_OR_INVALID, or AVWizardPanel.STATE_COMPLETE
	 */
	public int getDataState();

	/**
	 * Implementations store the value as given; it should be one of the three state constants
	 * above so that getDataState reports a known state.
	 */
	public void setDataState(int newState);


	/**
	 * Associates a NBWizardCheckItem with this wizard page.  There can be
	 * only one checkitem associated with this page.  If there was a checkitem
	 * associated with this page from before, it is replaced with the new
	 * one.
	 * @param checkItem The NBWizardCheckItem to associate with this wizard page.
	 */
	public void setCheckItem(NBWizardCheckItem checkItem);

	/**
	 * Returns the NBWizardCheckItem associated with this page.
	 * @return The NBWizardCheckItem associated with this page.
	 */
	public NBWizardCheckItem getCheckItem();

	/**
	 * Stores the page's data; called to persist what the user entered.
	 */
	public void writeData();

}
