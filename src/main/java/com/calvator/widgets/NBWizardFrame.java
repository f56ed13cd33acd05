package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Wizard-like frame for showing a series of pages. This object manages a set
 * of buttons that navigate throughout the pages.
 * 
 * <p>
 * The bottom row of buttons shows Finish instead of Next on the last page.
 * <p>
 * Most wizards should set their size the moment they are instantiated to a
 * large enough size.
 */

public class NBWizardFrame extends NBFrame {
	// Public

	/** Creates the wizard frame with the given title. */
	public NBWizardFrame(String title) {
		// Supers
		super(title);
		// Defaults
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Create UI.
		_back = new NBButton(NLS.getString("nbWizard.back"));
		_next = new NBButton(NLS.getString("nbWizard.next"));
		_cancel = new NBButton(NLS.getString("nbWizard.cancel"));
		_finish = new NBButton(NLS.getString("nbWizard.finish"));
		_cardLayout = new CardLayout();
		_cardPanel = new JPanel(_cardLayout);
		_title = new JLabel();
		_pages = new ArrayList<Object>();
		_btnPanel = createButtonPanel();

		// Ensure buttons are the same size (for quick replacement).
		GuiUtils.setButtonsToSameWidth(new NBButton[] {
				_back, _cancel, _finish, _next
		});

		// Adjust all components.
		_title.setFont(GuiUtils.FONT_BOLD.deriveFont(14f));
		_back.setEnabled(false);

		// *** Create Layout

		JPanel pane = (JPanel)getContentPane();
		pane.setBorder(BorderFactory.createEmptyBorder(5, 3, 3, 3));
		pane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		pane.add(_title, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 0, 0);
		pane.add(new JSeparator(), gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		pane.add(_cardPanel, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		pane.add(new JSeparator(), gbc);
		pane.add(_btnPanel, gbc);

		// Hook up listeners.
		EventInitializer.addEventListeners(this);
	}

	// Listen for setVisible() and init first page.
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			showInitialPage();
		}
		super.setVisible(visible);
	}

	// Designed to be overridden. Shows the first page by default.
	protected void showInitialPage() {
		showPage(getPage(0));
	}

	/** Add a page using the page's name as the lookup-name. */
	public void addPage(NBWizardPage page) {
		addPage(page, page.name);
	}

	/** Add a page using the lookup name as provided. */
	public void addPage(NBWizardPage page, String title) {
		_cardPanel.add(page, title);
		_pages.add(page);
		// Auto-show the first page added.
		if(_pages.size() == 1)
			showPage(page);
	}

	/** Returns the index of the page or -1 if not found. */
	public int indexOf(JComponent page) {
		for(int i = 0; i < _pages.size(); i++) {
			NBWizardPage p = (NBWizardPage)_pages.get(i);
			if(p == page)
				return i;
		}
		return -1;
	}

	/** Returns the currently selected page's index. */
	public int getSelectedIndex() {
		for(int i = 0; i < _cardPanel.getComponentCount(); i++) {
			if(_cardPanel.getComponent(i).isVisible())
				return i;
		}
		return 0;
	}

	/** Returns the currently selected page. */
	public JComponent getSelectedPage() {
		return getPage(getSelectedIndex());
	}

	/** Returns the number of pages. */
	public int getPageCount() {
		return _pages.size();
	}

	/** Sets the appropriateness flag of the page. */
	public void setAppropriate(JComponent page, boolean appropriate) {
		getPage(page).isAppropriate = appropriate;
	}

	/** Changes the title of the page to title. */
	public void setTitle(JComponent page, String title) {
		getPage(page).title = title;
	}

	/** Changes the back enabled state of the page to enabled. */
	public void setBackEnabled(JComponent page, boolean enabled) {
		getPage(page).isBackEnabled = enabled;
	}

	/** Changes the cancel enabled state of the page to enabled. */
	public void setCancelEnabled(JComponent page, boolean enabled) {
		getPage(page).isCancelEnabled = enabled;
	}

	/** Changes the next enabled state of the page to enabled. */
	public void setNextEnabled(JComponent page, boolean enabled) {
		getPage(page).isNextEnabled = enabled;
	}

	/** Changes the finish enabled state of the page to enabled. */
	public void setFinishEnabled(JComponent page, boolean enabled) {
		getPage(page).isFinishEnabled = enabled;
	}

	/** Sets the back enabled state. */
	public void setBackEnabled(boolean enabled) {
		_back.setEnabled(enabled);
	}

	/** Sets the next enabled state. */
	public void setNextEnabled(boolean enabled) {
		_next.setEnabled(enabled);
	}

	/** Sets the finish enabled state. */
	public void setFinishEnabled(boolean enabled) {
		_finish.setEnabled(enabled);
	}

