package com.calvator.widgets;

import com.calvator.gui.HelpLauncher;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Wizard-like dialog for showing a series of pages. A page can be any
 * JComponent. This object manages a set of buttons that navigate throughout the
 * pages. The bottom row of buttons will choose appropriate Next/Finish buttons
 * based on which wizard pages are still 'appropriate'.
 */

public class NBWizardDialog extends BaseDialog {
	public NBWizardDialog(Dialog owner, String title, boolean modal) {
		this(owner, title, modal, false);
	}

	public NBWizardDialog(Dialog owner, String title, boolean modal, boolean quickFinish) {
		super(owner, title, modal);
		// Must run after super so the content pane exists; quickFinish keeps Finish permanently
		// next to Next.
		init(quickFinish, true);
	}

	public NBWizardDialog(Frame owner, String title, boolean modal) {
		this(owner, title, modal, false);
	}

	public NBWizardDialog(Frame owner, String title, boolean modal, boolean quickFinish) {
		super(owner, title, modal);
		init(quickFinish, true);
	}

	public NBWizardDialog(Frame owner, String title, boolean modal, boolean quickFinish, boolean showHelp) {
		super(owner, title, modal);
		init(quickFinish, showHelp);
	}

	public void help() {
		HelpLauncher.showHelp(this);
	}

