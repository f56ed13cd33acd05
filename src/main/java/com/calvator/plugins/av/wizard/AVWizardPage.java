package com.calvator.plugins.av.wizard;

import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.setup.AVSetupWizardFrame;
import com.calvator.widgets.NBWizardCheckItem;
import com.calvator.widgets.NBWizardPage;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Abstract class to be used to build Wizard Pages.
 */
public abstract class AVWizardPage extends NBWizardPage implements AVWizardPanel {
	/**
	 * NBWizardCheckItem associated with this wizard page.
	 */
	private NBWizardCheckItem _checkItem;
	/**
	 * One of AVWizardPanel.STATE_DEFAULT, AVWizardPanel.STATE_INCOMPLETE_OR_INVALID, or AVWizardPanel.STATE_COMPLETE
	 */
	private int _state;
	/**
	 * Label that states the page title.
	 */
	private JLabel _titleLabel;
	private BorderLayout _layout;
	/**
	 * The wizard this page belongs to.
	 */
	private AVSetupWizardFrame _wizard;
	/**
	 * JLabel that shows the instructions at the bottom of the wizard.
	 */
	private JLabel _bottomLabel;
	private boolean _isSubPage;
	private AVWizardPage _uberPage;

	/**
	 * The title is placed unescaped inside HTML markup, so markup in the title is rendered as
	 * markup.
	 */
	public AVWizardPage(String title) {
		super(title, false);
		this.setBorder(new EmptyBorder(5,10,5,10));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// create content pane
		_contentPane = new JPanel();
		// The page and its content pane each stack children top to bottom with BoxLayout, so the
		// order of the add calls below is the order shown on screen.
		_contentPane.setLayout(new BoxLayout(_contentPane, BoxLayout.Y_AXIS));
		_contentPane.setName("wizpage.contentpane");

		// add widgets
		this._titleLabel = new JLabel("<html><font size=\"+1\"><b>" + title + "</b></font>");
		this.add(this._titleLabel);
		this.add(Box.createVerticalStrut(20));
		this.add(_contentPane);
		// The glue takes up spare height, keeping the title and content at the top and the bottom
		// label at the bottom.
		this.add(Box.createVerticalGlue());
		this.add(Box.createVerticalStrut(10));
		this._bottomLabel = new JLabel("<html>" + NLS.getString("avwizard.general.nexttoconfigure"));
		this.add(_bottomLabel);
		this.add(Box.createVerticalStrut(10));
	}

	/**
	 * Called by the wizard when the next page is displayed.
	 */
	public void notifyNextPageDisplayed() {}

	/**
	 * Called when the wizard is closed without using the "accept" button.
	 */
	public void notifyCancel() {}


	/**
	 * Empty by default; subclasses override it to refresh before the page is shown.
	 */
	public void notifyPageAboutToBeDisplayed() {}

	/**
	 * Associates a NBWizardCheckItem with this wizard page.  There can be
	 * only one checkitem associated with this page.  If there was a checkitem
	 * associated with this page from before, it is replaced with the new
	 * one.
	 * @param checkItem The NBWizardCheckItem to associate with this wizard page.
	 */
	public void setCheckItem(NBWizardCheckItem checkItem) {
		_checkItem = checkItem;
	}

	/**
	 * Returns the NBWizardCheckItem associated with this page.
	 * @return The NBWizardCheckItem associated with this page.
	 */
	public NBWizardCheckItem getCheckItem() {
		return _checkItem;
	}

	/**
	 * Returns the state of this wizard page.  The state should be maintained
	 * within the page itself, and should not be checked during this function
	 * call.
	 * @return int State of the wizard page; one of AVWizardPanel.STATE_DEFAULT, AVWizardPanel.STATE_INCOMPLETE_OR_INVALID, or AVWizardPanel.STATE_COMPLETE
	 */
	public int getDataState() {
		return _state;
	}

	/**
	 * No range check is made; callers are expected to pass one of the AVWizardPanel state
	 * constants.
	 */
	public void setDataState(int newState) {
		_state = newState;
	}

	public void setAVWizard(AVSetupWizardFrame wiz) {
		_wizard = wiz;
	}

	public AVSetupWizardFrame getAVWizard() {
		return _wizard;
	}

	/**
	 * Stores the page's data; does nothing by default.
	 */
	public void writeData() {};

	/**
	 * Exposed so subclasses can replace the default instructions text.
	 */
	public JLabel getBottomLabel() {
		return _bottomLabel;
	}

	// A way to differentiate between pages and subpages.
	public boolean isSubPage() {
		return this._isSubPage;
	}

	public void setSubPage(AVWizardPage uberPage) {
		// A null uber page clears the subpage flag, so the flag and the stored parent always
		// agree.
		this._isSubPage = (uberPage != null);
		this._uberPage = uberPage;
	}

	public AVWizardPage getUberPage() {
		return this._uberPage;
	}

	/**
	 * Called when a subpage of this page hits next; subclasses override this
	 * to process the action.
	 */
	public void subPageHitNext(AVWizardPage subPage) {}

	public void subPageHitBack(AVWizardPage page) {}

	/**
	 * Finishing a wait is handled exactly like the subpage hitting next unless a subclass
	 * overrides this.
	 */
	public void subPageDoneWaiting(AVWizardPage subPage) {
		subPageHitNext(subPage);
	}
	
	/**
	 * Loads the data shown on this page.
	 */
	public abstract void load();
}