	/** Shows the previous page. */
	public void back() {
		// Get the previous page index.
		int i = getSelectedIndex() - 1;

		// If it doesn't exist, silently do nothing.
		if(i >= 0) {
			NBWizardPage page = getPage(i);

			// If the page isn't appropriate, pick the first true appropriate page.
			while(!page.isAppropriate && i > 0)
				page = getPage(--i);

			// Switch to page.
			showPage(page);
		}
	}

	/** Dispose of this wizard. */
	public void finish() {
		dispose();
	}

	/** To the next page. */
	public void next() {
		// getNextPage returns null on the last page, and showPage then fails looking up index -1;
		// guard before calling next there.
		showPage(getNextPage());
	}

	/**
	 * Returns the next page that would show if next() were called. Returns null
	 * if there is no next page.
	 */
	public NBWizardPage getNextPage() {
		int index = getSelectedIndex() + 1;
		if(index < getPageCount()) {
			NBWizardPage page = getPage(index);

			// If the page isn't appropriate, pick the first true appropriate page.
			while(!page.isAppropriate && index < getPageCount() - 1)
				page = getPage(++index);
			return page;
		} else
			return null;
	}

	/** Cancels the wizard. Disposes of it by default. */
	public void cancel() {
		dispose();
	}

	/** Shows the page. */
	protected void showPage(JComponent comp) {
		// Set title.
		int i = indexOf(comp);
		NBWizardPage page = getPage(i);
		_title.setText(page.title);

		// Show page.
		_cardLayout.first(_cardPanel);
		for(int k = 0; k < i; k++)
			_cardLayout.next(_cardPanel);

		// Enable buttons according to page.
		_back.setEnabled(page.isBackEnabled && i > 0);
		_next.setEnabled(page.isNextEnabled);
		_finish.setEnabled(page.isFinishEnabled);
		_cancel.setEnabled(page.isCancelEnabled);

		// Set next/finish to correct button. The last component of the button
		// panel is the Next or Finish button. Note that buttons are set to same
		// sizes so just replacing one with the other makes it seamless.
		_btnPanel.remove(_btnPanel.getComponentCount() - 1);
		// Unlike the dialog, Finish appears only on the last page by index, regardless of the
		// appropriate flags.
		if(i == getPageCount() - 1)
			_btnPanel.add(_finish);
		else
			_btnPanel.add(_next);
		_btnPanel.revalidate();
		_btnPanel.repaint();
	}

	// Helpers

	// Returns the page with the given index.
	private NBWizardPage getPage(int index) {
		// The raw list holds only NBWizardPage objects, since addPage accepts nothing else.
		return (NBWizardPage)_pages.get(index);
	}

	// Returns the page for the given component. Throws an exception if there's
	// a problem with the code.
	private NBWizardPage getPage(JComponent comp) {
		for(int i = 0; i < _pages.size(); i++) {
			NBWizardPage page = (NBWizardPage)_pages.get(i);
			if(page == comp)
				return page;
		}

		// The caller gave us a page that was never added to the wizard. This
		// exception should be easy to find while test.
		throw new IllegalArgumentException("Page never added to wizard: " + comp);
	}

	// Returns the current page.
	protected NBWizardPage getCurrentPage() {
		int i = getSelectedIndex();
		return getPage(i);
	}

	// Returns the button panel at the bottom of the frame.
	private Box createButtonPanel() {
		Box pane = Box.createHorizontalBox();
		pane.add(_cancel);
		pane.add(Box.createHorizontalGlue());
		pane.add(_back);
		pane.add(Box.createHorizontalStrut(5));
		pane.add(_next);
		return pane;
	}

	private void _back_actionPerformed(ActionEvent ev) {
		back();
	}

	private void _cancel_actionPerformed(ActionEvent ev) {
		cancel();
	}

	private void _finish_actionPerformed(ActionEvent ev) {
		finish();
	}

	private void _next_actionPerformed(ActionEvent ev) {
		next();
	}

	// Private

	private NBButton _back;
	private NBButton _next;
	private NBButton _finish;
	private NBButton _cancel;
	private CardLayout _cardLayout;
	private JPanel _cardPanel;
	private Box _btnPanel;
	private JLabel _title;
	private ArrayList _pages;

	private void this_windowClosing(WindowEvent ev) {
		// Closing the window only cancels when cancel is currently allowed.
		if(_cancel.isEnabled())
			cancel();
	}
	public void setCancelEnabled(boolean enabled) {
		_cancel.setEnabled(enabled);
	}
	/**
	 * Changes the next enabled state to that of the page (it asks for it).
	 */
	public void determineNextEnabled() {
		// Calls the page's accessor so a subclass can compute the state instead of using the
		// field.
		setNextEnabled(getCurrentPage().isNextEnabled());
	}
}