	// Simple overload of setVisible() to reset the buttons back to the first
	// page if this dialog is made visible.
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			// Opening always restarts at page 0, so an empty wizard fails here with an index
			// error; add at least one page before showing.
			showPage(_pages.get(0).comp);
			// Size properly.
			pack();
			// center over the owner
			GuiUtils.centerInFrame((Window)getParent(), this);
		}
		super.setVisible(visible);
	}

	public void addPage(JComponent page, String title) {
		addPage(page, title, null);
	}

	public void addPage(JComponent page, String title, Icon icon) {
		// The title doubles as the CardLayout key, so two pages with the same title collide;
		// setTitle later changes only the label, not this key.
		_cardPanel.add(page, title);
		_pages.add(new Page(page, title, icon));
	}

	/** Returns the index of the page or -1 if not found. */
	public int indexOf(JComponent page) {
		for(int i = 0; i < _pages.size(); i++) {
			Page p = _pages.get(i);
			if(p.comp == page)
				return i;
		}
		return -1;
	}

	/** Returns the currently selected page's index. */
	public int getSelectedIndex() {
		// Relies on CardLayout keeping only the shown card visible and on card order matching
		// _pages order; if no card is visible, page 0 is reported.
		for(int i = 0; i < _cardPanel.getComponentCount(); i++) {
			if(_cardPanel.getComponent(i).isVisible())
				return i;
		}
		return 0;
	}

	/** Returns the currently selected page. */
	public JComponent getSelectedPage() {
		return getPage(getSelectedIndex()).comp;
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

	/** Sets the next button's enabled state from the current page's next state. */
	public void determineNextEnabled() {
		setNextEnabled(getCurrentPage().isNextEnabled);
	}

	/** Changes the finish enabled state of the page to enabled. */
	public void setFinishEnabled(JComponent page, boolean enabled) {
		getPage(page).isFinishEnabled = enabled;
	}

	/** Sets the finish button's enabled state from the current page's next state. */
	public void determineFinishEnabled() {
		// Uses the current page's next flag, not its finish flag, for the Finish button.
		setFinishEnabled(getCurrentPage().isNextEnabled);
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
			Page page = getPage(i);

			// If the page isn't appropriate, pick the first true appropriate page.
			while(!page.isAppropriate && i > 0)
				page = getPage(--i);

			// Switch to page.
			showPage(page.comp);
		}
	}

	/** Dispose of this wizard. */
	public void finish() {
		boolean doFinish = true;
		
		// If the page is a check page, ensure its OK for us to proceed.
		JComponent comp = getSelectedPage();
		if(comp instanceof NBWizardCheck) {
			// A page implementing NBWizardCheck can veto finishing; when verify returns false the
			// dialog stays open and didFinish stays false.
			if(!((NBWizardCheck)comp).verify(this)) {
				doFinish = false;
			}
		}
		
		// Finish.
		if(doFinish) {
			// Set before hiding so listeners reacting to the close already see a finished wizard.
			_didFinish = true;
			setVisible(false);
			dispose();
		}
	}
	
	/**
	 * Returns whether the wizard was closed through finish(), so the caller can
	 * distinguish this from a cancelled action.
	 */
	public boolean didFinish() {
		return _didFinish;
	}

	/** To the next page. */
	public void next() {
		boolean doNext = true;
		
		// If the page is a check page, ensure its OK for us to proceed.
		JComponent comp = getSelectedPage();
		if(comp instanceof NBWizardCheck) {
			if(!((NBWizardCheck)comp).verify(this)) {
				doNext = false;
			}
		}
		
		// If checks pass, proceed.
		if(doNext) {
			int index = getSelectedIndex() + 1;
			if(index < getPageCount()) {
				Page page = getPage(index);
				// If the page isn't appropriate, pick the first true appropriate page.
				while(!page.isAppropriate && index < getPageCount() - 1)
					page = getPage(++index);
				showPage(page.comp);
			}
		}
	}

	/** Shows the page. */
	protected void showPage(JComponent comp) {
		// Set title.
		int i = indexOf(comp);
		Page page = getPage(i);
		_title.setText(page.title);

		_title.setIcon(page.icon);

		// Show page.
		_cardLayout.show(_cardPanel, page.name);

		// Enable buttons according to page.
		_back.setEnabled(page.isBackEnabled && i > 0);
		_next.setEnabled(page.isNextEnabled);
		_finish.setEnabled(page.isFinishEnabled);
		_cancel.setEnabled(page.isCancelEnabled);

		// Set next/finish to correct button. The last component of the button
		// panel is the Next or Finish button. Note that buttons are set to same
		// sizes so just replacing one with the other makes it seamless.
		if(!_allowsFinishAlways) {
			// Removes the last child of the button box, which is Next or Finish only because
			// createButtonPanel adds one of them last and nothing else is appended after it.
			_btnPanel.remove(_btnPanel.getComponentCount() - 1);
			// Finish replaces Next when no later page is appropriate, e.g. with pages 0..3 and
			// pages 2 and 3 inappropriate, page 1 gets Finish.
			if(isFinish(i))
				_btnPanel.add(_finish);
			else
				_btnPanel.add(_next);
			_btnPanel.revalidate();
			_btnPanel.repaint();
		} else {
			// If there is a 'finish' on this page, then there is no next
			// page.
			if(isFinish(i))
				_next.setEnabled(false);
		}
	}

	@Override
	protected void close() {
		// Closing the window is ignored while the current page has Cancel disabled.
		if(_cancel.isEnabled())
			super.close();
	}

	// Returns true if no page after the given index is appropriate; hence,
	// it's a finish.
	private boolean isFinish(int index) {
		// If any page after the given index is appropriate, return false.
		for(int i = index + 1; i < getPageCount(); i++) {
			if(getPage(i).isAppropriate)
				return false;
		}

		// No appropriate pages found, therefore this is a finish.
		return true;
	}

	// Helpers

	// Returns the page with the given index.
	private Page getPage(int index) {
		return _pages.get(index);
	}

	// Returns the page for the given component. Throws an exception if there's
	// a problem with the code.
	private Page getPage(JComponent comp) {
		for(Page page : _pages) {
			if(page.comp == comp) {
				return page;
			}
		}

		// The caller gave us a page that was never added to the wizard. This
		// exception should be easy to find while test.
		throw new IllegalArgumentException("Page never added to wizard: " + comp);
	}

	// Returns the current page.
	private Page getCurrentPage() {
		return _pages.get(getSelectedIndex());
	}

	// Returns the button panel at the bottom of the dialog.
	private Box createButtonPanel(boolean showHelp) {
		Box pane = Box.createHorizontalBox();
		if(showHelp) {
			pane.add(_help);
			pane.add(Box.createHorizontalStrut(10));
		}
		pane.add(_cancel);
		pane.add(Box.createHorizontalGlue());
		pane.add(_back);
		pane.add(Box.createHorizontalStrut(5));
		pane.add(_next);
		if(_allowsFinishAlways) {
			pane.add(Box.createHorizontalStrut(10));
			pane.add(_finish);
		}
		return pane;
	}

	private void init(boolean alwaysFinish, boolean showHelp) {
		if(showHelp) {
			_help = new NBButton(NLS.getString("nbDialog.help"));
		}
		
		// Create UI.
		_allowsFinishAlways = alwaysFinish;
		_back = new NBButton(NLS.getString("nbWizard.back"));
		_next = new NBButton(NLS.getString("nbWizard.next"));
		_cancel = new NBButton(NLS.getString("nbWizard.cancel"));
		_finish = new NBButton(NLS.getString("nbWizard.finish"));
		_cardLayout = new CardLayout();
		_cardPanel = new JPanel(_cardLayout);
		_title = new JLabel();
		_pages = new ArrayList<Page>();
		_btnPanel = createButtonPanel(showHelp);
		_didFinish = false;

		// Ensure buttons are the same size (for quick replacement).
		GuiUtils.setButtonsToSameWidth(new NBButton[] {
				_back, _cancel, _finish, _next, _help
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

	@SuppressWarnings("unused")
	private void _help_actionPerformed(ActionEvent ev) {
		help();
	}

	// Private

	private NBButton _back;
	private NBButton _next;
	private NBButton _finish;
	private NBButton _cancel;
	private NBButton _help;
	private CardLayout _cardLayout;
	private JPanel _cardPanel;
	private Box _btnPanel;
	private JLabel _title;
	private List<Page> _pages;
	private boolean _allowsFinishAlways;
	private boolean _didFinish;

	/**
	 * Stores properties about a page on a wizard.
	 */
	static class Page {
		public Page(JComponent comp, String title, Icon icon) {
			super();
			this.comp = comp;
			this.title = title;
			// Fixed at construction as the card name; changing title afterwards leaves this
			// unchanged.
			this.name = title;
			this.icon = icon;
			this.isBackEnabled = true;
			this.isNextEnabled = true;
			this.isCancelEnabled = true;
			this.isFinishEnabled = false;
			this.isAppropriate = true;
		}

		public JComponent comp;
		public Icon icon;
		public String title;
		public boolean isNextEnabled;
		public boolean isBackEnabled;
		public boolean isFinishEnabled;
		public boolean isCancelEnabled;
		public boolean isAppropriate;
		public String name;
	}

}
