package com.calvator.plugins.av.wizard;

import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;

/**
 * Interface implemented by all panels used as subcomponents of Config Wizard panels.
 */
public interface AVWizardSubPanel {
	/**
	 * Represents the "complete" state, which means that the data on the panel
	 * is in its complete and final state (as opposed to an interim, "not
	 * done yet" state, or an "invalid" state).
	 */
	public static final int STATE_COMPLETE = 2;

	/**
	 * Represents the "incomplete or invalid" state, which means that the
	 * panel is in a state such that, either it does not yet have enough data,
	 * or the entered data is so wrong that the panel should not be accepted
	 * (either with a finish or next request).
	 */
	public static final int STATE_INCOMPLETE_OR_INVALID = 1;

	/**
	 * This constant represents the "default" state for the panel, which
	 * means that the data on the page is in the default state and is
	 * effectively uninitialized.
	 */
	public static final int STATE_DEFAULT = 0;


	// methods the panel needs to define for the user (so the user can set state, data, etc)

	/**
	 * @return The current state of this panel.
	 */
	public int getDataState();

	/**
	 * Sets the "state" of this page to the given value.  This can be any value
	 * declared as a public constant within AVWizardSubPanel, or any other value
	 * that the containing wizard can understand (although semantics dictate
	 * that the custom values should either be of constant value across all
	 * pages, or there should be some way for the wizard to understand the
	 * range of values).
	 * @param newState New state for the page.
	 * @see AVWizardSubPanel
	 */
	public void setDataState(int newState);

	/**
	 * Stores the panel's data.
	 */
	public void writeData();

	/**
	 * Associates an AVSetupWizardFrame with this subpanel.  This is used for the communication between AVWizardPage and its subpanels.
	 * @param wiz The AVSetupWizardFrame to associate with this wizard subpanel.
	 */
	public void setAVWizard(AVSetupWizardFrame wiz);


	/**
	 * Returns the AVSetupWizardFrame associated with this subpanel.
	 * @return The AVSetupWizardFrame associated with this subpanel.
	 */
	public AVSetupWizardFrame getAVWizard();

}
